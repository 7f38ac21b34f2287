package com.software.illusions.unlimited.filmit.fragment;

class VideoProductionFragment$7 extends DialogFragment.Listener {
    public final VideoProductionFragment fragment;

    public VideoProductionFragment$7(VideoProductionFragment videoproductionfragment) {
        super();
        fragment = videoproductionfragment;
    }

    @Override
    public final void onCancel() {
        fragment.internalAudioCapture = false;
        fragment.updateAudioCapture(true);
    }

    @Override
    public final void onOk() {
        fragment.internalAudioCapture = true;
        fragment.updateAudioCapture(true);
    }
}
