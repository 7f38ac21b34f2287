/*
 * Thin bridge to a native library named librtmp, loaded when an instance is built: it opens a URL
 * with frame dimensions, writes timestamped audio and video slices, closes, and reports connection
 * state.
 */
package com.software.illusions.unlimited.filmit.sender;

public class LibRtmpMuxer {
    public native int open(String url, int width, int height);

    public native int writeVideo(byte[] data, int offset, int length, long timestamp);

    public native int writeAudio(byte[] data, int offset, int length, long timestamp);

    public native int close();

    public native boolean isConnected();

    public LibRtmpMuxer() {
        System.loadLibrary("librtmp");
    }
}
