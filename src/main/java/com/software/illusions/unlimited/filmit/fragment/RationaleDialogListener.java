package com.software.illusions.unlimited.filmit.fragment;

/**
 * The rationale dialog's listener: cancelling marks the refusal, confirming posts the permission
 * request (FragmentRunnable type 6) on the fragment's main thread handler.
 */
class RationaleDialogListener extends DialogFragment.Listener {
    public final PermissionsFragment fragment;

    public RationaleDialogListener(PermissionsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onCancel() {
        // Rejected by user
        fragment.permissionDeniedPending = true;
        if (fragment.finishOnCancel()) {
            fragment.finish();
        }
    }

    @Override
    public final void onOk() {
        fragment.mainThreadHandler.post(new FragmentRunnable(this, 6));
    }
}
