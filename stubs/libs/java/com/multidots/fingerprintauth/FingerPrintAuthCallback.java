/*
 * Stand-in for the unserved fingerprintauth library: FingerPrintAuthCallback, the callbacks through
 * which FingerPrintAuthHelper reports what it found and how the authentication ended.
 */
package com.multidots.fingerprintauth;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerPrintAuthCallback {

    void onNoFingerPrintHardwareFound();

    void onNoFingerPrintRegistered();

    void onBelowMarshmallow();

    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    /**
     * @param errorCode one of {@link AuthErrorCodes}
     */
    void onAuthFailed(int errorCode, String errorMessage);
}
