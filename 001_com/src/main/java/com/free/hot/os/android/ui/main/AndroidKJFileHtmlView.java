/*
 * Shows an HtmlDocument's current section in a WebView and serves as the KJViewer's owner.
 * bindViewer links or unlinks the pair; on binding it applies the theme background and loads the
 * section. repaint reloads only when the document or section differs from the one last loaded.
 * Page commands scroll one screen while the view can still scroll that way, and onScrollChanged
 * reports scroll progress to the document as a fraction.
 */
package com.free.hot.os.android.ui.main;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.free.hot.kernel.file.FilePath;
import com.free.hot.kernel.viewer.HtmlDocument;
import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.ViewerOwner;

import java.io.File;

/**
 * The view of HTML documents: a web view showing the current section. Page commands scroll by a
 * screen; at a section's end they are left to the document (next or previous section).
 */
public class AndroidKJFileHtmlView extends WebView implements ViewerOwner {
    protected KJViewer viewer;
    private HtmlDocument shown;
    /**
     * -1 matches no section, so the first repaint after creation always loads.
     */
    private int shownSection = -1;

    public AndroidKJFileHtmlView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient());
    }

    @Override
    public void bindViewer(KJViewer viewer, boolean bind) {
        if (bind) {
            this.viewer = viewer;
            viewer.setOwner(this);
            applySetting();
            repaint();
        } else {
            // Unbinding clears only links that still point here, so it never undoes a later
            // binding of the viewer to another owner.
            if (viewer.getOwner() == this)
                viewer.setOwner(null);
            if (this.viewer == viewer)
                this.viewer = null;
        }
    }

    @Override
    public void applySetting() {
        if (viewer != null && viewer.setting != null)
            setBackgroundColor(viewer.setting.theme.background.color);
    }

    @Override
    public boolean handleCmd(int cmd) {
        switch (cmd) {
        case 106:
        case 116:
            // 106 and 116 scroll down and 105 and 117 scroll up; at the end in that direction,
            // false is returned without scrolling, so the caller handles the command.
            return canScrollVertically(1) && pageDown(false);
        case 105:
        case 117:
            return canScrollVertically(-1) && pageUp(false);
        default:
            return false;
        }
    }

    /** Loads the document's current section when it changed. */
    @Override
    public void repaint() {
        if (viewer == null || !(viewer.doc instanceof HtmlDocument))
            return;
        HtmlDocument doc = (HtmlDocument) viewer.doc;
        // The same document at the same section is not loaded again, which keeps the current
        // scroll position.
        if (doc == shown && doc.getSection() == shownSection)
            return;
        shown = doc;
        shownSection = doc.getSection();
        FilePath fp = FilePath.parse((String) doc.getFilePath());
        // The base URL is the folder that holds the archive or the file, so relative links in the
        // HTML resolve there; for example, /sdcard/books/a.epub gives the file URI of
        // /sdcard/books/.
        String base = new File(fp.isInArchive() ? fp.archive : fp.entry).getParentFile().toURI().toString();
        loadDataWithBaseURL(base, doc.getHtml(), "text/html", "UTF-8", null);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // range is the content height minus the view height; with a range of 1000 and t at 250 the
        // document gets 0.25, min keeps it at most 1, and when the content fits (range ≤ 0)
        // nothing is reported.
        int range = computeVerticalScrollRange() - getHeight();
        if (shown != null && range > 0)
            shown.setScrolled(Math.min(1f, t / (float) range));
    }
}
