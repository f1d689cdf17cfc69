package com.dallavan.filemanagerv2.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;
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
 * The app's start: lists a folder's files and subfolders through FileListAdapter, with an ad row
 * after every AD_INTERVAL files, and acts on the rows' taps, long presses and more buttons.
 * Started with ACTION_GET_CONTENT, it returns the tapped file as its result.
 */
public class FileActivity extends Activity implements FileListAdapter.OnItemActionListener {
    /** The folder to list; the external storage directory when the intent has none. */
    public static final String EXTRA_PATH = "path";
    /** 17 and 18 are share mode, in which taps never select. */
    public static final String EXTRA_ACTION_CODE = "action_code";
    /**
     * An ad row follows every sixth file. With twelve files, files fill rows 0 to 5, an ad takes
     * row 6, the next files fill rows 7 to 12, and an ad takes row 13.
     */
    private static final int AD_INTERVAL = 6;
    /** The grid has three cells a row, as FileListAdapter sizes them to a third of the screen. */
    private static final int GRID_SPAN_COUNT = 3;
    /**
     * Kept at 16 when the intent has no EXTRA_ACTION_CODE.
     */
    public int actionCode = 16;
    private FileListAdapter adapter;
    private RecyclerView recyclerView;
    private File folder;
    private boolean isPickMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the view mode is read below, as PrefUtils.getInstance stays null until
        // init.
        PrefUtils.init(this);
        setContentView(R.layout.activity_file);
        recyclerView = findViewById(R.id.rv_files);

        Intent intent = getIntent();
        // In pick mode a tapped file is returned to the caller instead of opened.
        isPickMode = Intent.ACTION_GET_CONTENT.equals(intent.getAction());
        actionCode = intent.getIntExtra(EXTRA_ACTION_CODE, actionCode);
        String path = intent.getStringExtra(EXTRA_PATH);
        folder = path == null ? Environment.getExternalStorageDirectory() : new File(path);
        setTitle(folder.getName());
        adapter = new FileListAdapter(this, listItems(folder), isPickMode);
        adapter.setActivity(this);
        adapter.setListener(this);
        // The stored value is a ViewMode ordinal and must be in its range. With nothing stored, 1
        // is used, which is the grid.
        showViewMode(FileListAdapter.ViewMode.values()[PrefUtils.getInstance().getInt(PrefUtils.PREFERENCE_VIEW_MODE, 1)]);
    }

    /**
     * Rows for the folder in path order, with an ad item after every AD_INTERVAL files. Empty when
     * the folder can't be listed.
     */
    private ArrayList<FileItem> listItems(File folder) {
        ArrayList<FileItem> items = new ArrayList<>();
        File[] files = FileUtils.listFiles(folder);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                items.add(new FileItem(files[i]));
                // The adapter binds ad rows to the loaded ads, or hides them when there are none.
                if ((i + 1) % AD_INTERVAL == 0) {
                    items.add(FileItem.createAd());
                }
            }
        }
        return items;
    }

    private void showViewMode(FileListAdapter.ViewMode viewMode) {
        adapter.setViewMode(viewMode);
        recyclerView.setLayoutManager(adapter.isListLayout()
                ? new LinearLayoutManager(this)
                : new GridLayoutManager(this, GRID_SPAN_COUNT));
        // Setting the adapter again drops the recycled rows of the old layout, so that every row
        // is made again in the new one.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_view_mode) {
            return super.onOptionsItemSelected(item);
        }
        // The new mode is stored before the layout is rebuilt, so the next start opens in it.
        FileListAdapter.ViewMode viewMode = adapter.isListLayout()
                ? FileListAdapter.ViewMode.GRID
                : FileListAdapter.ViewMode.LIST;
        PrefUtils.getInstance().putInt(PrefUtils.PREFERENCE_VIEW_MODE, viewMode.ordinal());
        showViewMode(viewMode);
        return true;
    }

    @Override
    public void onSelectionStarted(int position, FileItem item) {
        showSelectedCount();
    }

    /**
     * The title shows the count, such as "2 selected" with two files chosen.
     */
    private void showSelectedCount() {
        setTitle(getString(R.string.selected_count, adapter.getSelectedFiles().size()));
    }

    @Override
    public void onIconClick(int position, FileItem item, ImageView view) {
        // While a selection is under way, only the title's count is refreshed here.
        if (adapter.getSelectionState() == FileListAdapter.SelectionState.WAIT) {
            showSelectedCount();
        } else if (item.isFolder()) {
            // Entering a subfolder keeps the same adapter and places the ad rows afresh for the
            // new file count.
            folder = new File(item.getPath());
            setTitle(folder.getName());
            adapter.updateFiles(listItems(folder));
        } else {
            // Other apps are handed a content URI: file:// URIs are refused from Android 7 on.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(item.getPath()));
            if (isPickMode) {
                // The read grant lets the caller open the content URI it gets back.
                setResult(RESULT_OK, new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                finish();
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, getContentResolver().getType(uri))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
        }
    }

    @Override
    public void onMoreClick(int position, FileItem item, ImageView view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(R.string.select);
        // The popup holds one item, so any click selects the row it was opened on.
        popup.setOnMenuItemClickListener(menuItem -> {
            adapter.selectItem(position, item);
            return true;
        });
        popup.show();
    }

    @Override
    public void onBackPressed() {
        // Back first ends a selection and restores the folder title. Only a back with no selection
        // leaves.
        if (adapter.getSelectionState() == FileListAdapter.SelectionState.WAIT) {
            adapter.clearSelection();
            setTitle(folder.getName());
        } else {
            super.onBackPressed();
        }
    }
}
