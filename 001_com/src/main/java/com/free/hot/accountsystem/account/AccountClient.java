/*
 * Wraps the account server's HTTP endpoints behind one lazily created instance. The constructor
 * gathers screen size, package version, device ID, Android ID and a MAC address once, and sign and
 * login pass some of these to ApiUrls when they build request URLs. Each public method builds a
 * GET request and enqueues it on the shared OkHttp client. Most methods then parse a JSON reply in
 * which st equal to 1 means success, dt carries the data and em carries the error message.
 * Successful replies write the token to TokenManager and profile fields to PrefsManager, and the
 * outcome is reported through the given callback on OkHttp's background thread.
 */
package com.free.hot.accountsystem.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.free.hot.accountsystem.callback.LoginCallback;
import com.free.hot.accountsystem.callback.PasswordResetCallback;
import com.free.hot.accountsystem.callback.SignCallback;
import com.free.hot.accountsystem.utils.FileUtils;
import com.free.hot.novel.newversion.net.HttpManager;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.zh.base.event.UserInfoEvent;
import com.zh.base.account.TokenManager;
import com.zh.base.util.Logger;
import com.zh.base.util.PrefsManager;
import com.zh.base.util.StatisticsManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账户模块接口
 */
public class AccountClient {
    /**
     * The one shared instance, created by the first getInstance call and never replaced
     * afterwards.
     */
    private static AccountClient instance;
    /**
     * Holds the application context rather than the one passed in, so the instance does not keep a
     * caller's Activity alive.
     */
    private Context appContext;
    private String versionName;
    private int versionCode;
    private String packageName;
    /**
     * Stays null if the constructor's try block throws before reaching it; sign and login put it
     * into the URL as it is.
     */
    private String deviceId;
    private String macAddress;
    private String androidId;
    /**
     * Pixel size from display metrics, read outside the try block, so it is set even when the
     * later lookups fail.
     */
    private int screenWidth;
    private int screenHeight;

    private AccountClient(Context context) {
        appContext = context.getApplicationContext();
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // All lookups share one try, so an exception at any step leaves that field and every later
        // one null or zero, and the failure is only printed. An example is a SecurityException
        // from getDeviceId when the phone permission is not granted.
        try {
            PackageManager pm = context.getPackageManager();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Flag 0 asks for no extra package details; versionName and versionCode come from the
            // app's own package.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            packageName = context.getPackageName();
            deviceId = telephonyManager.getDeviceId();
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            macAddress = readMacAddress(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取Mac地址
     *
     * @param context 上下文
     * @return Mac地址
     */
    private String readMacAddress(Context context) {
        // Reads the wlan0 sysfs address first, then eth0, then falls back to WifiManager's
        // connection info; each later step runs only if the earlier ones gave null or empty.
        String macAddress = FileUtils.readFileByPath("/sys/class/net/wlan0/address");
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = FileUtils.readFileByPath("/sys/class/net/eth0/address");
        }

        if (TextUtils.isEmpty(macAddress)) {
            macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        }

        // Trims only non-empty values, so null or an empty string comes back unchanged.
        return TextUtils.isEmpty(macAddress) ? macAddress : macAddress.trim();
    }

    /**
     * 获取AccountClient单例
     *
     * @return 实例对象
     */
    public static AccountClient getInstance(Context context) {
        // Only the first call's context is used; later calls return the same object whatever
        // context they pass.
        if (instance == null) {
            instance = new AccountClient(context);
        }

        return instance;
    }

    /**
     * 自动注册用户
     *
     * @param channel 渠道
     */
    public void sign(String channel, String tokenForWeb, final SignCallback callback) {
        // Channel and web token go to ApiUrls together with the screen size and deviceId, which
        // may be null if the constructor's lookups failed.
        HttpUrl requestUrl = ApiUrls.getSignUrl(channel, screenWidth, screenHeight, tokenForWeb, deviceId);
        Logger.d("sign url : " + requestUrl);
        Request request = new Request.Builder().url(requestUrl).build();

        // enqueue returns at once; both callbacks below run later on an OkHttp worker thread, not
        // the main thread, so callers switch threads before touching views.
        HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is recorded in StatisticsManager and reported as a bare
                // onError.
                StatisticsManager.getInstance().logError("signIn : " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and can be called only once per
                // response.
                String jsonString = response.body().string();
                // A blank body, or the literal text null, leads to no callback at all in this
                // method.
                if (!TextUtils.isEmpty(jsonString) && !jsonString.equals("null")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // optInt gives 0 when st is missing or not numeric, so such replies take
                        // the error branch.
                        int status = jsonObject.optInt("st");
                        if (status == 1) {
                            JSONObject data = jsonObject.optJSONObject("dt");
                            if (!TextUtils.isEmpty(data.optString("tk"))) {
                                // Only a non-empty tk is saved, so the token stored earlier is
                                // kept when the server leaves tk out.
                                TokenManager.getInstance().saveToken(data.optString("tk"));
                            }
                            // optString returns an empty string for a missing un, so USER_NAME can
                            // be overwritten with an empty value.
                            if (data.optString("un") != null) {
                                PrefsManager.getInstance().put("USER_NAME", data.optString("un"));
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            Logger.d("sign error : " + jsonObject.optString("em"));
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError();
                    }
                }
            }
        });
    }

    /**
     * 登陆接口
     */
    public void login(String loginType, final String thirdId, final String password, final String userName, final LoginCallback callback) {
        // Start time, used in onResponse to measure the round trip.
        final long loginTime = System.currentTimeMillis();
        // Besides what sign sends, login also puts the MAC address, third-party ID, user name and
        // password into the URL.
        HttpUrl requestUrl = ApiUrls.getLoginUrl(loginType, macAddress, thirdId, screenWidth, screenHeight, userName, password, deviceId);
        Logger.d("login url : " + requestUrl);
        Request request = new Request.Builder().url(requestUrl).build();

        HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                StatisticsManager.getInstance().logError("login : " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onError("");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonString = response.body().string();
                // Elapsed time is logged in whole seconds by integer division: a round trip of
                // 2,500 ms is logged as 2.
                StatisticsManager.getInstance().logInfo("LoginNetTime " + (System.currentTimeMillis() - loginTime) / 1000);
                Logger.d("LoginNetTime " + (System.currentTimeMillis() - loginTime) / 1000);
                Logger.d(jsonString);
                if (!TextUtils.isEmpty(jsonString) && !jsonString.equals("null")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int status = jsonObject.optInt("st");
                        if (status == 1) {
                            JSONObject data = jsonObject.optJSONObject("dt");
                            // A missing dt still counts as success here; only the token and
                            // user-name writes are skipped.
                            if (data != null) {
                                if (!TextUtils.isEmpty(data.optString("tk"))) {
                                    TokenManager.getInstance().saveToken(data.optString("tk"));
                                }
                                if (data.optString("un") != null) {
                                    PrefsManager.getInstance().put("USER_NAME", data.optString("un"));
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            Logger.d("login error : " + jsonObject.optString("em"));
                            // The exact server text 请重新登陆！ marks an expired session and is routed
                            // to onRelogin. Any other em text is passed to onError so it can be
                            // shown.
                            if (jsonObject.optString("em").equals("请重新登陆！")) {
                                if (callback != null) {
                                    callback.onRelogin();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(jsonObject.optString("em"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            // Unparseable JSON reports an empty message, the same as a network
                            // failure.
                            callback.onError("");
                        }
                    }
                } else {
                    // A blank body, or the literal text null, gets a user-facing text meaning
                    // "network error, please retry later".
                    callback.onError("网络错误，请稍后重试！");
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(final LoginCallback callback) {
        HttpUrl requestUrl = ApiUrls.getUserInfoUrl();
        Logger.d("user info url : " + requestUrl);
        Request request = new Request.Builder().url(requestUrl).build();

        HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                StatisticsManager.getInstance().logError("getUserInfo : " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onError("");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body read is wrapped here because this onResponse declares no IOException.
                // If the read fails, jsonString stays null and the blank-body branch below reports
                // onError with an empty message.
                String jsonString = null;
                try {
                    jsonString = response.body().string();
                    Logger.d(jsonString);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(jsonString) && !jsonString.equals("null")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int status = jsonObject.optInt("st");
                        if (status == 1) {
                            JSONObject dt = jsonObject.optJSONObject("dt");
                            // A success status without dt is reported as an error, not a success.
                            if (dt == null) {
                                if (callback != null) {
                                    callback.onError("");
                                }
                            } else {
                                // Each profile field is copied into PrefsManager under a fixed
                                // key. optString returns an empty string for a missing key, so a
                                // missing field is stored as empty text.
                                String userName = dt.optString("un");
                                if (userName != null) {
                                    PrefsManager.getInstance().put("USER_NAME", userName);
                                }
                                String nickName = dt.optString("on");
                                if (nickName != null) {
                                    PrefsManager.getInstance().put("NICK_NAME", nickName);
                                }
                                String phone = dt.optString("mob");
                                if (phone != null) {
                                    PrefsManager.getInstance().put("PHONE_NUMBER", phone);
                                }
                                String img = dt.optString("ic");
                                if (img != null) {
                                    PrefsManager.getInstance().put("USER_IMG_URL", img);
                                }
                                String sex = dt.optString("sex");
                                if (sex != null) {
                                    PrefsManager.getInstance().put("USER_SEX", sex);
                                }
                                // optInt gives 0 for a missing or non-numeric age, and that 0 is
                                // stored.
                                int age = dt.optInt("age");
                                PrefsManager.getInstance().put("USER_AGE", age);
                                // Posted only after every preference is written, so subscribers
                                // read the new values; the post happens on this OkHttp thread.
                                EventBus.getDefault().post(new UserInfoEvent());
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        } else {
                            if (callback != null) {
                                // Same session-expiry text check as in login, so an expired
                                // session goes to onRelogin.
                                if (jsonObject.optString("em").equals("请重新登陆！")) {
                                    callback.onRelogin();
                                } else {
                                    callback.onError(jsonObject.optString("em"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onError("");
                        }
                        e.printStackTrace();
                    }
                } else if (callback != null) {
                    callback.onError("");
                }
            }
        });
    }

    /**
     * 绑定手机号
     *
     * @param phoneNumber 手机号
     * @param code        验证码
     */
    public void bindPhone(final String phoneNumber, String code, final LoginCallback callback) {
        // The number is stored locally only after the server accepts it, and the stored value is
        // the caller's own, not one taken from the reply.
        HttpUrl requestUrl = ApiUrls.getBindPhoneUrl(phoneNumber, code);
        Logger.d("bind phone number url : " + requestUrl);
        Request request = new Request.Builder().url(requestUrl).build();

        HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                StatisticsManager.getInstance().logError("bindPhone : " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onError("");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String jsonString = null;
                try {
                    jsonString = response.body().string();
                    Logger.d(jsonString);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(jsonString) && !jsonString.equals("null")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int status = jsonObject.optInt("st");
                        if (status == 1) {
                            // Success writes the number, then leaves the try and reaches the
                            // onSuccess call below.
                            PrefsManager.getInstance().put("PHONE_NUMBER", phoneNumber);
                        } else if (jsonObject.optInt("st") == 0) {
                            // After onRelogin the method returns, so onSuccess is not also called
                            // for an expired session.
                            if (jsonObject.optString("em").equals("请重新登陆！")) {
                                if (callback != null) {
                                    callback.onRelogin();
                                    return;
                                }
                            } else {
                                callback.onError(jsonObject.optString("em"));
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError("");
                        }
                        return;
                    }
                    // Reached when status is 1, after the number is stored; the error branches
                    // above return before this point.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onError("");
                }
            }
        });
    }

    /**
     * 更改用户信息
     */
    public void changeUserInfo(String nickName, String gender, String age, int signature, final LoginCallback callback) {
        // Arguments go to ApiUrls unchanged; updateProfile passes 0 as signature.
        HttpUrl requestUrl = ApiUrls.getChangeUserInfoUrl(nickName, gender, age, signature);
        Logger.d("change user info url : " + requestUrl);
        Request request = new Request.Builder().url(requestUrl).build();

        HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                StatisticsManager.getInstance().logError("changeUserInfo : " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onError("");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String jsonString = response.body().string();
                    Logger.d(jsonString);
                    // Parsing comes before the blank check, so an empty body throws JSONException
                    // and is reported as onError with an empty message.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (!TextUtils.isEmpty(jsonString) && !jsonString.equals("null")) {
                        // Nothing local changes on success. The cached profile keys keep their old
                        // values until getUserInfo rewrites them.
                        if (jsonObject.optInt("st") == 1) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (jsonObject.optString("em").equals("请重新登陆！")) {
                                if (callback != null) {
                                    callback.onRelogin();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(jsonObject.optString("em"));
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onError("");
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError("");
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /** The profile screen's update: the avatar is uploaded on its own, so avatarUrl is not sent. */
    public void updateProfile(String avatarUrl, String nickName, String sex, int age, LoginCallback callback) {
        // Hands off to changeUserInfo with age turned into text and signature fixed at 0: an age
        // of 18 is sent as "18".
        changeUserInfo(nickName, sex, String.valueOf(age), 0, callback);
    }

    /**
     * 找回密码，通过手机号
     *
     * @param smsToken 验证短信验证码后得到的token
     * @param password 新密码
     */
    public void findPassword(String smsToken, String password, final PasswordResetCallback callback) {
        // On success the reply is handled like a login: a returned token and the user name are
        // stored.
        HttpUrl requestUrl = ApiUrls.getFindPasswordUrl(smsToken, password);
        Logger.d("find password url : " + requestUrl);
        Request request = new Request.Builder().url(requestUrl).build();

        HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                StatisticsManager.getInstance().logError("findPassword : " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String jsonString = response.body().string();
                    Logger.d(jsonString);
                    if (!TextUtils.isEmpty(jsonString) && !jsonString.equals("null")) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int status = jsonObject.optInt("st");
                        if (status == 1) {
                            JSONObject data = jsonObject.optJSONObject("dt");
                            if (!TextUtils.isEmpty(data.optString("tk"))) {
                                TokenManager.getInstance().saveToken(data.optString("tk"));
                            }
                            // Unlike sign and login, USER_NAME is written without any check, so it
                            // becomes empty text when un is absent.
                            PrefsManager.getInstance().put("USER_NAME", data.optString("un"));
                            if (callback != null) {
                                // The callback receives the Response object itself rather than
                                // parsed fields.
                                callback.onSuccess(response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    } else {
                        // A blank body, or the literal text null, is reported as an error.
                        callback.onError();
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onError();
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更改密码
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public void changePassword(String oldPassword, final String newPassword, final LoginCallback callback) {
        HttpUrl requestUrl = ApiUrls.getChangePasswordUrl(oldPassword, newPassword);
        // 查询参数中含有密码，不写入日志
        Logger.d("change password url : " + requestUrl.newBuilder().query(null).build());
        // Only the logged copy has its query removed; the request itself still uses the full URL.
        Request request = new Request.Builder().url(requestUrl).build();

        HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                StatisticsManager.getInstance().logError("changePassword : " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onError("");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String jsonString = null;
                try {
                    jsonString = response.body().string();
                    Logger.d(jsonString);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(jsonString) && !jsonString.equals("null")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int status = jsonObject.optInt("st");
                        if (status == 1) {
                            // The new password is kept in preferences under PASSWORD only after
                            // the server confirms the change.
                            PrefsManager.getInstance().put("PASSWORD", newPassword);
                            JSONObject data = jsonObject.optJSONObject("dt");
                            // A non-empty tk in the reply replaces the stored token; an empty or
                            // missing one leaves it as it was.
                            if (!TextUtils.isEmpty(data.optString("tk"))) {
                                TokenManager.getInstance().saveToken(data.optString("tk"));
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (jsonObject.optString("em").equals("请重新登陆！")) {
                                if (callback != null) {
                                    callback.onRelogin();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(jsonObject.optString("em"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        callback.onError("");
                        e.printStackTrace();
                    }
                } else if (callback != null) {
                    callback.onError("");
                }
            }
        });
    }

    /**
     * 获取头像
     *
     * @param callback 密码重置回调
     */
    public void getHeadPortrait(final PasswordResetCallback callback) {
        // No JSON is parsed for this endpoint; PasswordResetCallback only carries the raw response
        // or the failure.
        HttpUrl requestUrl = ApiUrls.getHeadPortraitUrl();
        Logger.d("get head portrait url : " + requestUrl);
        Request request = new Request.Builder().url(requestUrl).build();

        HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                StatisticsManager.getInstance().logError("getHeadPortrait : " + e.getLocalizedMessage());
                Logger.d("get head portrait failure");
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // OkHttp calls onResponse for any HTTP status, including 4xx and 5xx, so every
                // reply reaches onSuccess with its body unread. The callback has to check the
                // status and read and close the body.
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }
}
