/*
 * Wraps two joke server calls made through okhttpfinal's HttpRequest and turns each reply into a
 * ResultCallback outcome. getJokeSummaries issues a GET to a URL built from type, version and a
 * start/end range, and parses the "dt" array into JokeSummary objects; addComment POSTs a signed
 * JSON body holding the book id and the text. A reply counts as success only when its "st" field
 * is 1; empty bodies, other "st" values, JSON errors and transport errors all end in onFailure.
 * Every callback use is guarded, so with a null callback the request is still sent but nobody is
 * told the outcome.
 */
package com.zh.joke.network;

import android.text.TextUtils;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.zh.base.security.RequestSigner;
import com.zh.base.util.StringUtils;
import com.zh.joke.api.ApiUrls;
import com.zh.joke.module.JokeSummary;

import java.util.List;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class JokeApi {

    public static void getJokeSummaries(String typeName, int version, int start, int end, final ResultCallback<List<JokeSummary>> callback) {
        String url = ApiUrls.jokeSummaryListUrl(typeName, version, start, end);
        HttpRequest.get(url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);

                // A null or empty body is a failure with an empty message, checked before parsing
                // so the JSON parser never sees it.
                if (StringUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onFailure("");
                    }

                    return;
                }

                try {
                    JSONObject result = new JSONObject(s);
                    // optInt yields 0 when "st" is missing or not numeric, so such replies fall
                    // through to failure.
                    if (result.optInt("st") == 1) {
                        // If "dt" is absent, optJSONArray returns null and that null goes to
                        // JokeSummary.parseList as is.
                        List<JokeSummary> list = JokeSummary.parseList(result.optJSONArray("dt"));
                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure("");
                        }
                    }

                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onFailure("");
                    }

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // The HTTP code i and message s are not passed on; the caller only learns that the
                // request failed.
                super.onFailure(i, s);
                if (callback != null) {
                    callback.onFailure("");
                }
            }
        });
    }

    public static void addComment(String bookId, String content, final ResultCallback<Boolean> callback) {
        String url = ApiUrls.addCommentUrl();
        RequestParams params = new RequestParams();
        params.addFormDataPart("Content-Type", "application/json");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bkid",bookId);
            jsonObject.put("content",content);
            // Signing runs after bkid and content are put; if any step throws JSONException, the
            // trace is printed and the body is still sent with whatever fields were set.
            RequestSigner.sign(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setRequestBody(mediaType, jsonObject.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onFailure("");
                    }

                    return;
                }

                try {
                    JSONObject result = new JSONObject(s);
                    if (result == null) {
                        if (callback != null) {
                            callback.onFailure("");
                        }

                        return;
                    }

                    if (result.optInt("st") == 1) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) {
                        callback.onFailure("");
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (callback != null) {
                    // Unlike the parse failures above, which report "", this branch forwards the
                    // library's error message s.
                    callback.onFailure(s);
                }
            }
        });
    }

}
