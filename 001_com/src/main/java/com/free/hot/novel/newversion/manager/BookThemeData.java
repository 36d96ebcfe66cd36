/*
 * Persisted through LitePal's DataSupport, whose save and query methods map the fields btid and
 * isCollection to table columns.
 */
package com.free.hot.novel.newversion.manager;

import org.litepal.crud.DataSupport;

/**
 * A book theme (topic) the user collected, kept in a LitePal table keyed by btid.
 */
public class BookThemeData extends DataSupport {
    private int btid;
    private boolean isCollection;

    public void setBtid(int btid) {
        this.btid = btid;
    }

    public void setCollection(boolean isCollection) {
        this.isCollection = isCollection;
    }
}
