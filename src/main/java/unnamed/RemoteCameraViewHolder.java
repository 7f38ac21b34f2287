/*
 * Connects a settings row to the remote camera setting. A switch change saves the setting, lets
 * the session react, and shows the controller item only while the setting is off. A click on the
 * controller item adds the remote controller screen as a child fragment, revealed from the clicked
 * view.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.fragment.CaptureDestinationFragment;
import com.software.illusions.unlimited.filmit.fragment.RemoteControllerFragment;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;

/**
 * Remote camera row: the switch makes this device a remote camera (the server starts or stops
 * with the setting); while it is off, the controller item opens the remote controller screen.
 */
public final class RemoteCameraViewHolder extends RecyclerView.ViewHolder implements SettingBooleanItem.Listener {
    public final CaptureDestinationFragment fragment;
    public final SettingBooleanItem remoteCameraSwitch;
    public final View cameraItemView;

    public RemoteCameraViewHolder(CaptureDestinationFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.remoteCameraSwitch = itemView.findViewById(R.id.rci_camera_item);
        this.cameraItemView = itemView.findViewById(R.id.rci_controller_item);
        remoteCameraSwitch.setListener(this);
        // The clicked view is passed as the reveal point for the new screen.
        cameraItemView.setOnClickListener(v -> fragment.addChildFragment(RemoteControllerFragment.newInstance().addRevealPoint(v)));
    }

    @Override
    public void onBooleanSettingUpdated(int id, boolean value) {
        // The setting is saved before the session reacts to it. For example, a value of true then
        // hides the controller item.
        fragment.getSettings().getUiSettings().setRemoteCamera(value);
        FilmItApp.saveSettings();
        FilmItApp.getSession().handleRemoteCameraState();
        ViewUtils.visible(!value, cameraItemView);
    }
}
