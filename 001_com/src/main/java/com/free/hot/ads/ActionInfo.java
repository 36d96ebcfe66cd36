/*
 * Serializable holder of an ad's tap target. AdResult.parse fills it through the protected fields,
 * and everything else reads it through the getters.
 */
package com.free.hot.ads;

import java.io.Serializable;

/**
 * What a tap on an ad opens: the click type (a ModuleConstant.CLICK value) with the book, operation
 * or web page it goes to, and the name, summary and icon shown for it. MainActivity receives it as
 * the extra "actionType"; every AdResult is one.
 */
public class ActionInfo implements Serializable {
    /**
     * Fixed so that an instance passed as the "actionType" extra deserializes against the same
     * class version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The fields are protected so that AdResult.parse can set them directly; there are no setters.
     */
    protected int operationId;
    protected long bookId;
    protected String name;
    protected String summary;
    protected String iconUrl;
    protected int clickType;
    protected String clickWebViewUrl;

    public int getOperationId() {
        return operationId;
    }

    public long getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getClickType() {
        return clickType;
    }

    public String getClickWebViewUrl() {
        return clickWebViewUrl;
    }
}
