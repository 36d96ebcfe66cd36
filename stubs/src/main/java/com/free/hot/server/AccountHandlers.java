// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.free.hot.server.Users.User;
import com.google.gson.JsonObject;

/**
 * Accounts and SMS codes: auto-registration, the three logins, the profile, phone binding and
 * passwords (/account/...), and the SMS service (/hotnovel/account/sms/...). The error texts are
 * the ones the app shows (em).
 */
public class AccountHandlers {
    /** The text AccountClient takes as "log in again". */
    public static final String RELOGIN = "请重新登陆！";
    public static final String NO_USER = "该账号不存在！";
    public static final String WRONG_PASSWORD = "密码错误！";
    public static final String WRONG_OLD_PASSWORD = "原密码错误！";
    public static final String EMPTY_PASSWORD = "密码不能为空！";
    public static final String WRONG_CODE = "验证码输入错误！";
    public static final String PHONE_TAKEN = "该手机号已经注册！";
    public static final String PHONE_UNKNOWN = "该手机号未注册！";
    public static final String NO_THIRD_ID = "第三方账号为空！";
    public static final String BAD_LOGIN_TYPE = "不支持的登录方式！";

    /** SMS code types (VerifyType values). */
    public static final String SMS_REGISTER = "register";
    public static final String SMS_FIND = "find";

    private LocalServer server;
    private Users users;

    public void register(LocalServer server) {
        this.server = server;
        users = server.users();
        account("/account/sign", this::sign);
        account("/account/login", this::login);
        account("/account/info", this::info);
        account("/account/update", this::update);
        account("/account/bindphone", this::bindPhone);
        account("/account/resetpassword", this::resetPassword);
        account("/account/password", this::changePassword);
        account("/hotnovel/account/sms/validate", this::validateSms);
        account("/hotnovel/account/sms/*", this::sendSms);
    }

    /** Routes path to route, one request at a time on the account store. */
    private void account(String path, LocalServer.Route route) {
        server.route(path, request -> {
            synchronized (users) {
                return route.handle(request);
            }
        });
    }

    /** Auto-registration: as a device login. */
    private Object sign(Request request) {
        return loggedIn(deviceUser(request.param("did", ""), ""));
    }

    /** lw: "dl" device (did, else the stored user name un), "ul" phone or name + pwd, "tl" third-party tid. */
    private Object login(Request request) {
        String type = request.param("lw", "");
        String name = request.param("un", "");
        if (type.equals("dl")) {
            return loggedIn(deviceUser(request.param("did", ""), name));
        }
        if (type.equals("ul")) {
            User user = users.find(u -> !name.isEmpty() && (name.equals(u.phone) || name.equals(u.name)));
            if (user == null) {
                return LocalServer.error(NO_USER);
            }
            if (user.password.isEmpty() || !user.password.equals(request.param("pwd", ""))) {
                return LocalServer.error(WRONG_PASSWORD);
            }
            return loggedIn(user);
        }
        if (type.equals("tl")) {
            String thirdId = request.param("tid", "");
            if (thirdId.isEmpty()) {
                return LocalServer.error(NO_THIRD_ID);
            }
            User user = users.find(u -> thirdId.equals(u.thirdId));
            if (user == null) {
                user = users.create();
                user.thirdId = thirdId;
            }
            return loggedIn(user);
        }
        return LocalServer.error(BAD_LOGIN_TYPE);
    }

    /**
     * The account of this device: by device id, else by the user name it was given before (only
     * an account without a password), else a new one.
     */
    private User deviceUser(String deviceId, String name) {
        User user = deviceId.isEmpty() ? null : users.find(u -> deviceId.equals(u.deviceId));
        if (user == null && !name.isEmpty()) {
            user = users.find(u -> name.equals(u.name) && u.password.isEmpty());
        }
        if (user == null) {
            user = users.create();
            user.deviceId = deviceId;
        }
        return user;
    }

    /** A new token for user: {"tk", "un"}. */
    private JsonObject loggedIn(User user) {
        JsonObject dt = new JsonObject();
        dt.addProperty("tk", users.newToken(user));
        dt.addProperty("un", user.name);
        return LocalServer.ok(dt);
    }

    private Object info(Request request) {
        User user = users.byToken(request.token());
        if (user == null) {
            return LocalServer.error(RELOGIN);
        }
        JsonObject dt = new JsonObject();
        dt.addProperty("un", user.name);
        dt.addProperty("on", user.nickName);
        dt.addProperty("mob", user.phone);
        dt.addProperty("ic", avatarUrl(user));
        dt.addProperty("sex", user.sex);
        dt.addProperty("age", user.age);
        return LocalServer.ok(dt);
    }

    /** Changes the given fields: on nick name, sex, age, sign. */
    private Object update(Request request) {
        User user = users.byToken(request.token());
        if (user == null) {
            return LocalServer.error(RELOGIN);
        }
        user.nickName = request.param("on", user.nickName);
        user.sex = request.param("sex", user.sex);
        user.age = (int) request.number("age", user.age);
        user.signature = (int) request.number("sign", user.signature);
        return LocalServer.ok(new JsonObject());
    }

    /** Binds mob to the user, with the SMS code sent to mob. */
    private Object bindPhone(Request request) {
        User user = users.byToken(request.token());
        if (user == null) {
            return LocalServer.error(RELOGIN);
        }
        String phone = request.param("mob", "");
        if (users.find(u -> u != user && phone.equals(u.phone)) != null) {
            return LocalServer.error(PHONE_TAKEN);
        }
        if (!server.smsCodes().take(phone, request.param("code"))) {
            return LocalServer.error(WRONG_CODE);
        }
        user.phone = phone;
        return LocalServer.ok(new JsonObject());
    }

    /** Sets a new password npw for the phone of stk, the token of a validated SMS code; logs in. */
    private Object resetPassword(Request request) {
        String password = request.param("npw", "");
        if (password.isEmpty()) {
            return LocalServer.error(EMPTY_PASSWORD);
        }
        String phone = server.smsCodes().takeToken(request.param("stk"));
        if (phone == null) {
            return LocalServer.error(WRONG_CODE);
        }
        User user = users.find(u -> phone.equals(u.phone));
        if (user == null) {
            return LocalServer.error(PHONE_UNKNOWN);
        }
        user.password = password;
        return loggedIn(user);
    }

    /** opw must be the password ("" for an account without one); npw replaces it; a new token. */
    private Object changePassword(Request request) {
        User user = users.byToken(request.token());
        if (user == null) {
            return LocalServer.error(RELOGIN);
        }
        if (!user.password.equals(request.param("opw", ""))) {
            return LocalServer.error(WRONG_OLD_PASSWORD);
        }
        String password = request.param("npw", "");
        if (password.isEmpty()) {
            return LocalServer.error(EMPTY_PASSWORD);
        }
        user.password = password;
        return loggedIn(user);
    }

    private static String avatarName(User user) {
        return "head" + user.id + ".png";
    }

    private String avatarUrl(User user) {
        return server.url("/img/" + avatarName(user));
    }

    /** The path of the user's avatar on this server (the image info's "ic" names). */
    static String avatarPath(User user) {
        return "/img/" + avatarName(user);
    }

    private boolean registered(String phone) {
        return users.find(u -> phone.equals(u.phone)) != null;
    }

    /** GET .../sms/PHONE?type=: 403 a register code for a registered phone, 402 a find code for an unknown one, 401 over the daily limit. */
    private Object sendSms(Request request) {
        String phone = request.rest();
        String type = request.param("type", "");
        int code;
        if (type.equals(SMS_REGISTER) && registered(phone)) {
            code = 403;
        } else if (type.equals(SMS_FIND) && !registered(phone)) {
            code = 402;
        } else {
            code = server.smsCodes().send(phone, type) == null ? 401 : 200;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    /** POST phone, code, type: 404 a wrong code; 200 with "token" standing for the code. */
    private Object validateSms(Request request) {
        String phone = request.param("phone", "");
        String type = request.param("type", "");
        JsonObject reply = new JsonObject();
        if (!server.smsCodes().matches(phone, request.param("code"))) {
            reply.addProperty("code", 404);
        } else if (type.equals(SMS_REGISTER) && registered(phone)) {
            reply.addProperty("code", 403);
        } else if (type.equals(SMS_FIND) && !registered(phone)) {
            reply.addProperty("code", 402);
        } else {
            reply.addProperty("code", 200);
            reply.addProperty("token", server.smsCodes().validate(phone));
        }
        return reply;
    }
}
