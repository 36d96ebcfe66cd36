/*
 * Fetches chapter information for a set of book ids with one GET request and passes the reply
 * text, unparsed, to a ChapterInfoCallback.
 */
package com.free.hot.accountsystem.manager;

import com.free.hot.accountsystem.callback.ChapterInfoCallback;
import com.free.hot.novel.newversion.net.api.ApiUrls;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

/**
 * Asks the server for the chapter info of shelf books (/book/chapterinfo): latest chapter name,
 * tag and chapter count of each.
 */
public class ChapterInfoManager {
    private static ChapterInfoManager instance;

    /**
     * Creates the shared instance on first use; synchronized so that two threads cannot each
     * create one.
     */
    public static synchronized ChapterInfoManager getInstance() {
        if (instance == null) {
            instance = new ChapterInfoManager();
        }
        return instance;
    }

    /**
     * @param bookIds book ids each followed by ";" (e.g. "12;34;"), or one bare id
     */
    public void queryChapters(String bookIds, final ChapterInfoCallback callback) {
        HttpRequest.get(ApiUrls.getChapterInfoUrl(bookIds), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The error code and message are dropped, so the caller only learns that the
                // request failed.
                callback.onFailed();
            }
        });
    }
}
