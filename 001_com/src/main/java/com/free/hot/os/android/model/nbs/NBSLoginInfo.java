/*
 * A plain pair of user name and password that NbsApi.login keeps.
 */
package com.free.hot.os.android.model.nbs;

/**
 * A saved login of the online store.
 */
public class NBSLoginInfo {
    public String userName;
    public String password;
}
