/*
 * Serializable base for book-city items that builds no view and reports NONE as its module type
 * and click type. Subclasses override these methods to supply a view or codes. bookStoreModuleId
 * starts at -1 until it is assigned.
 */
package com.free.hot.novel.newversion.ui.bookcity.to;

import android.app.Activity;
import android.view.View;

import com.free.hot.novel.newversion.model.BaseTO;
import com.free.hot.novel.newversion.ui.bookcity.ModuleConstant;

import java.io.Serializable;

public class BookCityBaseTO extends BaseTO implements Serializable{
    private static final long serialVersionUID = -3673592819339565025L;


    /**
     * Returns null here, so callers must handle a missing view for any subclass that does not
     * override it.
     */
    public View generateModule(Activity activity) {
        return null;
    }

    public int returnModuleType() {
        return ModuleConstant.TYPE.NONE;
    }

    public int returnClickType() {
        return ModuleConstant.CLICK.NONE;
    }

    public int bookStoreModuleId = -1;



}
