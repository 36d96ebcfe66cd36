/*
 * Turns the chapter-address reply into a ParseResult. Its url is either a download address with a
 * vsn parameter or one of two marker strings. Whenever the reply lists a chapter, the parser also
 * stores the chapter title through ChapterFiles.writeChapter. ChapterDownloader compares the url
 * against lastPage and spiderPage to choose what to do.
 */
package com.zalratec.app.download;

import android.text.TextUtils;

import com.zh.base.util.Logger;
import com.zh.base.readermodule.storage.ChapterFiles;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 解析服务器返回的json，获取chapter的url
 */
public class ChapterUrlParser {
    //末页
    public static String lastPage = "LAST_PAGE";
    //爬虫取不到数据，需要用户上传
    public static String spiderPage = "SPIDER_PAGE";

    public class ParseResult {
        public String url;

        int index = 0;
        long bookId = -1;
        String source;
    }


    /**
     * Unparseable JSON leaves every field at its default, so url is null. With st of -2, only
     * bookId, source and index are filled from the dt object, and url stays null.
     */
    public ParseResult parseResponse(String response, long bookId, int chapter) {
        ParseResult pResult = new ParseResult();
        
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json != null) {
            int status = json.optInt("st");
            if (status == -2) {
                JSONObject dataJson = json.optJSONObject("dt");
                int retBookId = dataJson.optInt("bid");
                String source = dataJson.optString("fm");

                pResult.bookId = retBookId;
                pResult.source = source;
                pResult.index = chapter;
            } else {
                JSONArray dataJson = json.optJSONArray("dt");
                if (dataJson == null) {
                    pResult.url = lastPage;
                } else {
                    if (dataJson.length() == 0) {
                        pResult.url = lastPage;
                    } else {
                        JSONObject o = dataJson.optJSONObject(0);
                        String url = o.optString("fn");
                        String chapterTitle = o.optString("na");

                        Logger.e("testATDR", "saveChapterTitle==" + bookId + " " + chapter + " " + chapterTitle);
                        ChapterFiles.writeChapter(bookId, chapter, chapterTitle);

                        //需要请求用户上传
                        if (TextUtils.isEmpty(url) || TextUtils.equals(url, "null")) {
                            // Reached when fn is missing, since optString then gives an empty
                            // string. Also reached when a JSON null arrives as the text null. Both
                            // mean there is no address.
                            pResult.url = spiderPage;
                        } else {//地址正常
                            pResult.url = DownloadUrlUtils.appendVsnParam(url);
                        }
                    }
                }
            }// end if status
        } // end if json

        return pResult;
    }


}
