/*
 * Wraps an initialization failure with a description and an integer reason code. The reason is
 * taken from the cause only when the cause is a VideoFrameCapture.ReopenOnErrorException;
 * otherwise it stays -1. ErrorCritical and ErrorInfo extend this class without adding behaviour.
 */
package com.software.illusions.unlimited.filmit.model.error;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.video.VideoFrameCapture;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import lombok.Getter;

public class ErrorInitialization extends Exception {

    public String description = null;

    @Getter
    public int reason = -1;

    public ErrorInitialization(Exception cause, String description) {
        super(cause);
        if (cause instanceof VideoFrameCapture.ReopenOnErrorException) {
            reason = ((VideoFrameCapture.ReopenOnErrorException) cause).getReason();
        }
        this.description = description;
    }

    /**
     * For reason 1, this overwrites the description field with a localized string, so the change
     * persists for later calls. With includeReason, a description of failed and reason -1 yields
     * failed:-1.
     */
    public String getDescription(boolean includeReason) {
        if (reason != -1) {
            if (reason == 1) {
                description = ResourcesUtils.getString(R.string.failed_to_init_camera_already_opened);
            }
        }
        return includeReason ? (description + ":" + reason) : description;
    }

    public String getReasonDescription() {
        // Codes 1 to 5 map to fixed labels; -1 and any other code fall back to description.
        switch (reason) {
            case 1:
                return "ERROR_CAMERA_IN_USE";
            case 2:
                return "ERROR_MAX_CAMERAS_IN_USE";
            case 3:
                return "ERROR_CAMERA_DISABLED";
            case 4:
                return "ERROR_CAMERA_DEVICE";
            case 5:
                return "ERROR_CAMERA_SERVICE";
            default:
                return description;
        }
    }
}
