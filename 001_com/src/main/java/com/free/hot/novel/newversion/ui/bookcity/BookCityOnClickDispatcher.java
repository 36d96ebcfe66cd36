/*
 * Routes a tap on a book-city item to its target screen. dispatch(Activity, ModuleItem) switches
 * on the item's click type. The ad and web cases act directly and return. The other known types
 * build an Intent and fall through to a single startActivity. dispatch(Activity, BookTO) copies a
 * BookTO's fields into a new ModuleItem and sends it through the same switch.
 */
package com.free.hot.novel.newversion.ui.bookcity;

import android.app.Activity;
import android.content.Intent;

import com.free.hot.novel.newversion.activity.BookDetailActivity;
import com.free.hot.novel.newversion.activity.BookListActivity;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTO;
import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;
import com.luomi.lm.ad.DRAgent;
import com.zh.base.module.ModuleItem;
import com.zh.joke.JokeConfig;
import com.zh.joke.chapter.ChapterUtil;

/**
 * Opens what a tapped book-city item points at, by its click type (ModuleConstant.CLICK): a
 * book's details, a book list, the ranking, a joke list or a joke, a web page, or the click
 * report of an SDK ad. A type with no screen does nothing.
 */
public class BookCityOnClickDispatcher {

    public static void dispatch(Activity activity, ModuleItem item) {
        Intent intent;
        switch (item.returnClickType()) {
            case ModuleConstant.CLICK.ADSDK:
                if (item.getListener() != null) {
                    // An SDK ad tap only reports the click with the ad's info. No screen opens,
                    // and without an ad listener nothing happens.
                    DRAgent.getInstance().uploadShowCLick(activity, item.getListener().getAdInfo());
                }
                return;
            case ModuleConstant.CLICK.WEBVIEW:
                // Web items open in-app with the item's URL and no further arguments.
                OnlineBookStoreActivity.open(activity, item.url, null, null, 0);
                return;
            case ModuleConstant.CLICK.BOOK_DETAIL:
                intent = new Intent(activity, BookDetailActivity.class);
                intent.putExtra("bookid", item.getBookId());
                break;
            case ModuleConstant.CLICK.BOOK_LIST:
                intent = new Intent(activity, BookListActivity.class);
                intent.putExtra("title", item.getTitle());
                break;
            case ModuleConstant.CLICK.RANKING_LIST:
                intent = new Intent();
                // Started by class name, so only the string ties this branch to the ranking
                // screen.
                intent.setClassName(activity, "com.free.hot.novel.newversion.activity.RankingListActivity");
                break;
            case ModuleConstant.CLICK.JOKE_LIST:
                // The joke list gets a BookTO built from the item's operation id, book id and
                // name.
                BookTO book = new BookTO();
                book.setOperationId(item.getOperationId());
                book.setBookId(item.getBookId());
                book.setName(item.getName());
                intent = new Intent();
                intent.setClassName(activity, "com.free.hot.novel.newversion.activity.JokeListActivity");
                intent.putExtra("book", book);
                break;
            case ModuleConstant.CLICK.JOKE_READER:
                intent = new Intent();
                intent.setClassName(activity, "com.zh.joke.activities.JokeReaderActivity");
                intent.putExtra("JOKE_ID", item.getJokeId());
                // The chapter to open comes from the joke id and JokeConfig's current id.
                intent.putExtra("JOKE_CHAPTER_ID", ChapterUtil.getChapterId(item.getJokeId(), JokeConfig.getCurrentId()));
                intent.putExtra("JOKE_NAME", item.getName());
                break;
            default:
                // Any other click type, including none, opens nothing.
                return;
        }
        // Only reached through a break, so intent is always set here.
        activity.startActivity(intent);
    }

    /**
     * An entry in its BookTO form (an ad's action): dispatched as the same item.
     */
    public static void dispatch(Activity activity, BookTO book) {
        // Only these fields are copied. The BookTO's other data doesn't reach the item dispatch.
        ModuleItem item = new ModuleItem();
        item.setJumpType(book.getClickType());
        item.setBookId(book.getBookId());
        item.setName(book.getName());
        item.setIconUrl(book.getIconUrl());
        item.setJumpUrl(book.getClickWebViewUrl());
        item.setTitle(book.getBookListTitleName());
        item.setOperationId(book.getOperationId());
        item.setJokeId(book.getJokeId());
        dispatch(activity, item);
    }
}
