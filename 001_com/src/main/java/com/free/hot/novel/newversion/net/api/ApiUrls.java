/*
 * Each method starts from AppConfig.url with a path, adds query parameters and builds. Methods
 * returning String give the finished URL text for ApiRequest, and those returning HttpUrl give the
 * parsed URL to their caller. Numbers are sent as decimal text, and token() is read again on every
 * call.
 */
package com.free.hot.novel.newversion.net.api;

import com.zh.base.account.TokenManager;
import com.zh.base.config.AppConfig;
import com.zh.base.util.AppUtils;

import okhttp3.HttpUrl;

/**
 * The URLs of the app's server (AppConfig) for the book city, book lists, themes, ranking and the
 * account. Requests made for the logged-in user carry its token as "tk".
 */
public class ApiUrls {

    /**
     * Read when the URL is built, so a URL built before a login or token change keeps the old
     * token.
     */
    private static String token() {
        return TokenManager.getInstance().getToken();
    }

    public static String getBookCityUrl() {
        return AppConfig.url("/bookcity").build().toString();
    }

    public static String getBookCityNewUrl() {
        return AppConfig.url("/bookcity/new").build().toString();
    }

    /** The search hint: the hot searches. */
    public static String getHotSearch() {
        return AppConfig.url("/search/hot").build().toString();
    }

    /**
     * Example: getBookListUrl("x", 2, 20, 1) adds title=x&page=2&size=20&sort=1 to the /book/list
     * path. The builder percent-encodes the title, so a title with spaces or Chinese characters
     * still forms a valid URL.
     */
    public static String getBookListUrl(String title, int currentPage, int pageSize, int sortType) {
        return AppConfig.url("/book/list")
                .addQueryParameter("title", title)
                .addQueryParameter("page", String.valueOf(currentPage))
                .addQueryParameter("size", String.valueOf(pageSize))
                .addQueryParameter("sort", String.valueOf(sortType))
                .build().toString();
    }

    /** One book's name, author, cover and summary. */
    public static String getBookDetailUrl(long bookId) {
        // The long id goes out as decimal text, e.g. 123 as bid=123.
        return AppConfig.url("/book/detail").addQueryParameter("bid", String.valueOf(bookId)).build().toString();
    }

    /** POST, JSON body. */
    public static String getCommentUrl() {
        return AppConfig.url("/book/comment").build().toString();
    }

    /** A book's comments, newest first. */
    public static String getCommentListUrl(String bookId) {
        // Takes the id as a String, unlike getBookDetailUrl, and sends it unchanged.
        return AppConfig.url("/book/comment/list").addQueryParameter("bid", bookId).build().toString();
    }

    public static String getSubscribeThemeUrl(String topicId) {
        // Subscribed and collected themes share the id and tk parameters and differ only in path.
        return AppConfig.url("/theme/subscribed")
                .addQueryParameter("id", topicId)
                .addQueryParameter("tk", token())
                .build().toString();
    }

    public static String getCollectThemeUrl(String topicId) {
        return AppConfig.url("/theme/collected")
                .addQueryParameter("id", topicId)
                .addQueryParameter("tk", token())
                .build().toString();
    }

    public static String rankingUrl() {
        return AppConfig.url("/ranking").build().toString();
    }

    /** The books recommended after the book lastBookId, count of them (the end-of-book page). */
    public static String pageUrl(long lastBookId, int count) {
        // Example: pageUrl(42, 6) asks /book/recommend with bid=42&cnt=6.
        return AppConfig.url("/book/recommend")
                .addQueryParameter("bid", String.valueOf(lastBookId))
                .addQueryParameter("cnt", String.valueOf(count))
                .build().toString();
    }

    /** The chapter info of the shelf's books; ids are book ids each followed by ";". */
    public static String getChapterInfoUrl(String ids) {
        // Example: books 12 and 34 give ids=12;34;, including the trailing separator.
        return AppConfig.url("/book/chapterinfo").addQueryParameter("ids", ids).build().toString();
    }

    /** The user's shelf as stored on the server. */
    public static String getShelfUrl() {
        // Only tk identifies the shelf; the URL carries no other parameter.
        return AppConfig.url("/shelf/list").addQueryParameter("tk", token()).build().toString();
    }

    /** POST, JSON body: shelf records to store. */
    public static String getShelfSaveUrl() {
        // Unlike getShelfUrl, the URL carries no token here.
        return AppConfig.url("/shelf/save").build().toString();
    }

    /** POST, JSON body: book ids to take off the shelf. */
    public static String getShelfDeleteUrl() {
        return AppConfig.url("/shelf/delete").build().toString();
    }

    /** The books a new user's shelf starts with. */
    public static String getBuildInBooksUrl() {
        return AppConfig.url("/book/buildin").build().toString();
    }

    /** The newest app version, if newer than this one. */
    public static String getUpgradeUrl() {
        // The version code is read from AppUtils at each call, e.g. vsn=37 for version code 37.
        return AppConfig.url("/app/upgrade")
                .addQueryParameter("vsn", String.valueOf(AppUtils.getVersionCode()))
                .build().toString();
    }

    /** Auto-registration of this device. */
    public static HttpUrl getSignUrl(String channel, int screenWidth, int screenHeight, String tokenForWeb, String deviceId) {
        // Returns HttpUrl, not String. The channel, screen size, web token and device id go in the
        // query.
        return AppConfig.url("/account/sign")
                .addQueryParameter("ch", channel)
                .addQueryParameter("sw", String.valueOf(screenWidth))
                .addQueryParameter("sh", String.valueOf(screenHeight))
                .addQueryParameter("wtk", tokenForWeb)
                .addQueryParameter("did", deviceId)
                .build();
    }

    /**
     * Login. The parameters are named for what AccountClient.login's callers pass in its slots:
     * the login type ("dl" device, "ul" account, "tl" third party), the third-party user id, the
     * password and the user name.
     */
    public static HttpUrl getLoginUrl(String loginType, String mac, String thirdId, int screenWidth, int screenHeight, String userName, String password, String deviceId) {
        // Every argument becomes one query parameter under a short name, from lw through did.
        // Screen size goes out as decimal text.
        return AppConfig.url("/account/login")
                .addQueryParameter("lw", loginType)
                .addQueryParameter("mac", mac)
                .addQueryParameter("tid", thirdId)
                .addQueryParameter("sw", String.valueOf(screenWidth))
                .addQueryParameter("sh", String.valueOf(screenHeight))
                .addQueryParameter("un", userName)
                .addQueryParameter("pwd", password)
                .addQueryParameter("did", deviceId)
                .build();
    }

    public static HttpUrl getUserInfoUrl() {
        // Only the token selects the user whose info is returned.
        return AppConfig.url("/account/info").addQueryParameter("tk", token()).build();
    }

    public static HttpUrl getBindPhoneUrl(String phone, String code) {
        // Sends the phone and code as mob and code, together with the current token.
        return AppConfig.url("/account/bindphone")
                .addQueryParameter("tk", token())
                .addQueryParameter("mob", phone)
                .addQueryParameter("code", code)
                .build();
    }

    public static HttpUrl getChangeUserInfoUrl(String nickName, String gender, String age, int signature) {
        // signature is an int and goes out as its decimal text, while gender and age are passed as
        // given.
        return AppConfig.url("/account/update")
                .addQueryParameter("tk", token())
                .addQueryParameter("on", nickName)
                .addQueryParameter("sex", gender)
                .addQueryParameter("age", age)
                .addQueryParameter("sign", String.valueOf(signature))
                .build();
    }

    /** A new password for the phone of smsToken (the token of a validated SMS code, pref SMS_TOKEN). */
    public static HttpUrl getFindPasswordUrl(String smsToken, String password) {
        // Has no tk parameter: stk and npw are the whole query.
        return AppConfig.url("/account/resetpassword")
                .addQueryParameter("stk", smsToken)
                .addQueryParameter("npw", password)
                .build();
    }

    public static HttpUrl getChangePasswordUrl(String oldPassword, String newPassword) {
        // Sends the old and new passwords together with the current token.
        return AppConfig.url("/account/password")
                .addQueryParameter("tk", token())
                .addQueryParameter("opw", oldPassword)
                .addQueryParameter("npw", newPassword)
                .build();
    }

    /** The user's avatar. */
    public static HttpUrl getHeadPortraitUrl() {
        return AppConfig.url("/account/head").addQueryParameter("tk", token()).build();
    }

    /** POST form: a new avatar for the user ("img", the image in Base64). */
    public static HttpUrl getUploadHeadUrl() {
        // Only the token is in the URL; the image goes in the form body.
        return AppConfig.url("/account/head/upload").addQueryParameter("tk", token()).build();
    }

    /** POST form: the user's feedback ("content", "from", "bid", "idx"). */
    public static HttpUrl getFeedbackUrl() {
        // The URL carries only the token; the feedback fields go in the form body.
        return AppConfig.url("/feedback").addQueryParameter("tk", token()).build();
    }
}
