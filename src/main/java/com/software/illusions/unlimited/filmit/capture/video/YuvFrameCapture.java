/*
 * Declares YuvFrameCapture as an empty class with no fields or methods.
 */
package com.software.illusions.unlimited.filmit.capture.video;

public class YuvFrameCapture {
}
