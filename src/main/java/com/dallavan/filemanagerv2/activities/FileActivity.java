package com.dallavan.filemanagerv2.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.filemanagerv2.adapters.FileListAdapter;
import com.dallavan.filemanagerv2.models.FileItem;
import com.dallavan.filemanagerv2.utils.FileUtils;
import com.dallavan.filemanagerv2.utils.PrefUtils;
import com.toryerp.filemanager.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's start: lists a folder's files and subfolders through FileListAdapter.
 */
public class FileActivity extends Activity {
    /** The folder to list; the external storage directory when the intent has none. */
    public static final String EXTRA_PATH = "path";
    /** The grid has three cells a row, as FileListAdapter sizes them to a third of the screen. */
    private static final int GRID_SPAN_COUNT = 3;
    public int actionCode = 16;
    private FileListAdapter adapter;
    private RecyclerView recyclerView;
    private File folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefUtils.init(this);
        setContentView(R.layout.activity_file);
        recyclerView = findViewById(R.id.rv_files);

        String path = getIntent().getStringExtra(EXTRA_PATH);
        folder = path == null ? Environment.getExternalStorageDirectory() : new File(path);
        setTitle(folder.getName());
        adapter = new FileListAdapter(this, listItems(folder), false);
        adapter.setActivity(this);
        showViewMode(FileListAdapter.ViewMode.values()[PrefUtils.getInstance().getInt(PrefUtils.PREFERENCE_VIEW_MODE, 1)]);
    }

    private ArrayList<FileItem> listItems(File folder) {
        ArrayList<FileItem> items = new ArrayList<>();
        File[] files = FileUtils.listFiles(folder);
        if (files != null) {
            for (File file : files) {
                items.add(new FileItem(file));
            }
        }
        return items;
    }

    private void showViewMode(FileListAdapter.ViewMode viewMode) {
        adapter.setViewMode(viewMode);
        recyclerView.setLayoutManager(adapter.isListLayout()
                ? new LinearLayoutManager(this)
                : new GridLayoutManager(this, GRID_SPAN_COUNT));
        recyclerView.setAdapter(adapter);
    }
}
