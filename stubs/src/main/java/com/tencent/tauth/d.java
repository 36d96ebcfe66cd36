// Stand-in for the Tencent QQ SDK (com.tencent.tauth, which no registry serves): its error (UiError)
// under the obfuscated name the app calls, d.
package com.tencent.tauth;

/**
 * Why a QQ request failed: a code, a message and the detail (e.g. the server's reply).
 */
public class d {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public d(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMsg: " + errorMessage + ", errorDetail: " + errorDetail;
    }
}
