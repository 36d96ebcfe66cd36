/*
 * Holds the integer codes for book-city module layouts (TYPE) and click actions (CLICK). NONE is
 * -1 in both and is what BookCityBaseTO returns by default.
 */
package com.free.hot.novel.newversion.ui.bookcity;

public class ModuleConstant {
    public interface TYPE {
        int NONE = -1;
        int VIEW_PAGER = 11;
        int ENTRANCE = 12;
        int NOTICE = 13;
        int OPERATION = 14;
        int ABSTRACT = 15;
        int AD_2 = 16;
        int CARD_3 = 17;
    }

    public interface OPERATION {

    }

    public interface CLICK {
        int NONE = -1;
        int ADSDK = 20;
        int WEBVIEW = 21;
        int BOOK_DETAIL = 22;
        int BOOK_LIST = 23;
        int CATEGORY = 24;
        int RANKING_LIST = 25;
        int JOKE_LIST = 26;
        int JOKE_READER = 27;
    }

}
