package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.codec.decoder.video.LoggingListener;
import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoDecoder;
import com.software.illusions.unlimited.filmit.fragment.RemoteControllerFragment;
import com.software.illusions.unlimited.filmit.model.RemoteCameraFrame;
import com.software.illusions.unlimited.filmit.model.RemoteCameraProtocol;
import com.software.illusions.unlimited.filmit.model.packet.VideoCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;
import com.software.illusions.unlimited.filmit.model.queue.MediaQueue;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Controller side of the remote camera: connects to the camera found over NSD and shows its video
 * on the fragment's preview. The stream is the one RemoteCameraMuxer writes: per packet an int type
 * (RemoteCameraProtocol), a long pts, for video a keyframe flag, then an int length and the bytes.
 * Video codec info starts the decoder; audio is skipped. Closing the socket ends the task.
 */
public final class RemoteConnectionTask implements Runnable, MediaQueue.Listener {
    public static final int CONNECT_TIMEOUT_MS = 5000;

    public final RemoteControllerFragment fragment;
    public final InetAddress hostAddress;
    public final int port;
    public final Socket socket = new Socket();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RemoteConnectionTask(RemoteControllerFragment fragment, InetAddress hostAddress, int port) {
        this.fragment = fragment;
        this.hostAddress = hostAddress;
        this.port = port;
    }

    @Override
    public void run() {
        RemoteControllerFragment fragment = this.fragment;
        fragment.mediaQueue.setListener(this);
        try {
            socket.connect(new InetSocketAddress(hostAddress, port), CONNECT_TIMEOUT_MS);
            showState("Remote camera connected: " + hostAddress + ":" + port);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (!socket.isClosed()) {
                RemoteCameraFrame frame = RemoteCameraFrame.read(in);
                if (frame == null) {
                    break;
                }
                if (!frame.video) {
                    continue;
                }
                if (frame.type == RemoteCameraProtocol.VIDEO_CODEC_INFO_PACKET) {
                    startDecoder(new VideoCodecInfoPacket(frame.buffer, frame.info, null));
                } else if (fragment.videoDecoder != null) {
                    fragment.mediaQueue.addVideoPacket(new VideoPacket(frame.buffer, frame.info, frame.keyframe, frame.pts));
                    fragment.videoDecoder.feed();
                }
            }
            showState("Remote camera disconnected");
        } catch (IOException e) {
            e.printStackTrace();
            if (!socket.isClosed()) {
                showState("Remote camera connection failed: " + e.getMessage());
            }
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new codec info (re)starts the decoder on the preview surface.
     */
    public void startDecoder(VideoCodecInfoPacket codecInfo) {
        RemoteControllerFragment fragment = this.fragment;
        if (fragment.previewSurface == null) {
            return;
        }
        if (fragment.videoDecoder != null) {
            fragment.videoDecoder.setReleaseSurface(false);
            fragment.videoDecoder.release();
        }
        fragment.mediaQueue.clear();
        VideoDecoder decoder = new VideoDecoder(fragment.previewSurface, fragment.mediaQueue.getEncodedVideoQueue(), codecInfo,
                FilmItApp.getSettings().getUiStreaming().getCaptureConfig().getVideo(), new LoggingListener());
        // The preview surface belongs to the fragment and outlives a decoder restart.
        decoder.setReleaseSurface(false);
        decoder.start();
        fragment.videoDecoder = decoder;
    }

    /**
     * The first packet makes the queue ready.
     */
    @Override
    public void onPacketsReady() {
        VideoDecoder decoder = fragment.videoDecoder;
        if (decoder != null) {
            decoder.feed();
        }
    }

    public void showState(String text) {
        mainHandler.post(() -> {
            if (fragment.getView() != null) {
                fragment.connectionStateView.setText(text);
            }
        });
    }
}
