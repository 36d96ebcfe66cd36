package com.free.hot.novel.newversion.net;

/**
 * ResponseCallback under the name MainActivity uses.
 */
public interface ApiCallback extends ResponseCallback {
}
