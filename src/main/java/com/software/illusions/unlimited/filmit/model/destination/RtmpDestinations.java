/*
 * Holds the saved RTMP capture configs as a SettingsList whose entries are ordered by an
 * OverlayComparator built with argument 5.
 */
package com.software.illusions.unlimited.filmit.model.destination;

import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.SettingsList;

import java.util.Comparator;

import unnamed.OverlayComparator;

public class RtmpDestinations extends SettingsList<CaptureConfig> {

    /**
     * createDefaults is passed straight to SettingsList unchanged.
     */
    public RtmpDestinations(boolean createDefaults) {
        super(createDefaults);
    }

    public RtmpDestinations() {
        super();
    }

    @Override
    public Comparator<CaptureConfig> getComparator() {
        return new OverlayComparator(5);
    }
}
