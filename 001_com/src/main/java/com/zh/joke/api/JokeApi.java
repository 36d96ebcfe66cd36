/*
 * Loads a page of the joke list for the list page by handing its arguments and callback unchanged
 * to JokeFeedApi.getJokeListItems.
 */
package com.zh.joke.api;

import com.zh.joke.module.JokeItem;
import com.zh.joke.network.JokeFeedApi;
import com.zh.joke.network.ResultCallback;

import java.util.List;

/**
 * The joke list under the list page's names: loadJokes is JokeFeedApi.getJokeListItems.
 */
public class JokeApi {

    public interface JokeCallback extends ResultCallback<List<JokeItem>> {
    }

    @SuppressWarnings("unchecked")
    public static void loadJokes(int type, int operationId, long sortIndex, int num, JokeCallback callback) {
        // The raw cast drops the List<JokeItem> type argument, so this call compiles as an
        // unchecked conversion.
        JokeFeedApi.getJokeListItems(type, operationId, sortIndex, num, (ResultCallback) callback);
    }
}
