/*
 * Single-method callback through which an implementer is handed each received AudioPacket.
 */
package com.software.illusions.unlimited.filmit.activity;

import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;

public interface RemoteCameraAudioStreamListener {
    void onAudioPacketReceived(AudioPacket audioPacket);
}
