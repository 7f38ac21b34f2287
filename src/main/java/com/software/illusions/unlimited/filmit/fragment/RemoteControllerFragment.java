/*
 * Shows a live video feed from a remote camera found on the network. Each onResume creates a
 * ServiceDiscovery and starts it, and the first camera it reports starts a RemoteConnectionTask on
 * the executor. The preview Surface wrapping the TextureView's texture is kept in previewSurface:
 * it is created when the texture becomes available, or in onResume if the texture is already
 * available. onPause stops discovery and tears down the decoder, the surface and the task's
 * socket, so the next resume can connect again.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.bonjour.ServiceDiscovery;
import com.software.illusions.unlimited.filmit.codec.decoder.video.VideoDecoder;
import com.software.illusions.unlimited.filmit.model.queue.MediaQueue;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ThreadExecutorWrapper;
import com.software.illusions.unlimited.filmit.widget.CameraTextureView;

import java.io.IOException;
import java.net.InetAddress;

import unnamed.RemoteConnectionTask;

public class RemoteControllerFragment extends AnimationFragment implements ServiceDiscovery.Listener, TextureView.SurfaceTextureListener {
    public ServiceDiscovery serviceDiscovery;

    public VideoDecoder videoDecoder;

    public MediaQueue mediaQueue;

    /**
     * Runs the connection task off the main thread.
     */
    public final ThreadExecutorWrapper executor = new ThreadExecutorWrapper(getClass(), 5);

    public CameraTextureView remoteCameraPreview;

    public RemoteConnectionTask connectionTask;

    public TextView connectionStateView;

    public Surface previewSurface;

    public static RemoteControllerFragment newInstance() {
        return new RemoteControllerFragment();
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.REMOTE_CONTROLLER;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_remote_controller;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        remoteCameraPreview = view.findViewById(R.id.remote_camera_preview);
        // Keeps the display awake while the remote feed is on screen.
        remoteCameraPreview.setKeepScreenOn(true);
        remoteCameraPreview.setSurfaceTextureListener(this);
        connectionStateView = view.findViewById(R.id.connection_state_view);
        mediaQueue = new MediaQueue();
        mediaQueue.setOnlyVideo(true);
    }

    @Override
    public void onDestroyView() {
        // Unhooks the texture callbacks so they stop reaching this fragment once its view is
        // destroyed.
        remoteCameraPreview.setSurfaceTextureListener(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh discovery is created on every resume and stopped in onPause, so each
        // resume/pause pair owns its own instance.
        serviceDiscovery = new ServiceDiscovery();
        serviceDiscovery.start(this);
        // A texture that is already available does not trigger onSurfaceTextureAvailable again, so
        // a surface released in onPause is recreated here.
        if (previewSurface == null && remoteCameraPreview.isAvailable()) {
            previewSurface = new Surface(remoteCameraPreview.getSurfaceTexture());
        }
    }

    @Override
    public void onPause() {
        serviceDiscovery.stop();
        if(connectionTask != null) {
            // Teardown works through the task's fragment reference. previewSurface is cleared
            // first, the decoder is stopped next and only then is the surface released, so the
            // decoder is not left writing into a released surface.
            RemoteControllerFragment fragment = connectionTask.fragment;
            Surface surface = fragment.previewSurface;
            fragment.previewSurface = null;
            // No decoder yet when no codec info came (e.g. the connection failed).
            if (fragment.videoDecoder != null) {
                fragment.videoDecoder.stop();
            }
            if (surface != null) {
                surface.release();
            }
            try {
                connectionTask.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clearing the task lets onRemoteCameraFound start a new connection after the next
            // resume.
            connectionTask = null;
        }
        super.onPause();
    }

    @Override
    public void onRemoteCameraFound(InetAddress hostAddress, int port) {
        // Only one connection at a time; cameras reported while a task exists are ignored.
        if(connectionTask != null) {
            return;
        }
        connectionStateView.setText("Remote camera found:" + hostAddress + ":" + port);
        connectionTask = new RemoteConnectionTask(this, hostAddress, port);
        executor.submit(connectionTask);
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        previewSurface = new Surface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        // Returning true tells the TextureView it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

    }
}
