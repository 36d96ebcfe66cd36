// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the reader's commands open on the server: the read-aloud voice files (/jet/NAME.jet,
 * properties of the voices in voices.json) and the online store's web pages (sign-in, buying,
 * recharge, account, payments, book detail, purchases, the store's home, the guide) over the books
 * of books.json. The store takes no money: every page that would buy answers that nothing was
 * paid. Pages of the user's own (sign-in, account, records) need the user's token (tk).
 */
public class ReaderCmdHandlers {
    private static final String HTML = "text/html; charset=utf-8";

    private final Map<Long, JsonObject> books = new LinkedHashMap<>();
    private final Map<String, JsonObject> voices = new HashMap<>();
    /** The day each user signed in last. */
    private final Map<Long, LocalDate> signedIn = new HashMap<>();
    private Users users;

    public void register(LocalServer server) {
        users = server.users();
        for (JsonElement book : server.data().array("books.json")) {
            books.put(book.getAsJsonObject().get("bkid").getAsLong(), book.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> voice : server.data().object("voices.json").entrySet()) {
            voices.put(voice.getKey(), voice.getValue().getAsJsonObject());
        }
        server.route("/jet/*", this::voice);
        server.route("/User/Signin", this::signIn);
        server.route("/User/Account", this::account);
        server.route("/User/Recharge", request -> unpaid(request, "充值"));
        server.route("/User/PayDetails", request -> records(request, "消费明细", "暂无消费记录"));
        server.route("/User/PurchaseRecord", request -> records(request, "购买记录", "暂无购买记录"));
        server.route("/Store/Buy", request -> unpaid(request, "购买书币"));
        server.route("/Store/Home", this::home);
        server.route("/Store/Purchase/*", request -> bookPage(request, "购买章节", "订单未支付，章节没有购买。"));
        server.route("/Store/PayMode/*", request -> bookPage(request, "付费方式", "订单未支付，付费方式没有改变。"));
        server.route("/Store/Download/*", request -> bookPage(request, "下载全本", "订单未支付，不能下载全本。"));
        server.route("/BookDetail/*", this::detail);
        server.route("/Help/Guide", request -> page("使用指南", "<p>点按页面左侧翻到上一页，右侧翻到下一页，中间打开菜单。</p>"
                + "<p>在菜单里可以听书、搜索、换背景、调亮度和字号。</p>"));
    }

    /** The voice file: locale, pitch and rate as properties; 404 for a voice the server has not. */
    private Object voice(Request request) {
        String name = request.rest().replaceAll("\\.jet$", "");
        JsonObject voice = voices.get(name);
        if (voice == null) {
            return new Reply(404, "text/plain; charset=utf-8", ("no voice " + name).getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, JsonElement> field : voice.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue().getAsString()).append('\n');
        }
        return new Reply(200, "application/octet-stream", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply page(String title, String body) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3>" + body + "</body></html>";
        return new Reply(200, HTML, html.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound(String message) {
        return new Reply(404, HTML, ("<html><body>" + escape(message) + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Daily sign-in of the user of tk: the first visit of a day signs in. */
    private Object signIn(Request request) {
        Users.User user = users.byToken(request.token());
        if (user == null) {
            return page("签到", "<p>请先登录</p>");
        }
        LocalDate today = LocalDate.now();
        boolean first;
        synchronized (signedIn) {
            first = !today.equals(signedIn.put(user.id, today));
        }
        return page("签到", "<p>" + escape(user.nickName) + (first ? "，签到成功！" : "，今天已经签到过了。") + "</p>");
    }

    private Object account(Request request) {
        Users.User user = users.byToken(request.token());
        if (user == null) {
            return page("我的账户", "<p>请先登录</p>");
        }
        return page("我的账户", "<p>账户：" + escape(user.name) + "</p><p>书币余额：0</p>");
    }

    private Object records(Request request, String title, String none) {
        if (users.byToken(request.token()) == null) {
            return page(title, "<p>请先登录</p>");
        }
        return page(title, "<p>" + none + "</p>");
    }

    private Object unpaid(Request request, String title) {
        if (users.byToken(request.token()) == null) {
            return page(title, "<p>请先登录</p>");
        }
        return page(title, "<p>本书城暂不收款，订单未支付。</p>");
    }

    private JsonObject book(Request request) {
        try {
            return books.get(Long.parseLong(request.rest()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A page about the book of the path: its name, then message. */
    private Object bookPage(Request request, String title, String message) {
        JsonObject book = book(request);
        if (book == null) {
            return notFound("该书不存在");
        }
        return page(title, "<p>《" + escape(book.get("bn").getAsString()) + "》</p><p>" + escape(message) + "</p>");
    }

    private Object detail(Request request) {
        JsonObject book = book(request);
        if (book == null) {
            return notFound("该书不存在");
        }
        return page(book.get("bn").getAsString(), "<p>作者：" + escape(book.get("au").getAsString()) + "</p><p>"
                + escape(book.get("ds").getAsString()) + "</p><p>共" + book.getAsJsonArray("chapters").size()
                + "章</p>");
    }

    private Object home(Request request) {
        StringBuilder list = new StringBuilder();
        for (JsonObject book : books.values()) {
            list.append("<p><a href=\"/BookDetail/").append(book.get("bkid").getAsLong()).append("\">")
                    .append(escape(book.get("bn").getAsString())).append("</a> ")
                    .append(escape(book.get("au").getAsString())).append("</p>");
        }
        return page("书城", list.toString());
    }
}
