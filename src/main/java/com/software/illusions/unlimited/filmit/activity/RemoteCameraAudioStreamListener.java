package com.software.illusions.unlimited.filmit.activity;

import com.software.illusions.unlimited.filmit.model.packet.AudioPacket;

public interface MultiCameraActivity$RemoteCamera$AudioStreamListener {
    void onAudioPacketReceived(AudioPacket audioPacket);
}
