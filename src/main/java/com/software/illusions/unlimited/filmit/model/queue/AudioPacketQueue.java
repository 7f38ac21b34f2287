/*
 * A PacketQueue type for audio buffers that adds no behavior of its own.
 */
package com.software.illusions.unlimited.filmit.model.queue;

public class AudioPacketQueue extends PacketQueue {

}
