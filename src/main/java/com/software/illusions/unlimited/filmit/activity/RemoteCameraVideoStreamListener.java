/*
 * Single-method callback through which an implementer is handed each received VideoPacket.
 */
package com.software.illusions.unlimited.filmit.activity;

import com.software.illusions.unlimited.filmit.model.packet.VideoPacket;

public interface RemoteCameraVideoStreamListener {
    void onVideoPacketReceived(VideoPacket videoPacket);
}
