/*
 * Forwards getHotSearch unchanged, adding no state or parameters.
 */
package com.free.hot.novel.newversion.network.api;

import com.free.hot.novel.newversion.net.api.ApiUrls;

/**
 * ApiUrls under the name MainActivity uses.
 */
public class ApiUrl {

    public static String getHotSearch() {
        return ApiUrls.getHotSearch();
    }
}
