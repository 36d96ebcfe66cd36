/*
 * Parses the book-city JSON into module transfer objects in the order the server sends them.
 * parser walks the module array and builds a ViewPagerTO, NoticeTO or OperationTO for each known
 * type. parseItems fills each module's item list with parseItem, which maps one JSON object to a
 * ModuleItem. Every field is read with the opt* getters, so missing keys become defaults instead
 * of errors.
 */
package com.free.hot.novel.newversion.ui.bookcity;

import com.free.hot.novel.newversion.ui.bookcity.to.BookCityBaseTO;
import com.free.hot.novel.newversion.ui.bookcity.to.NoticeTO;
import com.free.hot.novel.newversion.ui.bookcity.to.OperationTO;
import com.free.hot.novel.newversion.ui.bookcity.to.ViewPagerTO;
import com.zh.base.module.ModuleItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the book-city reply into its modules, in order: "dt" is an array of modules, each with its
 * type "mt" (ModuleConstant.TYPE) and its items. Types without a module view are left out.
 */
public class BookCityPageParser {

    public ArrayList<BookCityBaseTO> parser(JSONObject data) {
        ArrayList<BookCityBaseTO> modules = new ArrayList<>();
        JSONArray array = data.optJSONArray("dt");
        // A reply without "dt" gives an empty module list, not an error.
        if (array == null) {
            return modules;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject module = array.optJSONObject(i);
            // A missing "mt" reads as 0. Any type not matched below is skipped without a
            // placeholder.
            switch (module.optInt("mt")) {
                case ModuleConstant.TYPE.VIEW_PAGER:
                    ViewPagerTO viewPagerTO = new ViewPagerTO();
                    parseItems(module, viewPagerTO.list);
                    modules.add(viewPagerTO);
                    break;
                case ModuleConstant.TYPE.NOTICE:
                    NoticeTO noticeTO = new NoticeTO();
                    noticeTO.notice = module.optString("notice");
                    parseItems(module, noticeTO.list);
                    modules.add(noticeTO);
                    break;
                case ModuleConstant.TYPE.OPERATION:
                    OperationTO operationTO = new OperationTO();
                    // The title is carried as the name of a new item, not as part of the item
                    // list.
                    operationTO.titleTO = new ModuleItem();
                    operationTO.titleTO.setName(module.optString("title"));
                    JSONObject more = module.optJSONObject("more");
                    // "more" is optional. Without it, footTO stays null.
                    if (more != null) {
                        operationTO.footTO = parseItem(more);
                    }
                    parseItems(module, operationTO.list);
                    modules.add(operationTO);
                    break;
            }
        }
        return modules;
    }

    private void parseItems(JSONObject module, List<ModuleItem> list) {
        JSONArray items = module.optJSONArray("list");
        // A module with no "list" keeps an empty list.
        for (int i = 0; items != null && i < items.length(); i++) {
            list.add(parseItem(items.optJSONObject(i)));
        }
    }

    /**
     * One item: the text it shows (a book's name, a notice line), its image, and where a tap on
     * it goes.
     */
    private ModuleItem parseItem(JSONObject json) {
        ModuleItem item = new ModuleItem();
        // Absent keys give defaults: 0 for ids and an empty string for text.
        item.setBookId(json.optLong("bkid"));
        item.setName(json.optString("bn"));
        item.setAuthor(json.optString("au"));
        item.setIconUrl(json.optString("ic"));
        // When "ct" is absent, the item gets CLICK.NONE, which the dispatcher opens nothing for.
        item.setJumpType(json.optInt("ct", ModuleConstant.CLICK.NONE));
        item.setJumpUrl(json.optString("url"));
        item.setTitle(json.optString("title"));
        item.setOperationId(json.optInt("oid"));
        item.setJokeId(json.optString("jid"));
        return item;
    }
}
