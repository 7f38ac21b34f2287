/*
 * Delivers one muxer event to the muxer's listener when run; RtmpMuxer posts these to its main
 * thread handler so that listener callbacks happen on that thread. Kinds 0 and 1 both forward the
 * Bundle payload to onSystemMessage, and any other kind passes the payload, cast to Exception, to
 * onMediaMuxerError.
 */
package com.software.illusions.unlimited.filmit.sender;

import android.os.Bundle;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public final class MessageTask implements Runnable {

    public static final int MUXER_CHANGED_BITRATE = 0;
    public static final int MUXER_CHANGED_STREAM_QUALITY = 1;

    public final MediaMuxer muxer;
    public final Object payload;
    public final int kind;

    @Override
    public final void run() {
        Object payload = this.payload;
        MediaMuxer muxer = this.muxer;
        // Kinds 0 and 1 cast the muxer to RtmpMuxer, so they must only be built with one; a null
        // listener silently drops the event.
        switch (kind) {
            case MUXER_CHANGED_BITRATE:
                RtmpMuxer.Listener listener0 = ((RtmpMuxer)muxer).listener;
                if (listener0 != null) {
                   listener0.onSystemMessage((Bundle)payload);
                }
                break;
            case MUXER_CHANGED_STREAM_QUALITY:
                RtmpMuxer.Listener listener1 = ((RtmpMuxer)muxer).listener;
                if (listener1 != null) {
                   listener1.onSystemMessage((Bundle)payload);
                }
                break;
            default:
                MediaMuxer.Listener listener2 = muxer.listener;
                if (listener2 != null) {
                    listener2.onMediaMuxerError(muxer, (Exception)payload);
                }
                break;
        }
    }
}
