/*
 * Fetches the text of the requested chapters of one book, and the work starts in the constructor.
 * Each chapter keeps its local file if ChapterFileUtils.isValidFile accepts it. Otherwise
 * ChapterApi gives the address to ask for, and ChapterUrlParser reads the reply. The chapter then
 * either gets the uploading placeholder file or goes to DownloadTask. Replies arrive through a
 * BaseHttpRequestCallback, and bookId is the only shared state.
 */
package com.zalratec.app.download;

import android.text.TextUtils;
import android.util.Log;

import com.zalratec.app.api.ChapterApi;
import com.zalratec.app.task.DownloadTask;
import com.zh.base.readermodule.ReaderPaths;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

/**
 * Description: 章节下载器；通过章节编号去请求url,然后下载、解析、迁移、异常处理
 */

public class ChapterDownloader {

    private long bookId;


    /**
     * A non-positive bookId or no chapters means nothing is requested, and bookId stays 0. Each
     * element is unboxed to int, so a null element throws.
     */
    public ChapterDownloader(long bookId, Integer... chapters) {
        if (bookId <= 0)
            return;

        if (chapters == null || chapters.length == 0)
            return;

        this.bookId = bookId;
        for (Integer chapter :
                chapters) {
            loadChapter(chapter);
        }
    }

    //本地存在用本地
    private void loadChapter(int chapter) {
        //是否存在本地，并且有效
        String existChapterPath = ReaderPaths.getInstance().getExistingTxtPath(bookId, chapter);

        if (TextUtils.isEmpty(existChapterPath) || !ChapterFileUtils.isValidFile(existChapterPath)) {
            requestChapterUrl(chapter);
        }
    }

    private void requestChapterUrl(final int chapter) {
        String url = ChapterApi.buildUrl(1,  chapter, bookId);

        HttpRequest.get(url, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(String content) {
                super.onSuccess(content);

                ChapterUrlParser parser = new ChapterUrlParser();
                ChapterUrlParser.ParseResult parseResult = parser.parseResponse(content, bookId, chapter);
                String chapterUrl = parseResult.url;

                Log.i("download", "requestChapterUrl=111=" + chapterUrl);

                // An empty url ends here without a download, as does the last-page marker. An
                // empty url comes, for example, from a reply with st of -2 or from unparseable
                // JSON.
                if (!TextUtils.isEmpty(chapterUrl) && !TextUtils.equals(chapterUrl, ChapterUrlParser.lastPage)) {

                    if (TextUtils.equals(chapterUrl, ChapterUrlParser.spiderPage)) {
                        ChapterFileUtils.markUploading(ReaderPaths.getInstance().prepareTxtPath(bookId, chapter));
                        return;
                    }

                    //start download
                    startDownload(chapterUrl, chapter);
                }
            }

            @Override
            public void onFailure(int eCode, String msg) {
                super.onFailure(eCode, msg);
            }
        });
    }


    private void startDownload(String url, int chapter) {
        Log.i("download", "chapterUrl=111=" + url);

        DownloadTask.start(url, bookId, chapter, null);
    }

}
