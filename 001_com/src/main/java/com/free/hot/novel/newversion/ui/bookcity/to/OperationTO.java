/*
 * The transfer object for an operation module. The parser fills its title, footer and items, and
 * generateModule builds an OperationModule view from them.
 */
package com.free.hot.novel.newversion.ui.bookcity.to;

import android.app.Activity;
import android.view.View;

import com.free.hot.novel.newversion.ui.bookcity.ModuleConstant;
import com.free.hot.novel.newversion.ui.bookcity.module.OperationModule;
import com.zh.base.module.ModuleItem;
import com.zh.base.module.ModuleTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The operation module: a title (titleTO.lastChapter), a "more" link (footTO) and a grid of books.
 */
public class OperationTO extends ModuleTO {
    public ModuleItem titleTO;
    /**
     * Null when the reply had no "more" object, so readers must handle the missing footer.
     */
    public ModuleItem footTO;
    public List<ModuleItem> list = new ArrayList<>();

    @Override
    public View generateModule(Activity activity) {
        return new OperationModule(activity, this);
    }

    @Override
    public int returnModuleType() {
        return ModuleConstant.TYPE.OPERATION;
    }
}
