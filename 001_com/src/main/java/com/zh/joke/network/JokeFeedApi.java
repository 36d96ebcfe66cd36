/*
 * Fetches one joke's detail and a page of joke list items by POSTing a JSON body that carries the
 * current token, the app key "android", the version code and the debug flag. Each reply succeeds
 * only when "st" is 1 and "dt" holds data. Otherwise the callback gets "No data", the server's
 * "msg", "Data format error" or the transport message. Detail parsing runs inside the HTTP
 * callback, while list parsing runs on an AsyncTask and reports from its onPostExecute.
 */
package com.zh.joke.network;

import android.os.AsyncTask;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.zh.base.account.TokenManager;
import com.zh.base.util.AppUtils;
import com.zh.base.util.DebugUtils;
import com.zh.joke.api.ApiUrls;
import com.zh.joke.module.JokeDetail;
import com.zh.joke.module.JokeDetailInfo;
import com.zh.joke.module.JokeListItem;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeFeedApi {

    /**
     * Shorthand that sends isNc as 1.
     */
    public static void getJokeDetail(String jokeId, int version, ResultCallback<JokeDetail> callback) {
        getJokeDetail(jokeId, version, 1, callback);
    }

    public static void getJokeDetail(String jokeId, int version, int isNc, final ResultCallback<JokeDetail> callback) {
        String url = ApiUrls.jokeDetailUrl();
        RequestParams params = new RequestParams();
        params.addFormDataPart("Content-Type", "application/json");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tk", TokenManager.getInstance().getToken());
            jsonObject.put("ak", "android");
            jsonObject.put("vsn", String.valueOf(AppUtils.getVersionCode()));
            jsonObject.put("bid", jokeId);
            // "vs" and "isnc" are put as numbers, while "vsn" goes out as a string.
            jsonObject.put("vs", version);
            jsonObject.put("isnc", isNc);
            jsonObject.put("it", DebugUtils.getDebugFlag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setRequestBody(mediaType, jsonObject.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback() {
            @Override protected void onSuccess(String s) {
                String errorMessage = "";
                JokeDetail detail = null;

                try {
                    JSONObject jr = new JSONObject(s);
                    if (jr.optInt("st") == 1) {
                        JSONObject data = jr.optJSONObject("dt");
                        if (data != null) {
                            // detail stays null if JokeDetail.parse returns null, which leads to
                            // onFailure with errorMessage "".
                            detail = JokeDetail.parse(data);
                        } else {
                            errorMessage = "No data";
                        }
                    } else {
                        errorMessage = jr.optString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = "Data format error";
                }

                // detail and errorMessage are settled first, then exactly one callback method
                // runs.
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

    /**
     * The raw cast lets a JokeDetailInfo callback be passed on; its onSuccess receives the
     * JokeDetail object that getJokeDetail parses.
     */
    public static void requestJokeDetail(String jokeId, int version, int isNc, ResultCallback<JokeDetailInfo> callback) { getJokeDetail(jokeId, version, isNc, (ResultCallback) callback); }

    /**
     * typeId goes out as "mold", parentTypeId as "id", and sn and pageSize as "sn" and "num"; "na"
     * is the literal "1".
     */
    public static void getJokeListItems(int typeId, final int parentTypeId, final long sn, final int pageSize, final ResultCallback<List<JokeListItem>> callback) {
        String url = ApiUrls.jokeListUrl();
        RequestParams params = new RequestParams();
        params.addFormDataPart("Content-Type", "application/json");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tk", TokenManager.getInstance().getToken());
            jsonObject.put("ak", "android");
            jsonObject.put("vsn", String.valueOf(AppUtils.getVersionCode()));
            jsonObject.put("mold", typeId);
            jsonObject.put("id", parentTypeId);
            jsonObject.put("sn", sn);
            jsonObject.put("num", pageSize);
            jsonObject.put("na", "1");
            jsonObject.put("it", DebugUtils.getDebugFlag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setRequestBody(mediaType, jsonObject.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(final String s) {
                // The JSON array is parsed on a worker thread, and the outcome is delivered from
                // onPostExecute on the main thread.
                new AsyncTask<Void, Void, List<JokeListItem>>() {
                    // Written during parsing and read in postResult; stays "" when the result is
                    // non-null.
                    String errorMessage = "";

                    @Override protected List<JokeListItem> doInBackground(Void... params) {
                        List<JokeListItem> result = null;

                        try {
                            JSONObject resp = new JSONObject(s);
                            if (resp.optInt("st") == 1) {
                                JSONArray array = resp.optJSONArray("dt");
                                // An "st" of 1 without a "dt" array is reported as "No data".
                                if (array == null) {
                                    errorMessage = "No data";
                                    return null;
                                }

                                // On a parse error the items read so far are still delivered
                                result = new ArrayList<>();
                                for (int i=0; i<array.length(); i++) {
                                    JokeListItem item = JokeListItem.parse(array.optJSONObject(i));
                                    // Entries that parse to null are dropped, so ten entries with
                                    // two of them parsing to null give eight items; an empty "dt"
                                    // array gives an empty list, which still counts as success.
                                    if (item != null) {
                                        result.add(item);
                                    }
                                }

                            } else {
                                // On a non-1 "st" the result stays null and the server's "msg"
                                // becomes the failure text.
                                errorMessage = resp.optString("msg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorMessage = "Data format error";
                        }
                        return result;
                    }

                    @Override protected void onPostExecute(List<JokeListItem> result) {
                        postResult(result);
                    }

                    protected void postResult(List<JokeListItem> result) {
                        super.onPostExecute(result);

                        if (callback != null) {
                            // Only null is a failure; an empty list goes to onSuccess.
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
                    // Transport failures forward the library's message s.
                    callback.onFailure(s);
                }
            }
        });
    }
}
