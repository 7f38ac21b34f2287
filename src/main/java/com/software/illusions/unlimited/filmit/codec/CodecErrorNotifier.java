/*
 * Posted to the main thread to pass an exception from codec creation (mode 0) or start (mode 1) to
 * the codec's listener, if one is still set.
 */
package com.software.illusions.unlimited.filmit.codec;

public final class CodecErrorNotifier implements Runnable {
    @SuppressWarnings("FieldCanBeLocal")
    public final int mode;

    public final Codec codec;
    public final Exception exception;

    public CodecErrorNotifier(Codec codec, Exception e, int mode) {
        this.mode = mode;
        this.codec = codec;
        this.exception = e;
    }

    @Override
    public final void run() {
        // Both branches act the same; mode only records which step failed.
        switch (mode) {
            case 0:
                if (codec.listener != null) {
                    codec.listener.onMediaCodecFailed(exception);
                }
                break;
            default:
                if (codec.listener != null) {
                    codec.listener.onMediaCodecFailed(exception);
                }
                break;
        }
    }
}
