/*
 * A deprecated fullscreen activity that shows three remote-camera previews. Tapping a preview
 * rebinds the active CameraSwitcher to that preview's slot. onCreate wires the three
 * CameraTextureViews, tags them 0 to 2 as indices into cameraSlots, sizes them from the streaming
 * capture config, and starts a CameraThread given this activity. The nested RemoteCamera runnable
 * connects to a host, reads framed packets, and dispatches them by type to audio or video
 * listeners. onDestroy interrupts the thread, stops the executor, and stops the active switcher's
 * session.
 */
package com.software.illusions.unlimited.filmit.activity;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.RemoteCameraFrame;
import com.software.illusions.unlimited.filmit.model.RemoteCameraProtocol;
import com.software.illusions.unlimited.filmit.model.packet.AudioCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoCodecInfoPacket;
import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;
import com.software.illusions.unlimited.filmit.widget.CameraTextureView;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CameraSwitcher;
import unnamed.CameraThread;
import unnamed.RemoteCameraSlot;

@Deprecated
public class MultiCameraActivity extends UiActivity implements TextureView.SurfaceTextureListener, View.OnClickListener {
    public ExecutorService executor;
    public CameraTextureView remoteCamera1;
    public CameraTextureView remoteCamera2;
    public CameraTextureView remoteCamera3;
    public CameraThread cameraThread;
    public CaptureConfig captureConfig;
    /**
     * Filled in the order onSurfaceTextureAvailable fires, which need not match the views' tag
     * order, and never trimmed when a texture is destroyed.
     */
    public ArrayList surfaces;
    public CameraSwitcher activeSwitcher;
    /**
     * Indexed by the tapped view's tag in onClick, so it must hold an entry for each tag in use.
     */
    public ArrayList cameraSlots;

    @Override
    public void onClick(View view) {
        // Relinks the slot and the switcher both ways and clears the old slot's back-reference, so
        // that only one slot points at the switcher. activeSwitcher must be non-null here, and
        // slotChanged flags the switch for whoever reads it.
        if (view instanceof CameraTextureView) {
            int index = ((Integer)view.getTag()).intValue();
            RemoteCameraSlot slot = (RemoteCameraSlot) cameraSlots.get(index);
            CameraSwitcher switcher = activeSwitcher;
            RemoteCameraSlot currentSlot = switcher.slot;
            if (currentSlot != null) {
                currentSlot.switcher = null;
            }
            switcher.slot = slot;
            slot.switcher = switcher;
            switcher.slotChanged = true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_multicamera);
        // A fixed pool of 9 threads, shut down with shutdownNow in onDestroy.
        executor = Executors.newFixedThreadPool(9);
        cameraSlots = new ArrayList<>();
        surfaces = new ArrayList<>();
        remoteCamera1 = (CameraTextureView) findViewById(R.id.remote_camera_1);
        remoteCamera2 = (CameraTextureView) findViewById(R.id.remote_camera_2);
        remoteCamera3 = (CameraTextureView) findViewById(R.id.remote_camera_3);
        // Keep-screen-on on one visible view is enough to keep the whole window awake.
        remoteCamera1.setKeepScreenOn(true);
        remoteCamera1.setSurfaceTextureListener(this);
        remoteCamera2.setSurfaceTextureListener(this);
        remoteCamera3.setSurfaceTextureListener(this);
        remoteCamera1.setOnClickListener(this);
        remoteCamera2.setOnClickListener(this);
        remoteCamera3.setOnClickListener(this);
        // The tags are the indices onClick uses to look up cameraSlots.
        remoteCamera1.setTag(Integer.valueOf(0));
        remoteCamera2.setTag(Integer.valueOf(1));
        remoteCamera3.setTag(Integer.valueOf(2));
        captureConfig = FilmItApp.getSettings().getUiStreaming().getCaptureConfig();
        remoteCamera1.setPreviewSize(captureConfig.getVideo().getResolution());
        remoteCamera2.setPreviewSize(captureConfig.getVideo().getResolution());
        remoteCamera3.setPreviewSize(captureConfig.getVideo().getResolution());
        // Started only after the views, slot lists and config are initialized.
        cameraThread = new CameraThread(this);
        cameraThread.start();
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onDestroy() {
        // The thread is interrupted and the pool stopped before the superclass teardown. The
        // active session is stopped only when a switcher exists.
        cameraThread.interrupt();
        executor.shutdownNow();
        CameraSwitcher switcher = activeSwitcher;
        if (switcher != null) {
            switcher.session.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaces.add(new Surface(surface));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture. The matching Surface
        // stays in surfaces.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Connection to one remote camera. It reads the stream RemoteCameraMuxer writes (per packet an
     * int type, a long pts, for video a keyframe flag, then an int length and the bytes) and hands
     * each packet to its listeners, until the stream ends or the socket is closed.
     */
    public static class RemoteCamera implements Runnable {
        public static final int CONNECT_TIMEOUT_MS = 5000;

        public final InetAddress hostAddress;
        public final int port;
        public final RemoteCameraAudioStreamListener audioStreamListener;
        public final RemoteCameraVideoStreamListener videoStreamListener;
        /**
         * Created up front so that stop() can close it from another thread at any time. Closing it
         * makes a blocked read throw, which ends run.
         */
        public final Socket socket = new Socket();

        public RemoteCamera(InetAddress hostAddress, int port,
                            RemoteCameraAudioStreamListener audioStreamListener,
                            RemoteCameraVideoStreamListener videoStreamListener) {
            this.hostAddress = hostAddress;
            this.port = port;
            this.audioStreamListener = audioStreamListener;
            this.videoStreamListener = videoStreamListener;
        }

        @Override
        public void run() {
            try {
                socket.connect(new InetSocketAddress(hostAddress, port), CONNECT_TIMEOUT_MS);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // Reads packets until the socket is closed or RemoteCameraFrame.read returns null
                // for the end of the stream.
                while (!socket.isClosed()) {
                    RemoteCameraFrame frame = RemoteCameraFrame.read(in);
                    if (frame == null) {
                        break;
                    }
                    // Packet types outside the four handled cases are skipped. Codec-info packets
                    // carry the frame's info with a null third argument.
                    switch (frame.type) {
                        case RemoteCameraProtocol.VIDEO_CODEC_INFO_PACKET:
                            videoStreamListener.onVideoPacketReceived(new VideoCodecInfoPacket(frame.buffer, frame.info, null));
                            break;
                        case RemoteCameraProtocol.VIDEO_PACKET:
                            videoStreamListener.onVideoPacketReceived(new VideoPacket(frame.buffer, frame.info, frame.keyframe, frame.pts));
                            break;
                        case RemoteCameraProtocol.AUDIO_CODEC_INFO_PACKET:
                            audioStreamListener.onAudioPacketReceived(new AudioCodecInfoPacket(frame.buffer, frame.info, null));
                            break;
                        case RemoteCameraProtocol.AUDIO_PACKET:
                            audioStreamListener.onAudioPacketReceived(new AudioPacket(frame.buffer, frame.info, frame.pts));
                            break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including a failed connect or an IOException while reading,
                // so the socket is always closed.
                stop();
            }
        }

        public void stop() {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
