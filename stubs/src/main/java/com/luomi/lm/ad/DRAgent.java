// Stand-in for the Luomi ad SDK's DRAgent (com.luomi.lm.ad, which no registry serves). Its ads come
// from the app's server: GET <server>/ad/sdk?type=<ADType> answering {"st":1,"dt":[ad...]}; shows
// and clicks are reported with GET <server>/ad/report?ev=show|click&id=<ad id>. <server> is the
// Java system property app.server when set, else the app's production host.
package com.luomi.lm.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point: loads ads of a kind, and reports what was shown and clicked. A click also
 * opens the ad's page.
 */
public class DRAgent {
    private static final String TAG = "DRAgent";
    private static final String DEFAULT_SERVER = "http://api.example:8020";

    private static DRAgent instance;

    /**
     * The answer to loadAds, on the main thread.
     */
    public interface AdLoadListener {
        /** At least one ad. */
        void onAdLoaded(List<Advertisement> ads);

        /** No ad of that kind, or no answer. */
        void onAdFailed(String msg);
    }

    public static synchronized DRAgent getInstance() {
        if (instance == null) {
            instance = new DRAgent();
        }
        return instance;
    }

    private static String server() {
        return System.getProperty("app.server", DEFAULT_SERVER);
    }

    /**
     * Loads the ads of a kind (an ADType name).
     */
    public void loadAds(String type, final AdLoadListener listener) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("type", type);
        HttpRequest.get(server() + "/ad/sdk", params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String response) {
                List<Advertisement> ads = new ArrayList<>();
                try {
                    JSONObject root = new JSONObject(response);
                    JSONArray items = root.optInt("st") == 1 ? root.optJSONArray("dt") : null;
                    for (int i = 0; items != null && i < items.length(); i++) {
                        ads.add(Advertisement.parse(items.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "bad reply: " + e);
                }
                if (ads.isEmpty()) {
                    listener.onAdFailed("no ad");
                } else {
                    listener.onAdLoaded(ads);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                listener.onAdFailed(errorCode + " " + msg);
            }
        });
    }

    /**
     * Reports that the ad was shown.
     */
    public void uploadShow(Advertisement ad) {
        report("show", ad);
    }

    /**
     * Reports a click on the ad and opens its page.
     */
    public void uploadShowCLick(Context context, Advertisement ad) {
        report("click", ad);
        if (!TextUtils.isEmpty(ad.link)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void report(final String event, final Advertisement ad) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("ev", event);
        params.addFormDataPart("id", ad.id);
        HttpRequest.get(server() + "/ad/report", params, new BaseHttpRequestCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                Log.w(TAG, event + " report of ad " + ad.id + " failed: " + errorCode + " " + msg);
            }
        });
    }
}
