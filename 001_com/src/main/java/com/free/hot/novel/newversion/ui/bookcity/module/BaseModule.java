/*
 * Base for each book-city module view. The constructor runs three steps in a fixed order: initData
 * takes the module data, the subclass layout is inflated into this frame, and initView binds the
 * inflated views.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zh.base.module.ModuleTO;

/**
 * The view of one book-city module: takes its data (initData), inflates its layout into itself
 * and binds it (initView).
 */
public abstract class BaseModule extends FrameLayout {
    protected Activity mActivity;

    public BaseModule(Activity activity, ModuleTO baseModule) {
        super(activity);
        mActivity = activity;
        // Runs inside the super constructor, before the subclass's field initializers. Anything
        // those initializers set would overwrite what initData stored.
        initData(baseModule);
        // Inflating with this as root attaches the layout to the module. The returned view is the
        // module itself.
        View view = LayoutInflater.from(activity).inflate(inflaterViewResId(), this);
        initView(view);
    }

    protected abstract int inflaterViewResId();

    protected abstract void initData(ModuleTO baseModule);

    protected abstract void initView(View baseModuleView);
}
