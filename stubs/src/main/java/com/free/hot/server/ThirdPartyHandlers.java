// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.google.gson.JsonObject;

/**
 * What the third-party sign-in SDK stand-ins ask of their own servers when app.server names this
 * one: QQ's user info (/user/get_user_info, asked by the QQ SDK stand-in
 * com.tencent.connect.UserInfo after a QQ sign-in). QQ users are not kept: any openid with a token
 * is a user, named from its id.
 */
public class ThirdPartyHandlers {
    private LocalServer server;

    public void register(LocalServer server) {
        this.server = server;
        server.route("/user/get_user_info", this::qqUserInfo);
    }

    /** access_token, oauth_consumer_key (app id), openid: {"ret":0, "msg":"", "nickname", "gender", "figureurl_qq_1"}. */
    private Object qqUserInfo(Request request) {
        String openId = request.param("openid", "");
        JsonObject reply = new JsonObject();
        if (openId.isEmpty() || request.param("access_token", "").isEmpty()) {
            reply.addProperty("ret", 100016);
            reply.addProperty("msg", "access token check failed");
            return reply;
        }
        reply.addProperty("ret", 0);
        reply.addProperty("msg", "");
        reply.addProperty("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
        reply.addProperty("gender", "男");
        reply.addProperty("figureurl_qq_1", server.url("/img/qq-" + openId + ".png"));
        return reply;
    }
}
