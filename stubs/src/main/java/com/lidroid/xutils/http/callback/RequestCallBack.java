// Stand-in for xUtils 2's RequestCallBack (com.lidroid.xutils, which no registry serves).
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * The callback of a request run by HttpUtils, called on the main thread.
 */
public abstract class RequestCallBack<T> {

    /**
     * onStart, onLoading and onCancelled, which xUtils' RequestCallBack also offers, are absent.
     */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
