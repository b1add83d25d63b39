/*
 * Stand-in for the unserved fingerprintauth library: AuthErrorCodes, the error codes
 * FingerPrintAuthCallback.onAuthFailed reports.
 */
package com.multidots.fingerprintauth;

public final class AuthErrorCodes {

    /**
     * A finger was read but not recognised; authentication goes on.
     */
    public static final int CANNOT_RECOGNIZE_ERROR = 456;
    /**
     * The sensor asks the user to try again (e.g. the finger moved too fast); authentication goes
     * on.
     */
    public static final int RECOVERABLE_ERROR = 843;
    /**
     * Authentication has stopped (e.g. too many attempts or a sensor error); startAuth must be
     * called again.
     */
    public static final int NON_RECOVERABLE_ERROR = 566;

    private AuthErrorCodes() {
    }
}
