/*
 * Lists reading history stored in the local LitePal database, newest first and capped at 500
 * entries, with an empty-state layout when nothing remains. refreshList is the one path that
 * rebuilds the shared historyList in place and notifies the adapter. It runs at setup, on every
 * resume, after clearing all entries and after deleting one entry. The adapter reports delete taps
 * back through onItemDelete, which asks for confirmation and then removes the record by id or by
 * name, depending on the type the adapter passes.
 */
package com.free.hot.novel.newversion.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.adapter.HistoryAdapter;
import com.free.hot.novel.newversion.ui.SimpleDividerItemDecoration;
import com.zh.base.dialog.ConfirmDialog;
import com.zh.base.dialog.DeleteDialog;
import com.zh.base.dialog.DialogEvents;
import com.zh.base.dialog.DialogFactory;
import com.zh.base.util.listener.ClickListener;
import com.zh.base.manager.ReadHistoryData;
import com.zh.base.manager.ReadHistoryManager;
import com.zh.base.module.ModuleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ReadHistoryActivity extends BaseActivity implements HistoryAdapter.OnDeleteListener {

    private Context context;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private List<ModuleItem> historyList;
    private RelativeLayout emptyLayout;
    /**
     * Nothing in this class sets this to true, so every onResume rebuilds the list, including the
     * first resume right after onCreate has already loaded it.
     */
    private boolean dataReady = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_reading_history);
        initData();
        initViews();
        setupRecyclerView();
    }

    private void initData() {
        context = this;
        historyList = new ArrayList<>();
        // The adapter receives the same list object that refreshList clears and refills, so the
        // list has to be changed in place and never reassigned for the adapter to see new data.
        adapter = new HistoryAdapter(context, historyList);
        adapter.setOnDeleteListener(this);
    }

    private void initViews() {
        findViewById(R.id.quit_rl).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });

        findViewById(R.id.clear_all_tv).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showClearDialog();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyLayout = (RelativeLayout) findViewById(R.id.no_history_rl);
    }

    private void setupRecyclerView() {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.message_deliver);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(context, drawable, 5));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        refreshList();
    }

    private void showClearDialog() {
        // The factory's result is cast to ConfirmDialog; the cast fails at runtime if the factory
        // returns another dialog type for this argument.
        final ConfirmDialog confirmDialog = (ConfirmDialog) DialogFactory.create(9);
        confirmDialog.setContext(context);
        confirmDialog.getEvents().setListener(new DialogEvents.Listener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // Clears every record and then reloads, which ends with the empty layout shown.
                ReadHistoryManager.clearAll();
                refreshList();
            }
        });
        confirmDialog.show();
    }

    private void refreshList() {
        historyList.clear();
        // Every stored row is converted to a ModuleItem before sorting, so the cap below applies
        // to the sorted items and not to database order.
        List<ReadHistoryData> tempDatas = DataSupport.findAll(ReadHistoryData.class);
        for (int i = 0; i < tempDatas.size(); i++) {
            ModuleItem item = ReadHistoryManager.toModuleItem(tempDatas.get(i));
            historyList.add(item);
        }
        // 按更新时间倒序
        Collections.sort(historyList, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                ModuleItem first = (ModuleItem) o;
                ModuleItem second = (ModuleItem) o1;
                return compareModules(first, second);
            }

            public int compareModules(ModuleItem first, ModuleItem second) {
                // Returns 1 when the first item is older, which sorts in descending order: items
                // with times 100 and 200 end up with the 200 one first. Equal times compare as 0.
                return first.getUpdateTime() < second.getUpdateTime() ? 1 : (first.getUpdateTime() == second.getUpdateTime() ? 0 : -1);
            }
        });
        // Keeps only the 500 newest. With 620 items, subList(500, 620).clear() removes the 120
        // oldest from historyList itself.
        if (historyList.size() > 500) {
            historyList.subList(500, historyList.size()).clear();
        }
        if (historyList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Called after the visibility switch so the adapter redraws from the refilled list.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!dataReady) {
            refreshList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataReady = false;
    }

    @Override
    public void onItemDelete(final long bookId, final String bookName, final int type) {
        DeleteDialog deleteDialog = (DeleteDialog) DialogFactory.create(10);
        deleteDialog.setContext(context);
        deleteDialog.getEvents().setListener(new DialogEvents.Listener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // Type 0 deletes by book id; any other type deletes by book name instead. Either
                // way the list is reloaded afterwards.
                if (type == 0) {
                    ReadHistoryManager.deleteById(String.valueOf(bookId));
                } else {
                    ReadHistoryManager.deleteByName(String.valueOf(bookName));
                }
                refreshList();
            }
        });
        deleteDialog.show();
    }
}
