// Stand-in for xUtils 2's HttpException (com.lidroid.xutils, which no registry serves).
package com.lidroid.xutils.exception;

/**
 * Why a request run by HttpUtils failed.
 */
public class HttpException extends Exception {

    /**
     * Only a message is kept, unlike xUtils' HttpException, which can also carry an exception
     * code.
     */
    public HttpException(String detailMessage) {
        super(detailMessage);
    }
}
