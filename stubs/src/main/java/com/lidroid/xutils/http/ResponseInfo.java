// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils, which no registry serves).
package com.lidroid.xutils.http;

/**
 * The result of a request run by HttpUtils, e.g. the downloaded File.
 */
public class ResponseInfo<T> {
    public final T result;

    /**
     * Only result is given, unlike xUtils' ResponseInfo, which also carries the response's status
     * code and headers.
     */
    public ResponseInfo(T result) {
        this.result = result;
    }
}
