/*
 * Wraps one SDK Advertisement. The getters read its image, text and description, and onShow and
 * onClick report the matching events to DRAgent. setAdvertisement must be called first, since
 * every getter and report uses the field without a null check.
 */
package com.zh.base.ad;

import android.view.View;

import com.luomi.lm.ad.Advertisement;
import com.luomi.lm.ad.DRAgent;

/**
 * An ad placed among the app's items: an SDK ad (Advertisement) with what the item shows of it, and
 * the show and click reports that go back to the SDK.
 */
public class AdData {
    private Advertisement advertisement;

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    /** The SDK's ad, as handed to DRAgent. */
    public Advertisement getAdBean() {
        // getAdBean and getAdInfo both just return getAdvertisement.
        return getAdvertisement();
    }

    public Advertisement getAdInfo() {
        return getAdvertisement();
    }

    public String getImageUrl() {
        return advertisement.getImgurl();
    }

    public String getTitle() {
        return advertisement.getWenzi();
    }

    public String getDescription() {
        return advertisement.getDescription();
    }

    /** Reports that the ad is shown in view. */
    public void onShow(View view) {
        // The view is not used; only the ad is reported.
        DRAgent.getInstance().uploadShow(advertisement);
    }

    /** Reports a tap on the ad and opens its page. */
    public void onClick(View view) {
        // The view supplies the Context that DRAgent is given along with the ad.
        DRAgent.getInstance().uploadShowCLick(view.getContext(), advertisement);
    }

    public void onAdClick(View view) {
        onClick(view);
    }
}
