/*
 * Immutable bundle of a target URL, a BatchedLogRequest and a name string, kept together as one
 * upload.
 */
package unnamed;

import com.google.android.datatransport.cct.internal.BatchedLogRequest;

import java.net.URL;

public final class UploadRequest
{
    public final URL url;
    public final BatchedLogRequest request;
    public final String name;

    public UploadRequest(URL url, BatchedLogRequest request, String name)
    {
        this.url = url;
        this.request = request;
        this.name = name;
    }
}
