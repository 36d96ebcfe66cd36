// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The server's accounts, in memory. Each user has one valid token at a time: a new login replaces
 * it. Areas that keep per-user state key it by {@link User#id}; compound changes lock this store.
 */
public class Users {
    /** One account. name is the user name the server gives out ("书友" + id). */
    public static class User {
        public final long id;
        public final String name;
        /** "" while the account has none (device and third-party accounts). */
        public String password = "";
        public String phone = "";
        public String nickName;
        public String sex = "";
        public int age;
        public int signature;
        public String deviceId = "";
        public String thirdId = "";
        String token;

        User(long id) {
            this.id = id;
            name = "书友" + id;
            nickName = name;
        }
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, User> byToken = new HashMap<>();
    private long nextId = 10001;

    public synchronized User create() {
        User user = new User(nextId++);
        users.add(user);
        return user;
    }

    /** The user the token was given to, or null (unknown, replaced or empty token). */
    public synchronized User byToken(String token) {
        return byToken.get(token);
    }

    /** The first user that passes test, or null. */
    public synchronized User find(Predicate<User> test) {
        for (User user : users) {
            if (test.test(user)) {
                return user;
            }
        }
        return null;
    }

    /** Gives the user a new token; the one before stops working. */
    public synchronized String newToken(User user) {
        byToken.remove(user.token);
        user.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(user.token, user);
        return user.token;
    }
}
