// Stand-in for the Tencent QQ SDK (com.tencent.tauth, which no registry serves): its error.
package com.tencent.tauth;

/**
 * Why a QQ request failed: a code, a message and the detail (e.g. the server's reply).
 */
public class UiError {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMsg: " + errorMessage + ", errorDetail: " + errorDetail;
    }
}
