/*
 * Parses one server config item into an ad entry that is both an ActionInfo (the tap target) and
 * an AdInfo. parse fills the protected ActionInfo fields and this entry's own fields from short
 * JSON keys. The alias getters below present the same data under the names that ModuleItem and
 * AdBookMapper use.
 */
package com.free.hot.ads;

import com.zh.base.ad.AdInfo;

import org.json.JSONObject;

/**
 * One entry of an ad place's config from the server. Its type is "sdk" (an ad SDK fills the place)
 * or "own" (the app's own ad: these fields say what it shows and, as an ActionInfo, what a tap
 * opens).
 */
public class AdResult extends ActionInfo implements AdInfo {
    /**
     * Kept alongside ActionInfo's, because entries travel as serialized ActionInfo extras.
     */
    private static final long serialVersionUID = 1L;

    private String type;
    private String imageUrl;
    private int positionId;
    private int id;
    private String linkUrl;
    private String note;
    /**
     * Read from "ut" as a long; stays 0 when the key is absent.
     */
    private long updateTime;

    /**
     * An entry from one item of the server's reply. Missing texts are "", a JSON null is "null".
     */
    public static AdResult parse(JSONObject json) {
        AdResult ad = new AdResult();
        // optString and optInt give "" and 0 for missing keys, so a partial item still parses; for
        // example, an SDK entry without "bkid" has bookId 0.
        ad.type = json.optString("type");
        ad.positionId = json.optInt("pid");
        ad.id = json.optInt("id");
        ad.imageUrl = json.optString("img");
        ad.name = json.optString("bn");
        ad.summary = json.optString("ds");
        ad.iconUrl = json.optString("ic");
        ad.bookId = json.optLong("bkid");
        ad.operationId = json.optInt("oid");
        ad.clickType = json.optInt("ct");
        ad.clickWebViewUrl = json.optString("url");
        ad.linkUrl = json.optString("link");
        ad.note = json.optString("note");
        ad.updateTime = json.optLong("ut");
        return ad;
    }

    /** "sdk" or "own". */
    @Override
    public String getType() {
        return type;
    }

    public String getSource() {
        return getType();
    }

    /** The big image of a splash ad. */
    public String getImageUrl() {
        return imageUrl;
    }

    /** The slot the entry fills within its place, e.g. 300011 to 300014 in the operation grid. */
    public int getPositionId() {
        return positionId;
    }

    /** The ad's own id. */
    public int getId() {
        return id;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getNote() {
        return note;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /** A local drawable for the icon: 0, none, as the server's entries give icons by URL. */
    public int getIconRes() {
        return 0;
    }

    /**
     * The title, description, jump type and jump URL are the ActionInfo name, summary, click type
     * and web URL under AdBookMapper's names.
     */
    public String getTitle() {
        return getName();
    }

    public String getDescription() {
        return getSummary();
    }

    public int getJumpType() {
        return getClickType();
    }

    public String getJumpUrl() {
        return getClickWebViewUrl();
    }
}
