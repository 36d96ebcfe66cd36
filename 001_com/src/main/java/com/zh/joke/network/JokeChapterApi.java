/*
 * Talks to the chapter and collection endpoints of the joke server and reports through
 * ResultCallback. Adding or removing a collection entry is a GET to a URL from ApiUrls, and a
 * successful reply is followed by a REFRESH_JOKE_PAGE_ONLY_WHEN_IS_MY_COLLECTION broadcast.
 * getChapters and getChapterItem POST a JSON body carrying the current token, the fixed app key
 * "android", the app version code, the book id, an "oid" and the debug flag. getChapters parses
 * its reply on an AsyncTask, while getChapterItem parses inside the HTTP callback. collect,
 * cancelCollect, requestChapterMessages and requestNextJoke only forward to these four methods.
 */
package com.zh.joke.network;

import android.content.Intent;
import android.os.AsyncTask;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.zh.base.BaseApplication;
import com.zh.base.account.TokenManager;
import com.zh.base.util.AppUtils;
import com.zh.base.util.DebugUtils;
import com.zh.base.util.StringUtils;
import com.zh.joke.api.ApiUrls;
import com.zh.joke.module.JokeChapterItem;
import com.zh.joke.module.JokeChapterTO;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class JokeChapterApi {

    /**
     * When "st" is 1, this reports success and then broadcasts the action
     * REFRESH_JOKE_PAGE_ONLY_WHEN_IS_MY_COLLECTION so listening pages can reload. The broadcast
     * goes out only when a callback was given. Another "st" is a failure with the server's "em".
     */
    public static void addToCollection(String jokeId, final ResultCallback<Boolean> callback) {
        HttpRequest.get(ApiUrls.addCollectionUrl(jokeId), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);

                // A null or empty reply is reported as failure with an empty message.
                if (StringUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onFailure("");
                    }

                    return;
                }

                try {
                    JSONObject result = new JSONObject(s);
                    if (result.optInt("st") == 1) {
                        if (callback != null) {
                            callback.onSuccess(true);

                            Intent intent = new Intent("REFRESH_JOKE_PAGE_ONLY_WHEN_IS_MY_COLLECTION");
                            BaseApplication.get().sendBroadcast(intent);
                        }
                    } else if (callback != null) {
                        // The server's "em" text is forwarded; optString gives "" when "em" is
                        // missing.
                        callback.onFailure(result.optString("em"));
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
                super.onFailure(i, s);

                if (callback != null) {
                    // Transport errors reach the caller with an empty message rather than the
                    // library's s.
                    callback.onFailure("");
                }
            }
        });
    }

    /**
     * Same flow as addToCollection against the remove URL, including the refresh broadcast after a
     * successful callback and the "em" message on a non-1 "st".
     */
    public static void removeFromCollection(String jokeId, final ResultCallback<Boolean> callback) {
        HttpRequest.get(ApiUrls.removeCollectionUrl(jokeId), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);

                if (StringUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onFailure("");
                    }

                    return;
                }

                try {
                    JSONObject result = new JSONObject(s);
                    if (result.optInt("st") == 1) {
                        if (callback != null) {
                            callback.onSuccess(true);

                            Intent intent = new Intent("REFRESH_JOKE_PAGE_ONLY_WHEN_IS_MY_COLLECTION");
                            BaseApplication.get().sendBroadcast(intent);
                        }
                    } else if (callback != null) {
                        callback.onFailure(result.optString("em"));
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
                super.onFailure(i, s);

                if (callback != null) {
                    callback.onFailure("");
                }
            }
        });
    }

    public static void collect(String jokeId, ResultCallback<Boolean> callback) { addToCollection(jokeId, callback); }

    public static void cancelCollect(String jokeId, ResultCallback<Boolean> callback) { removeFromCollection(jokeId, callback); }

    /**
     * The int chapterId widens to the long oid of getChapters; the other arguments pass through
     * unchanged.
     */
    public static void requestChapterMessages(String jokeId, int chapterId, int begin, int count, boolean order, ResultCallback<JokeChapterTO> callback) { getChapters(jokeId, chapterId, begin, count, order, callback); }

    /**
     * Forwards to getChapterItem, widening chapterId to long.
     */
    public static void requestNextJoke(String jokeId, int chapterId, int jokeTypeId, ResultCallback<JokeChapterItem> callback) { getChapterItem(jokeId, chapterId, jokeTypeId, callback); }

    /**
     * Builds the JSON body on the calling thread and posts it, then parses the reply off the main
     * thread, so the callback methods run on the main thread.
     */
    public static void getChapters(String jokeId, long oid, int begin, int count, boolean order, final ResultCallback<JokeChapterTO> callback) {
        String url = ApiUrls.chapterListUrl();
        RequestParams params = new RequestParams();
        params.addFormDataPart("Content-Type", "application/json");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tk", TokenManager.getInstance().getToken());
            jsonObject.put("ak", "android");
            // The numbers below are sent as strings via String.valueOf; for example begin 0 and
            // count 1000 become "0" and "1000".
            jsonObject.put("vsn", String.valueOf(AppUtils.getVersionCode()));
            jsonObject.put("bid", jokeId);
            jsonObject.put("oid", String.valueOf(oid));
            jsonObject.put("begin", String.valueOf(begin));
            jsonObject.put("cnt", String.valueOf(count));
            // order true sends "ob" as "1", false as "0".
            if (order) {
                jsonObject.put("ob", String.valueOf(1));
            } else {
                jsonObject.put("ob", String.valueOf(0));
            }
            jsonObject.put("it", DebugUtils.getDebugFlag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setRequestBody(mediaType, jsonObject.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(final String json) {
                // Parsing happens in doInBackground on a worker thread; onPostExecute then runs on
                // the main thread, where the callback is invoked.
                new AsyncTask<Void, Void, JokeChapterTO>() {
                    // Set in doInBackground and read in postResult, so a null result carries the
                    // reason chosen during parsing, or "" if none was set.
                    String errorMessage = "";

                    @Override protected JokeChapterTO doInBackground(Void... params) {
                        JokeChapterTO result = null;

                        try {
                            JSONObject resp = new JSONObject(json);
                            if (resp.optInt("st") == 1) {
                                JSONObject data = resp.optJSONObject("dt");
                                if (data == null) {
                                    // A successful "st" without a "dt" object counts as failure
                                    // with "No data".
                                    errorMessage = "No data";
                                    return null;
                                }
                                // If the parser returns null, the caller gets onFailure with the
                                // empty errorMessage.
                                result = JokeChapterTO.parser(data);
                            } else {
                                // This endpoint's failure text comes from "msg", not from "em" as
                                // in the collection calls.
                                errorMessage = resp.optString("msg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorMessage = "Data format error";
                        }
                        return result;
                    }

                    @Override protected void onPostExecute(JokeChapterTO result) {
                        postResult(result);
                    }

                    protected void postResult(JokeChapterTO result) {
                        super.onPostExecute(result);

                        if (callback != null) {
                            // null means one of the failure paths above ran; any non-null
                            // JokeChapterTO is handed over without further checks.
                            if (result == null) {
                                callback.onFailure(errorMessage);
                            } else {
                                callback.onSuccess(result);
                            }
                        }
                    }
                }.execute();
            }

            @Override
            public void onFailure(int i, String s) {
                if (callback != null) {
                    // The library's message s is forwarded as is.
                    callback.onFailure(s);
                }
            }
        });
    }

    /**
     * chapterId is sent as "oid" and jokeTypeId as "btid", both as strings.
     */
    public static void getChapterItem(String bookId, long chapterId, int jokeTypeId, final ResultCallback<JokeChapterItem> callback) {
        String url = ApiUrls.chapterItemUrl();
        RequestParams params = new RequestParams();
        params.addFormDataPart("Content-Type", "application/json");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tk", TokenManager.getInstance().getToken());
            jsonObject.put("ak", "android");
            jsonObject.put("vsn", String.valueOf(AppUtils.getVersionCode()));
            jsonObject.put("bid", bookId);
            jsonObject.put("oid", String.valueOf(chapterId));
            jsonObject.put("btid", String.valueOf(jokeTypeId));
            jsonObject.put("it", DebugUtils.getDebugFlag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setRequestBody(mediaType, jsonObject.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback() {
            // Unlike getChapters, this parses right in the HTTP callback without an AsyncTask, on
            // whichever thread the library calls onSuccess.
            @Override protected void onSuccess(String s) {
                String errorMessage = "";
                JokeChapterItem detail = null;

                try {
                    JSONObject jr = new JSONObject(s);
                    if (jr.optInt("st") == 1) {
                        JSONObject data = jr.optJSONObject("dt");
                        if (data != null) {
                            // If JokeChapterItem.parse returns null, the reply ends in onFailure
                            // with errorMessage still "".
                            detail = JokeChapterItem.parse(data);
                        } else {
                            errorMessage = "No data";
                        }
                    } else {
                        errorMessage = jr.optString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error leaves detail null, so the block below reports "Data format
                    // error".
                    errorMessage = "Data format error";
                }

                if (callback != null) {
                    if (detail == null) {
                        callback.onFailure(errorMessage);
                    } else {
                        callback.onSuccess(detail);
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (callback != null) {
                    callback.onFailure(s);
                }
            }
        });
    }
}
