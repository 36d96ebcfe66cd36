/*
 * Builds one RankingBook per element of dt, giving each its tab name and the rows BookListParser
 * makes from that element's list.
 */
package com.free.hot.novel.newversion.model.parser;

import com.free.hot.novel.newversion.model.RankingBook;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the ranking reply ("dt": [{"name": tab name, "list": [book]}]) into its rankings, in the
 * server's order.
 */
public class RankingParser {

    public ArrayList<RankingBook> parse(JSONObject data) {
        ArrayList<RankingBook> rankings = new ArrayList<>();
        JSONArray array = data.optJSONArray("dt");
        // A missing dt gives no rankings. A missing name gives an empty string, and a missing list
        // gives a ranking with no books.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            RankingBook ranking = new RankingBook();
            ranking.name = json.optString("name");
            ranking.books = new BookListParser().parseList(json.optJSONArray("list"));
            rankings.add(ranking);
        }
        return rankings;
    }
}
