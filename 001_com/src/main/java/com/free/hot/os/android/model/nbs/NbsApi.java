/*
 * Builds store page addresses from ServerConfig.webHost plus a path, always adding the token from
 * TokenManager as the tk query parameter. The user id is cached in a field: it is read from
 * TokenManager while empty, or set by login to the saved login's user name. changePayMode opens
 * one of these pages in OnlineBookStoreActivity.
 */
package com.free.hot.os.android.model.nbs;

import android.app.Activity;
import android.net.Uri;

import com.free.hot.os.android.net.common.ServerConfig;
import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;
import com.free.hot.os.android.ui.main.system.SettingStore;
import com.zh.base.account.TokenManager;

/**
 * The online store as the reader uses it: the addresses of its web pages (sign-in, buying,
 * recharge, account, book detail, purchases) on the web host, each with the user's token, and
 * the user signed in to it.
 */
public class NbsApi {
    private String userId;

    public String getToken() {
        String tk = TokenManager.getInstance().getToken();
        // A missing token becomes an empty string, so URLs still get a tk parameter, just blank.
        return tk == null ? "" : tk;
    }

    public String getUserId() {
        // Only an empty cache asks TokenManager, so after login the saved user name wins.
        if (userId == null || userId.length() == 0)
            userId = TokenManager.getInstance().getUserId();
        return userId;
    }

    public String getNbsId() {
        return getUserId();
    }

    /** Signs in again with a saved login, and keeps it. */
    public void login(NBSLoginInfo info) {
        if (info == null)
            return;
        userId = info.userName;
        // The login is handed to SettingStore to be kept, and its user name becomes the user id as
        // given.
        SettingStore.getInstance().saveLoginInfo(info);
    }

    /**
     * Always true.
     */
    public boolean isNetworkAllowed() {
        return true;
    }

    /**
     * Always false.
     */
    public boolean needAsyncCover() {
        return false;
    }

    /** The store page at path, e.g. "User/Signin". */
    public String getPageUrl(Activity activity, String path) {
        // With path "User/Signin" and token abc this gives webHost + "/User/Signin?tk=abc";
        // Uri.Builder encodes the token value.
        return Uri.parse(ServerConfig.webHost + "/" + path).buildUpon()
                .appendQueryParameter("tk", getToken()).build().toString();
    }

    public String getBuyUrl(Activity activity) {
        return getPageUrl(activity, "Store/Buy");
    }

    public String getRechargeUrl(Activity activity) {
        return getPageUrl(activity, "User/Recharge");
    }

    public String getAccountDetailsUrl(Activity activity) {
        return getPageUrl(activity, "User/Account");
    }

    public String getPayDetailsUrl(Activity activity) {
        return getPageUrl(activity, "User/PayDetails");
    }

    public String getPurchaseRecordUrl(Activity activity) {
        return getPageUrl(activity, "User/PurchaseRecord");
    }

    public String getStoreHomeUrl(Activity activity) {
        return getPageUrl(activity, "Store/Home");
    }

    public String getBookDetailUrl(Activity activity, String bookId, String from) {
        // The from parameter is appended after tk, e.g. BookDetail/7?tk=abc&from=1.
        return Uri.parse(getPageUrl(activity, "BookDetail/" + bookId)).buildUpon()
                .appendQueryParameter("from", from).build().toString();
    }

    public String getBookPurchaseUrl(Activity activity, String bookId) {
        return getPageUrl(activity, "Store/Purchase/" + bookId);
    }

    /** Opens the store page that changes how the book is paid for. */
    public void changePayMode(Activity activity, long bookId) {
        OnlineBookStoreActivity.open(activity,
                getPageUrl(activity, "Store/PayMode/" + bookId), null, null, 0);
    }
}
