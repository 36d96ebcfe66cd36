/*
 * Fetches ad-place configs from the app server and loads SDK ads through DRAgent, delivering each
 * result to a listener. requestAdConfig parses the server's "dt" array into AdResult entries.
 * loadNativeAd wraps each SDK Advertisement in an AdData. showSplashAd draws the first SDK splash
 * ad into the caller's container, reports the impression and the click, and dismisses the ad on a
 * timer. The only shared state is splashCountdown: bindCountdown sets it, and every later splash
 * show starts it.
 */
package com.free.hot.ads;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.free.hot.ads.listener.AdListener;
import com.free.hot.ads.listener.AdSdkCallback;
import com.free.hot.ads.listener.NativeAdListener;
import com.free.hot.novel.newversion.net.ApiRequest;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.luomi.lm.ad.ADType;
import com.luomi.lm.ad.Advertisement;
import com.luomi.lm.ad.DRAgent;
import com.zh.base.BaseApplication;
import com.zh.base.ad.AdConfigCallback;
import com.zh.base.ad.AdData;
import com.zh.base.config.AppConfig;
import com.zh.base.util.Logger;
import com.zh.joke.util.ChapterImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's ads. The server's config tells, for each ad place (e.g. "1000" splash, "2000" shelf
 * banner), whether the app shows its own ad there or an SDK ad; SDK ads come from the Luomi SDK
 * (DRAgent). Every answer arrives on the main thread. Several names are kept for the same calls:
 * requestAdConfig = loadAdPlaces = load = requestAds, loadNativeAd = loadSdkAd = loadAd =
 * loadNative.
 */
public class AdManager {
    private static final String TAG = "AdManager";
    /** How long a splash ad stays without a tap. */
    private static final long SPLASH_MILLIS = 5000L;

    private static AdManager instance;

    /**
     * Set only by bindCountdown and never cleared here, so every splash show starts it until
     * another countdown is bound; null means no countdown.
     */
    private CountDownTimer splashCountdown;

    private AdManager() {
    }

    /**
     * Synchronized lazy creation, so all callers share one instance and its splash countdown.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Returns the same instance, reached with the application context from BaseApplication.
     */
    public static AdManager getInstance() {
        return getInstance(BaseApplication.get());
    }

    /**
     * Asks the server for the config of two ad places: GET /ad/config?ids=place,place2. The
     * listener gets their entries, the first place's first, or onAdFailed.
     */
    public void requestAdConfig(final String placeId, final String placeId2, final AdListener listener) {
        // Both ids go in one comma-separated parameter: places "1000" and "2000" give
        // ids=1000,2000.
        String url = AppConfig.url("/ad/config").addQueryParameter("ids", placeId + "," + placeId2).build().toString();
        new ApiRequest().setUrl(url).execute(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                List<AdResult> ads = new ArrayList<>();
                // A reply without "dt" still counts as a success and produces an empty list, so
                // listeners must handle getting no entries.
                JSONArray items = data.optJSONArray("dt");
                for (int i = 0; items != null && i < items.length(); i++) {
                    // Entries keep the server's order; AdResult.parse maps each item's short keys
                    // to fields.
                    ads.add(AdResult.parse(items.optJSONObject(i)));
                }
                listener.onAdLoaded(ads);
            }

            @Override
            public void onFailure() {
                // The failure is logged with both place ids before the listener hears about it.
                Logger.e(TAG, "no ad config for " + placeId + "," + placeId2);
                listener.onAdFailed();
            }
        });
    }

    public void loadAdPlaces(String placeId, String placeId2, AdListener listener) {
        requestAdConfig(placeId, placeId2, listener);
    }

    public void load(String placeId, String placeId2, AdListener listener) {
        requestAdConfig(placeId, placeId2, listener);
    }

    public void requestAds(Context context, String placeId, String placeId2, AdConfigCallback callback) {
        requestAdConfig(placeId, placeId2, callback);
    }

    /**
     * Loads SDK ads of a kind (an AdType); the listener gets them wrapped as AdData, or onAdFailed.
     */
    public void loadNativeAd(String type, Activity activity, final NativeAdListener listener) {
        // type selects the SDK's ad kind, for example ADType.NATIVE; each returned Advertisement
        // becomes one AdData, in the same order.
        DRAgent.getInstance().loadAds(type, new DRAgent.AdLoadListener() {
            @Override
            public void onAdLoaded(List<Advertisement> ads) {
                List<AdData> data = new ArrayList<>();
                for (Advertisement ad : ads) {
                    AdData item = new AdData();
                    item.setAdvertisement(ad);
                    data.add(item);
                }
                listener.onAdLoaded(data);
            }

            @Override
            public void onAdFailed(String msg) {
                // The SDK's reason is only logged; listener.onAdFailed carries no message.
                Logger.e(TAG, "no sdk ad: " + msg);
                listener.onAdFailed();
            }
        });
    }

    public void loadSdkAd(String type, Activity activity, NativeAdListener listener) {
        loadNativeAd(type, activity, listener);
    }

    public void loadAd(String type, Activity activity, NativeAdListener listener) {
        loadNativeAd(type, activity, listener);
    }

    public void loadNative(String type, Activity activity, NativeAdListener listener) {
        loadNativeAd(type, activity, listener);
    }

    /** An SDK ad of the plain native kind. */
    public void loadDefaultNativeAd(Activity activity, NativeAdListener listener) {
        loadNativeAd(ADType.NATIVE, activity, listener);
    }

    /**
     * The countdown started when the next splash ad shows (null: none).
     */
    public void bindCountdown(CountDownTimer countdown) {
        // Replaces any earlier countdown without stopping it; showSplashAd starts whichever
        // countdown is bound when an ad loads.
        splashCountdown = countdown;
    }

    /**
     * Shows an SDK splash ad over the container for SPLASH_MILLIS: onAdShown, then onAdDismissed,
     * or onAdClicked on a tap (which opens the ad's page); onAdFailed when there is none.
     */
    public void showSplashAd(final Activity activity, final ViewGroup container, final AdSdkCallback callback) {
        DRAgent.getInstance().loadAds(ADType.SPLASH, new DRAgent.AdLoadListener() {
            @Override
            public void onAdLoaded(List<Advertisement> ads) {
                // Only the first loaded ad is shown.
                final Advertisement ad = ads.get(0);
                final ImageView view = new ImageView(activity);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The image fills the container's full width and height and is cropped to keep its
                // aspect ratio.
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ChapterImageUtil.loadImage(view, ad.getImgurl());
                // The impression is reported to the SDK before the caller is told that the ad is
                // shown.
                DRAgent.getInstance().uploadShow(ad);
                callback.onAdShown();
                if (splashCountdown != null) {
                    splashCountdown.start();
                }
                // Posted on the ad view itself, so it runs on the main thread SPLASH_MILLIS after
                // the ad appears, for example 5000 ms later.
                final Runnable dismiss = new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdDismissed();
                    }
                };
                view.postDelayed(dismiss, SPLASH_MILLIS);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pending dismissal is removed first, so a tapped ad reports
                        // onAdClicked and never onAdDismissed as well; the countdown keeps
                        // running.
                        view.removeCallbacks(dismiss);
                        callback.onAdClicked();
                        // The click is reported to DRAgent only after the caller has been told
                        // about it.
                        DRAgent.getInstance().uploadShowCLick(activity, ad);
                    }
                });
            }

            @Override
            public void onAdFailed(String msg) {
                // The SDK's message is passed on unchanged.
                callback.onAdFailed(msg);
            }
        });
    }
}
