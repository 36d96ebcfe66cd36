/*
 * The transfer object for the notice module. It holds the parser's notice text and items, and
 * generateModule builds a NoticeModule view from them.
 */
package com.free.hot.novel.newversion.ui.bookcity.to;

import android.app.Activity;
import android.view.View;

import com.free.hot.novel.newversion.ui.bookcity.ModuleConstant;
import com.free.hot.novel.newversion.ui.bookcity.module.NoticeModule;
import com.zh.base.module.ModuleItem;
import com.zh.base.module.ModuleTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice module: a header and the lines (each item's lastChapter) that take turns under it.
 */
public class NoticeTO extends ModuleTO {
    /**
     * Filled from the module's "notice" key. It is an empty string when that key is absent.
     */
    public String notice;
    public List<ModuleItem> list = new ArrayList<>();

    @Override
    public View generateModule(Activity activity) {
        return new NoticeModule(activity, this);
    }

    @Override
    public int returnModuleType() {
        return ModuleConstant.TYPE.NOTICE;
    }
}
