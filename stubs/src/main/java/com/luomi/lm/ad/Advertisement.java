// Stand-in for the Luomi ad SDK's Advertisement (com.luomi.lm.ad, which no registry serves): one ad
// the SDK delivered, as read from the ad server's reply.
package com.luomi.lm.ad;

import org.json.JSONObject;

/**
 * One SDK ad: its image, its text and description, and the page a click opens.
 */
public class Advertisement {
    String id;
    String imgurl;
    String wenzi;
    String description;
    String link;

    /**
     * An ad from one item of the server's reply: {"id", "imgurl", "wenzi", "desc", "link"}.
     */
    static Advertisement parse(JSONObject json) {
        Advertisement ad = new Advertisement();
        ad.id = json.optString("id");
        ad.imgurl = json.optString("imgurl");
        ad.wenzi = json.optString("wenzi");
        ad.description = json.optString("desc");
        ad.link = json.optString("link");
        return ad;
    }

    /** The image URL. */
    public String getImgurl() {
        return imgurl;
    }

    /** The ad's text (its headline). */
    public String getWenzi() {
        return wenzi;
    }

    /** The longer description. */
    public String getDescription() {
        return description;
    }
}
