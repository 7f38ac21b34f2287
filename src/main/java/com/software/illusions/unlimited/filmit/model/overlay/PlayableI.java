/*
 * Contract for a playable item: configuration, a packet cycle of prepare, check and fetch of
 * DataBuffer packets, completion and release, plus volume, graphic and visibility queries.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import com.software.illusions.unlimited.filmit.model.DataBuffer;

public interface PlayableI {
  void configure();

  boolean isConfigured();

  String getId();

  void prepareNextPacket();

  boolean hasPacket();

  DataBuffer getPacket();

  boolean isCompleted();

  void release();

  float getVolume();

  boolean isGraphic();

  boolean isVisible();
}
