/*
 * Wraps two server calls for book screens: loadBooks fetches one page of a book list by GET and
 * parses it into BookInfo objects, and sendComment posts a JSON comment body. Both report their
 * outcome only through a caller-supplied callback, which may be null. A reply counts as success
 * only when its JSON has an st field equal to 1. An empty body, a parse error, another status or a
 * transport failure all end in onFailure.
 */
package com.free.hot.novel.newversion.manager;

import android.text.TextUtils;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.free.hot.novel.newversion.adapter.callback.DataCallback;
import com.free.hot.novel.newversion.model.BookInfo;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.zh.base.net.CommonParams;
import com.zh.base.util.StringUtils;

import java.util.List;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListApi {

    /**
     * Every query value, including page number, page size and sort key, is built into the URL by
     * ApiUrls. The call returns at once and the result reaches callback later. Every failure path
     * here passes an empty message, so callers cannot tell a server status from a network error.
     */
    public static void loadBooks(final String title, final int currentPage, int pageSize, final int sortType, final DataCallback<List<BookInfo>> callback) {
        String url = ApiUrls.getBookListUrl(title, currentPage, pageSize, sortType);
        HttpRequest.get(url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String response) {
                super.onSuccess(response);
                if (StringUtils.isEmpty(response)) {
                    if (callback != null) {
                        callback.onFailure("");
                    }
                    return;
                }

                try {
                    JSONObject root = new JSONObject(response);
                    // optInt yields 0 when st is missing or not numeric, so such a reply falls
                    // into the failure branch.
                    int status = root.optInt("st");
                    if (status == 1) {
                        // optJSONArray gives null when dt is absent or is not an array, and that
                        // null is handed to BookInfo.parseList as is.
                        JSONArray dataArray = root.optJSONArray("dt");
                        List<BookInfo> books = BookInfo.parseList(dataArray);
                        if (callback != null) {
                            callback.onSuccess(books);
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
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                if (callback != null) {
                    callback.onFailure("");
                }
            }
        });
    }

    /**
     * The body is a JSON object holding bkid and content plus whatever CommonParams.append adds.
     * callback receives true only when the reply's st equals 1.
     */
    public static void sendComment(String bookId, String content, final DataCallback<Boolean> callback) {
        String url = ApiUrls.getCommentUrl();
        RequestParams okParams = new RequestParams();
        okParams.addFormDataPart("Content-Type", "application/json");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bkid", bookId);
            jsonObject.put("content", content);
            CommonParams.append(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okParams.setRequestBody(mediaType, jsonObject.toString());
        HttpRequest.post(url, okParams, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String data) {
                if (TextUtils.isEmpty(data)) {
                    if (callback != null) {
                        callback.onFailure("");
                    }
                    return;
                }

                try {
                    JSONObject root = new JSONObject(data);
                    if (root == null) {
                        if (callback != null) {
                            callback.onFailure("");
                        }
                        return;
                    }

                    int status = root.optInt("st");

                    if (status == 1) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onFailure("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure("");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                // Unlike every other failure path in this class, a transport failure here forwards
                // the library's content string to callback instead of an empty message.
                if (callback != null) {
                    callback.onFailure(content);
                }
            }
        });

    }

}
