/*
 * Lists the titles of the FileEntry list passed in the launching intent and returns the entry that
 * is tapped. createArgs packs the list and the current entry into a Bundle under the keys that
 * onCreate reads, and the caller puts them on the intent. A tap sets RESULT_OK with the chosen
 * FileEntry as extra OP_CHOOSE and finishes the screen.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.free.hot.kernel.file.FileEntry;

import java.util.ArrayList;

/**
 * The files inside the open archive; the one chosen goes back as extra OP_CHOOSE (result OK).
 */
public class InnerFileActivity extends BaseActivity {
    private static final String ARG_FILES = "files";
    private static final String ARG_CURRENT = "current";

    public static Bundle createArgs(ArrayList<FileEntry> files, FileEntry current) {
        Bundle b = new Bundle();
        b.putSerializable(ARG_FILES, files);
        b.putSerializable(ARG_CURRENT, current);
        return b;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, files is null and the list stays empty, so no row can be tapped.
        final ArrayList<FileEntry> files = (ArrayList<FileEntry>) getIntent().getSerializableExtra(ARG_FILES);
        ArrayList<String> titles = new ArrayList<String>();
        if (files != null) {
            for (FileEntry f : files)
                titles.add(f.title);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes files directly, because the titles were added by walking files
                // in order.
                setResult(RESULT_OK, new Intent().putExtra("OP_CHOOSE", files.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
