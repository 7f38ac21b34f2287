package com.software.illusions.unlimited.filmit.fragment;

/**
 * The rationale dialog's listener: cancelling marks the refusal, confirming posts the permission
 * request (FragmentRunnable type 6) on the fragment's main thread handler.
 */
class PermissionsFragment$2 extends DialogFragment.Listener {
    public final PermissionsFragment this$0;

    public PermissionsFragment$2(PermissionsFragment fragment) {
        super();
        this$0 = fragment;
    }

    @Override
    public final void onCancel() {
        // Rejected by user
        this$0.permissionDeniedPending = true;
        if (this$0.finishOnCancel()) {
            this$0.finish();
        }
    }

    @Override
    public final void onOk() {
        this$0.mainThreadHandler.post(new FragmentRunnable(this, 6));
    }
}
