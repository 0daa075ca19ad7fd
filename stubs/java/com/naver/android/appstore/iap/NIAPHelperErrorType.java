/*
 * Stand-in for the Naver App Store IAP library (com.naver.android.appstore.iap), with only the
 * members the SDK calls; see NIAPHelper. Not the real library.
 */
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
    NEED_INSTALL_OR_UPDATE_APPSTORE(1, "The Naver App Store must be installed or updated"),
    USER_NOT_LOGGED_IN(2, "The user is not logged in"),
    SIGNATURE_VERIFICATION_ERROR(3, "Signature verification failed"),
    PURCHASE_PROCESS_NOT_WORKED(4, "The purchase process did not work"),
    NETWORK_ERROR(5, "Network error"),
    PRODUCT_ALREADY_OWNED(6, "The product is already owned"),
    PRODUCT_NOT_OWNED(7, "The product is not owned");

    private final int errorCode;
    private final String errorDetails;

    NIAPHelperErrorType(int errorCode, String errorDetails) {
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
