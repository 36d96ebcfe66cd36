// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's newest release: /app/upgrade gives it when it is newer than the asking app's version
 * code "vsn" (else dt null), /app/package/novel-&lt;versionName&gt;.apk its package. The release is
 * update.json, its package the file update.apk beside it; {@link #setNewest} publishes another
 * version of it (through {@link LocalServer#updates()}).
 */
public class UpdateHandlers {
    private static final String APK = "application/vnd.android.package-archive";

    private JsonObject newest;
    private byte[] apk;
    private LocalServer server;

    public void register(LocalServer server) {
        this.server = server;
        newest = server.data().object("update.json");
        apk = read("/server/update.apk");
        server.route("/app/upgrade", this::upgrade);
        server.route("/app/package/*", this::download);
    }

    /** Makes versionCode/versionName the newest release (same notes and package). */
    public synchronized void setNewest(int versionCode, String versionName) {
        newest.addProperty("versionCode", versionCode);
        newest.addProperty("versionName", versionName);
    }

    private synchronized Object upgrade(Request request) {
        if (newest.get("versionCode").getAsInt() <= request.number("vsn", 0)) {
            return LocalServer.ok(null);
        }
        JsonObject dt = newest.deepCopy();
        dt.addProperty("size", size(apk.length));
        dt.addProperty("downloadUrl", server.url("/app/package/" + packageName()));
        return LocalServer.ok(dt);
    }

    private synchronized Object download(Request request) {
        if (!request.rest().equals(packageName())) {
            return new Reply(404, Reply.JSON, LocalServer.gson().toJson(LocalServer.error("no such package")).getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, APK, apk);
    }

    private String packageName() {
        return "novel-" + newest.get("versionName").getAsString() + ".apk";
    }

    /** "17B", "3.5KB", "4.2MB". */
    private static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format("%.1fKB", bytes / 1024.0);
        }
        return String.format("%.1fMB", bytes / 1024.0 / 1024.0);
    }

    private static byte[] read(String resource) {
        try (InputStream in = UpdateHandlers.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
