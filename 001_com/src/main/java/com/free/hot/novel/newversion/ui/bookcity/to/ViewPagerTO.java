/*
 * The transfer object for the banner module. It holds the parser's items, and generateModule
 * builds a ViewPagerModule view from them.
 */
package com.free.hot.novel.newversion.ui.bookcity.to;

import android.app.Activity;
import android.view.View;

import com.free.hot.novel.newversion.ui.bookcity.ModuleConstant;
import com.free.hot.novel.newversion.ui.bookcity.module.ViewPagerModule;
import com.zh.base.module.ModuleItem;
import com.zh.base.module.ModuleTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner module: one page per item, its image URL in the item's description.
 */
public class ViewPagerTO extends ModuleTO {
    /**
     * Starts empty and is filled in reply order, one item per page.
     */
    public List<ModuleItem> list = new ArrayList<>();

    @Override
    public View generateModule(Activity activity) {
        return new ViewPagerModule(activity, this);
    }

    @Override
    public int returnModuleType() {
        return ModuleConstant.TYPE.VIEW_PAGER;
    }
}
