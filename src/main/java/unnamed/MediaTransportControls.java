/*
 * Transport controls built over a platform MediaController.TransportControls, whose playFromUri is
 * sent through the API 23 compat helper with the given uri and extras.
 */
package unnamed;

import android.media.session.MediaController;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompatApi23$TransportControls;

public class MediaTransportControls extends android.support.v4.media.session.k {

    public MediaTransportControls(MediaController.TransportControls controls) {
        super(controls);
    }

    @Override
    public final void playFromUri(Uri uri, Bundle bundle) {
        MediaControllerCompatApi23$TransportControls.playFromUri(a, uri, bundle);
    }
}
