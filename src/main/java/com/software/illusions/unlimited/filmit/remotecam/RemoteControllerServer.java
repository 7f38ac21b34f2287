/*
 * Runs a listener on a background thread: it opens a server socket on a system-chosen port,
 * publishes that port, then accepts clients in a loop, each new one replacing and closing the
 * last. The released flag and the fields are set under the object's lock, so release() can run at
 * any time, even before the socket exists. Readers of remoteController use the volatile field
 * without locking. Call init() once, then release() to stop.
 */
package com.software.illusions.unlimited.filmit.remotecam;

import android.util.Log;

import com.software.illusions.unlimited.filmit.bonjour.ServicePublisher;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Server side of the remote camera: it opens a server socket, publishes its port over NSD and
 * hands the socket of the connected remote controller to the encoder (through
 * {@link #getRemoteController()}).
 */
public class RemoteControllerServer {
    public static final String TAG = "RemoteControllerServer";

    public ServerSocket serverSocket;
    public ServicePublisher servicePublisher;
    public Thread acceptThread;
    /**
     * Volatile, so the getters can read it from other threads without taking the lock.
     */
    public volatile RemoteController remoteController;
    public volatile boolean released;

    /**
     * The connected remote controller.
     */
    public static class RemoteController {
        public final Socket clientSocket;

        public RemoteController(Socket clientSocket) {
            this.clientSocket = clientSocket;
        }

        public Socket getClientSocket() {
            return clientSocket;
        }

        public boolean isConnected() {
            // Stays true after the peer disconnects; only a local close makes this false.
            return clientSocket.isConnected() && !clientSocket.isClosed();
        }

        public void close() {
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void init() {
        acceptThread = new Thread(this::acceptConnections, TAG);
        acceptThread.start();
    }

    public void acceptConnections() {
        try {
            // Port 0 lets the system pick a free port, which is the one published.
            ServerSocket socket = new ServerSocket(0);
            synchronized (this) {
                // release() may already have run while the socket was being opened; it could not
                // close this socket, so it is closed here.
                if (released) {
                    socket.close();
                    return;
                }
                serverSocket = socket;
                servicePublisher = new ServicePublisher();
                servicePublisher.publish(socket.getLocalPort());
            }
            while (!released) {
                // Blocks until a client connects; release() closing the server socket makes this
                // throw, which ends the loop.
                Socket client = socket.accept();
                synchronized (this) {
                    // A client accepted while release() was running is closed instead of kept.
                    if (released) {
                        client.close();
                        break;
                    }
                    // One controller at a time: a new connection replaces the previous one
                    RemoteController previous = remoteController;
                    remoteController = new RemoteController(client);
                    if (previous != null) {
                        previous.close();
                    }
                }
            }
        } catch (IOException e) {
            // Closing the socket in release() always throws here, so only stops without a release
            // are logged.
            if (!released) {
                Log.w(TAG, "Remote controller server stopped", e);
            }
        }
    }

    public RemoteController getRemoteController() {
        return remoteController;
    }

    public boolean isRemoteControllerConnected() {
        RemoteController controller = remoteController;
        return controller != null && controller.isConnected();
    }

    public synchronized void release() {
        released = true;
        if (servicePublisher != null) {
            try {
                servicePublisher.unpublish();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            servicePublisher = null;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
        RemoteController controller = remoteController;
        remoteController = null;
        if (controller != null) {
            controller.close();
        }
    }
}
