// Stand-in for UXCam (not served here): told whether the recording session was verified.
package com.uxcam;

public interface OnVerificationListener {
    void onVerificationSuccess();

    void onVerificationFailed(String errorMessage);
}
