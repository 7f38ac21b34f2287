package com.software.illusions.unlimited.filmit.widget;

/**
 * Binds the {@link android.widget.SeekBar} change listener of a {@link SettingBarItem}
 */
public final class SettingBarSeekBinder implements Runnable {

    public final SettingBarItem settingBarItem;

    public SettingBarSeekBinder(SettingBarItem settingBarItem) {
        this.settingBarItem = settingBarItem;
    }

    @Override
    public final void run() {
        // The item receives seek bar changes only after this has run.
        settingBarItem.seekBar.setOnSeekBarChangeListener(settingBarItem);
    }

}
