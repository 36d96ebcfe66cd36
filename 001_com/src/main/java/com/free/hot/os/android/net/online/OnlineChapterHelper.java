/*
 * Reports a chapter's local state through an out array and the network state as the result. The
 * data comes from the catalogue cache, the reader's stored text files and NetworkChecker.
 */
package com.free.hot.os.android.net.online;

import android.content.Context;

import com.zalratec.app.catalogue.CatalogueManager;
import com.zh.base.module.BookEntry;
import com.zh.base.readermodule.ReaderPaths;
import com.zh.base.util.NetworkChecker;

import java.util.List;

/**
 * Whether a chapter of an online (KOT) book can be read online, and what of it is at hand.
 */
public class OnlineChapterHelper {

    /**
     * True when the network is up. totalPage[0] gets the book's chapter count as far as its
     * catalogue is loaded (0 unknown), totalPage[1] 1 when chapIndex is stored, 0 when it is still
     * to be downloaded.
     */
    public static boolean load(Context context, String nbsId, String bookId, String chapterId, int chapIndex,
                               int[] totalPage) {
        long id;
        try {
            // A bookId that is not a number returns false at once and leaves totalPage untouched.
            id = Long.parseLong(bookId);
        } catch (NumberFormatException e) {
            return false;
        }
        List<BookEntry> catalogue = CatalogueManager.getInstance().getCatalogue(id);
        // totalPage needs at least two slots; both are filled before the network is checked.
        totalPage[0] = catalogue == null ? 0 : catalogue.size();
        totalPage[1] = ReaderPaths.getInstance().getExistingTxtPath(id, chapIndex) == null ? 0 : 1;
        return NetworkChecker.isConnected();
    }
}
