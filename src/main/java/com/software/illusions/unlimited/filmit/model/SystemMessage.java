/*
 * Defines type codes and Bundle keys for app-wide status messages. create() builds a Bundle that
 * holds only the type under KEY_TYPE, and the other keys (video URI, sending progress, bitrate,
 * stream quality, debug info) can then be put into it.
 */
package com.software.illusions.unlimited.filmit.model;

import android.os.Bundle;

public class SystemMessage {
    public static final String KEY_TYPE = "type";
    public static final String KEY_VIDEO_URI = "videoUri";
    public static final String KEY_VIDEO_SENDING_PROGRESS = "videoSendingProgress";
    public static final String KEY_DEBUG_INFO = "debugInfo";
    public static final String KEY_BITRATE = "bitrate";
    public static final String KEY_STREAM_QUALITY = "streamQuality";

    /**
     * Each code is distinct: 0 is debug info, and 1 to 16 cover bitrate, saving, disk space,
     * memory, network, duration, battery and SD card events, with warning and error pairs for
     * several of them.
     */
    public static final int MESSAGE_MEDIA_MUXER_CHANGE_BITRATE = 1;
    public static final int MESSAGE_STREAM_QUALITY_CHANGED = 2;
    public static final int MESSAGE_SPLITTED_VIDEO_SAVED_TO_GALLERY = 3;
    public static final int MESSAGE_VIDEO_SAVED_TO_GALLERY = 4;
    public static final int MESSAGE_EXTERNAL_VIDEO_CAPTURED = 5;
    public static final int MESSAGE_NO_SPACE_ON_DISK = 6;
    public static final int MESSAGE_NO_SPACE_FOR_BACKUP_ON_DISK = 7;
    public static final int MESSAGE_COMPLETE_SENDING_VIDEO = 8;
    public static final int MESSAGE_LOW_MEMORY_STOP = 9;
    public static final int MESSAGE_SLOW_NETWORK_WARNING = 10;
    public static final int MESSAGE_SLOW_NETWORK_ERROR = 11;
    public static final int MESSAGE_MAX_CAPTURE_DURATION_REACHED = 12;
    public static final int MESSAGE_LOW_BATTERY_WARNING = 13;
    public static final int MESSAGE_LOW_BATTERY_ERROR = 14;
    public static final int MESSAGE_SLOW_SDCARD_WARNING = 15;
    public static final int MESSAGE_SLOW_SDCARD_ERROR = 16;
    public static final int MESSAGE_DEBUG_INFO = 0;

    /**
     * Returns a new Bundle on each call, so keys a caller adds affect only that message.
     */
    public static Bundle create(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        return bundle;
    }
}
