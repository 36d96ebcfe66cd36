/*
 * Answers two yes/no questions about a topic from the server, and keeps a local collected flag per
 * book theme in the LitePal database. The two network checks follow one pattern: GET the URL from
 * ApiUrls, read st from the JSON reply, and report true for 1 and false for anything else. Empty
 * replies, bad JSON and transport errors go to onFailure with an empty message. queryThemes and
 * saveCollection work only on the local BookThemeData rows keyed by btid, and saveCollection
 * relies on queryThemes to choose between insert and update.
 */
package com.free.hot.novel.newversion.manager;

import android.content.ContentValues;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.zh.joke.network.ResultCallback;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.zh.base.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class BookThemeRepository {

    /**
     * A false result means the server answered but not with st 1. A reply that never arrives or
     * cannot be parsed goes to onFailure instead, so callers can tell "no" from "unknown".
     */
    public static void checkSubscribed(String topicId, final ResultCallback<Boolean> callback) {
        String url = ApiUrls.getSubscribeThemeUrl(topicId);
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
                    JSONObject data = new JSONObject(response);
                    int status = data.optInt("st");
                    // st == 1 is a subscribed topic; any other status, including a missing st read
                    // as 0, answers false.
                    if (status == 1) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    } else if (callback != null) {
                        callback.onSuccess(false);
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
     * Runs asynchronously like checkSubscribed, so its answer reaches callback later and never
     * through a return value.
     */
    public static void checkCollected(String topicId, final ResultCallback<Boolean> callback) {
        String url = ApiUrls.getCollectThemeUrl(topicId);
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
                    JSONObject data = new JSONObject(response);
                    int status = data.optInt("st");
                    // Same rule as checkSubscribed: a status other than 1 answers false.
                    if (status == 1) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    } else if (callback != null) {
                        callback.onSuccess(false);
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
     * btid is bound as a string argument to the where clause. The result is a list, which is empty
     * when no row matches.
     */
    public static List<BookThemeData> queryThemes(int btid) {
        return DataSupport.where("btid = ?", String.valueOf(btid)).find(BookThemeData.class);
    }

    /**
     * Acts as an upsert of the collected flag. With no row for btid a new one is saved; otherwise
     * every row with that btid is updated, so any duplicates stay in step.
     */
    public static void saveCollection(int btid, boolean isCollected) {
        List<BookThemeData> datas = queryThemes(btid);
        if (datas.size() == 0) {
            BookThemeData data = new BookThemeData();
            data.setBtid(btid);
            data.setCollection(isCollected);
            data.save();
        } else {
            ContentValues values = new ContentValues();
            // The update writes the column named isCollection directly, so this name must match
            // the column LitePal maps for the flag that setCollection sets above.
            values.put("isCollection", isCollected);
            DataSupport.updateAll(BookThemeData.class, values, "btid = ?", String.valueOf(btid));
        }
    }

}
