/*
 * Starts third-party sign-in through WeChat, Weibo and QQ from a screen, and for Weibo turns the
 * granted token into an account login. WeChat gets an authorization request sent to the installed
 * app and the method returns; the reply is not handled here. Weibo builds an SsoHandler, which
 * getSsoHandler exposes to the hosting screen. WeiboAuthListener then saves the token, records
 * login type and third-party id in preferences, logs in through AccountClient, and replaces the
 * screen with MainActivity. QQ uses a listener from getQqListener, which applies the returned
 * openid and access token to the Tencent instance and then fetches the user profile.
 */
package com.free.hot.accountsystem.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.widget.Toast;

import com.free.hot.accountsystem.callback.LoginCallback;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.account.LoginType;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.activity.MainActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zh.base.util.Logger;
import com.zh.base.util.PrefsManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginManager {
    /**
     * This is the screen that asked for the manager. The Weibo path casts it to Activity, so it
     * must be one there.
     */
    private Context context;
    private static ThirdLoginManager instance;
    private static IWXAPI wxApi;
    private Oauth2AccessToken accessToken;
    private SsoHandler ssoHandler;
    private Tencent tencent;
    private UserInfo userInfo;

    private ThirdLoginManager(Context context) {
        this.context = context;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    /** The manager of the screen that asks: a new screen gets a new one, not the finished one's. */
    public static ThirdLoginManager getInstance(Context context) {
        // The check compares identity, so repeat calls from the same screen reuse its manager and
        // keep its ssoHandler and tokens.
        if (instance == null || instance.context != context)
            instance = new ThirdLoginManager(context);
        return instance;
    }

    public void loginWechat() {
        // Without the app installed, only a toast is shown and no request is sent.
        if (!isWechatInstalled(context)) {
            Toast.makeText(context, R.string.login_no_wechat, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.login_start_wechat, Toast.LENGTH_SHORT).show();
            // wxApi is static, so each WeChat login replaces the one used by any earlier manager.
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            wxApi.sendReq(req);
        }

    }

    public void loginWeibo() {
        // The SDK is installed with the app key and scopes on every Weibo login, before any
        // SsoHandler is made.
        WbSdk.install(context.getApplicationContext(), new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        Log.e("ThirdLoginManager", context.toString());
        // The handler is made once per manager and reused for repeated taps, so getSsoHandler
        // returns the same object that started authorization.
        if (ssoHandler == null)
            ssoHandler = new SsoHandler((Activity) context);
        ssoHandler.authorize(new WeiboAuthListener());
        // This reads a token saved by an earlier login; the token from this authorization arrives
        // later in WeiboAuthListener.onSuccess.
        accessToken = AccessTokenKeeper.readAccessToken(context);
    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    public static boolean isWechatInstalled(Context context) {
        boolean isInstalled = false;
        // Scans every installed package for the WeChat package name. A null or empty list leaves
        // the result false.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return isInstalled;
    }

    private class WeiboAuthListener implements WbAuthListener {

        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    accessToken = token;
                    // Only a valid session is written to storage, but the login below runs either
                    // way using the token's uid.
                    if (accessToken.isSessionValid()) {
                        logWeiboToken(false);
                        AccessTokenKeeper.writeAccessToken(context, accessToken);
                    }
                    // Login type "tl" and THIRD_ID are saved before the server login, so they
                    // remain even if that login fails.
                    PrefsManager.getInstance().putString("LOGIN_TYPE", "tl");
                    PrefsManager.getInstance().putString("THIRD_ID", token.getUid());
                    // The third-party login passes the Weibo uid as the identifier, an empty
                    // second argument, and the stored USER_NAME, which defaults to "".
                    AccountClient.getInstance(context).login(LoginType.LOGIN_THIRD.getValue(), token.getUid(), "", PrefsManager.getInstance().getString("USER_NAME", ""), new LoginCallback() {
                        @Override
                        public void onSuccess() {
                            Log.e("ThirdLoginManager", "weibo auth result");
                            // MainActivity replaces the login screen; finish keeps Back from
                            // returning to it.
                            context.startActivity(new Intent(context, MainActivity.class));
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onError(final String message) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty message gets a generic retry text; any other
                                    // message is shown as it is.
                                    if (message.equals("")) {
                                        Toast.makeText(context, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onRelogin() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            });
        }

        @Override
        public void cancel() {
            Log.e("ThirdLoginManager", "weibo auth cancel");
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            Log.e("ThirdLoginManager", "weibo auth failure : " + wbConnectErrorMessage.getErrorMessage() + wbConnectErrorMessage.getErrorCode() + wbConnectErrorMessage.toString());
        }
    }

    private void logWeiboToken(boolean isCurrent) {
        // The token value itself is not written to the log
        Logger.log("weibo token received");
    }

    public QqLoginListener getQqListener() {
        // Returns a new listener whenever qqListener is null. The constructor is private, so this
        // method is the only way for outside code to get one.
        return qqListener == null ? new QqLoginListener() : qqListener;
    }

    private QqLoginListener qqListener;

    public class QqLoginListener implements IUiListener {

        private QqLoginListener() {
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
            // The response carries the access token, so only its arrival is logged
            Log.e("ThirdLoginManager", "response received");
            // The QQ result is cast to JSONObject. getString throws if openid, access_token or
            // expires_in is missing, and that skips the profile fetch entirely.
            JSONObject json = (JSONObject) response;
            try {
                String openID = json.getString("openid");
                String accessToken = json.getString("access_token");
                String expires = json.getString("expires_in");
                // Open id and token are set on the Tencent instance before getQQToken, because the
                // UserInfo request below is authorized with that token.
                tencent.setOpenId(openID);
                tencent.setAccessToken(accessToken, expires);
                QQToken token = tencent.getQQToken();
                userInfo = new UserInfo(context, token);
                // The profile result is only logged and is never passed to AccountClient.
                userInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Log.e("ThirdLoginManager", "登录成功" + o.toString());

                    }

                    @Override
                    public void onError(UiError uiError) {
                        Log.e("ThirdLoginManager", "登录失败" + uiError.toString());

                    }

                    @Override
                    public void onCancel() {
                        Log.e("ThirdLoginManager", "登录取消");

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
        }
    }


}
