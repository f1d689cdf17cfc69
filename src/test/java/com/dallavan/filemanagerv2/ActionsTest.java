/*
 * Drives FileActivity under Robolectric on a Download folder in external storage and checks what
 * FileListAdapter shows and does for each row. The start helper adds the folder path to each
 * test's intent, and the other helpers find rows by adapter position and their views by id. The
 * stored view mode and the ad list are set before start is called. Tests that change the adapter's
 * modes later call remakeRows, so that later reads see rows bound under the new modes.
 */
package com.dallavan.filemanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.core.AdManager;
import com.dallavan.filemanagerv2.activities.FileActivity;
import com.dallavan.filemanagerv2.adapters.FileListAdapter;
import com.dallavan.filemanagerv2.utils.PrefUtils;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.toryerp.filemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;

/**
 * Ad rows, selection, item actions, caller modes and the view switch, as FileActivity joins them
 * to FileListAdapter. The folder holds, in order, the folder album (one item), doc.pdf and
 * notes.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    private File folder;

    @Before
    public void setUp() throws IOException {
        folder = new File(Environment.getExternalStorageDirectory(), "Download");
        // mkdirs makes a.png a folder as well, so album lists exactly one entry named a.png and
        // holds no image.
        new File(folder, "album/a.png").mkdirs();
        new File(folder, "doc.pdf").createNewFile();
        new File(folder, "notes.txt").createNewFile();
    }

    @After
    public void tearDown() {
        // The ad list sits in a static singleton, so ads added by one test could otherwise still
        // be there when the next one starts.
        AdManager.getInstance().getNativeAds().clear();
    }

    private FileActivity start(Intent intent) {
        return Screen.start(intent.putExtra(FileActivity.EXTRA_PATH, folder.getPath()));
    }

    private static void storeListLayout() {
        // init has to run here because getInstance returns null until an init has run, and the
        // activity calls init only in onCreate. Both inits use the package name as the preferences
        // file, so the 0 written here is what onCreate reads as list mode.
        PrefUtils.init(RuntimeEnvironment.getApplication());
        PrefUtils.getInstance().putInt(PrefUtils.PREFERENCE_VIEW_MODE, 0);
    }

    private static RecyclerView files(FileActivity activity) {
        return activity.findViewById(R.id.rv_files);
    }

    private static FileListAdapter adapter(FileActivity activity) {
        return (FileListAdapter) files(activity).getAdapter();
    }

    /** Has the rows made again, as a caller does after changing the adapter's modes. */
    private static void remakeRows(FileActivity activity) {
        // Setting the same adapter again makes the RecyclerView drop its recycled rows, so later
        // reads see rows bound under the adapter's current modes.
        files(activity).setAdapter(adapter(activity));
        Screen.settle();
    }

    private static View view(FileActivity activity, int position, int id) {
        return Screen.row(activity, position).findViewById(id);
    }

    private static String text(FileActivity activity, int position, int id) {
        return ((TextView) view(activity, position, id)).getText().toString();
    }

    @Test
    public void longPressStartsSelectionTapsToggleAndBackClears() {
        FileActivity activity = start(new Intent());

        Screen.longPress(activity, 1);
        assertEquals("1 selected", activity.getTitle());
        assertEquals(View.VISIBLE, view(activity, 2, R.id.iv_checking).getVisibility());
        // While the adapter waits in selection, onIconClick only refreshes the count. The tap
        // therefore toggles row 2 instead of opening it: the count goes from one to two, and the
        // second tap brings it back to one.
        Screen.tap(activity, 2);
        assertEquals("2 selected", activity.getTitle());
        Screen.tap(activity, 2);
        assertEquals("1 selected", activity.getTitle());

        // Back with a selection pending clears the selection and restores the folder name as the
        // title, instead of leaving the activity.
        activity.onBackPressed();
        Screen.settle();
        assertEquals("Download", activity.getTitle());
        assertTrue(adapter(activity).getSelectedFiles().isEmpty());
        assertEquals(View.GONE, view(activity, 1, R.id.iv_checking).getVisibility());
    }

    @Test
    public void moreButtonOffersSelect() {
        // Grid cells carry no more button, so list mode is stored before starting.
        storeListLayout();
        FileActivity activity = start(new Intent());

        view(activity, 1, R.id.iv_more).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals("Select", menu.getItem(0).getTitle());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals("1 selected", activity.getTitle());
        assertEquals(FileListAdapter.SelectionState.WAIT, adapter(activity).getSelectionState());
    }

    @Test
    public void tapOpensFoldersViewsFilesAndIgnoresATapWithin300Ms() {
        FileActivity activity = start(new Intent());

        Screen.tap(activity, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The authority is the package name plus .fileprovider, as onIconClick builds it, and the
        // path is the file's absolute path under root.
        assertEquals("content://com.toryerp.filemanager.fileprovider/root" + new File(folder, "doc.pdf").getAbsolutePath(),
                view.getData().toString());
        // This click follows the tap at once, so it falls inside the 300 ms of the test name, and
        // the assert expects nothing to start.
        Screen.row(activity, 2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        Screen.tap(activity, 0);
        assertEquals("album", activity.getTitle());
        assertEquals(1, adapter(activity).getItemCount());
        assertEquals("a.png", adapter(activity).getFileItems().get(0).getDescription());
    }

    @Test
    public void pickModeListsWithoutMoreOrSdBadgeAndReturnsTheTappedFile() {
        // doc.pdf is marked removable so that a hidden SD badge can only come from pick mode, not
        // from the file.
        ShadowEnvironment.setExternalStorageRemovable(new File(folder, "doc.pdf"), true);
        FileActivity activity = start(new Intent(Intent.ACTION_GET_CONTENT));

        assertEquals(View.GONE, view(activity, 1, R.id.iv_more).getVisibility());
        assertEquals(View.GONE, view(activity, 1, R.id.iv_sd_card).getVisibility());
        Screen.tap(activity, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("content", shadowOf(activity).getResultIntent().getData().getScheme());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareModeLongPressOnlyReportsTheTap() {
        // In share mode the long press on doc.pdf leaves selection at NONE and is handled as a
        // tap, so onIconClick starts ACTION_VIEW.
        FileActivity activity = start(new Intent().putExtra(FileActivity.EXTRA_ACTION_CODE, 17));

        Screen.longPress(activity, 1);
        assertEquals(FileListAdapter.SelectionState.NONE, adapter(activity).getSelectionState());
        assertTrue(adapter(activity).getSelectedFiles().isEmpty());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void viewSwitchStoresTheModeAndRemakesTheRows() {
        FileActivity activity = start(new Intent());

        shadowOf(activity).clickMenuItem(R.id.action_view_mode);
        Screen.settle();
        // Reading with default 1 makes a missing write fail here, because list mode is stored as
        // 0. The later read uses default 0 for the same reason.
        assertEquals(0, PrefUtils.getInstance().getInt(PrefUtils.PREFERENCE_VIEW_MODE, 1));
        assertEquals(View.VISIBLE, view(activity, 1, R.id.iv_more).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_view_mode);
        Screen.settle();
        assertEquals(1, PrefUtils.getInstance().getInt(PrefUtils.PREFERENCE_VIEW_MODE, 0));
        assertTrue(files(activity).getLayoutManager() instanceof GridLayoutManager);
        assertNull(view(activity, 1, R.id.iv_more));
    }

    /**
     * The h2000dp screen is tall enough for every row down to 13 to be laid out at once.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void adRowsAreHiddenWithoutAdsAndShowTheAdsCycledByPosition() throws IOException {
        // Twelve files: ad rows at 6 and 13.
        for (int i = 0; i < 9; i++) new File(folder, "file" + i).createNewFile();
        storeListLayout();

        FileActivity withoutAds = start(new Intent());
        // With no ads loaded, the ad row at 6 stays in the list but is GONE, with zero height.
        assertEquals(View.GONE, view(withoutAds, 6, R.id.layout_ads).getVisibility());
        assertEquals(0, Screen.row(withoutAds, 6).getHeight());

        // The asserts read these arguments as headline, call to action, icon, advertiser and
        // rating. The first ad has a rating; the second has neither a rating nor an icon.
        AdManager.getInstance().getNativeAds().add(new UnifiedNativeAd("Rated", "Install",
                new NativeAd.Image(new ColorDrawable(Color.RED)), "Maker", 4.5));
        AdManager.getInstance().getNativeAds().add(new UnifiedNativeAd("Plain", "Open", null, "Seller", null));
        FileActivity activity = start(new Intent());
        assertEquals("Rated", text(activity, 6, R.id.ad_headline));
        assertEquals("Install", text(activity, 6, R.id.ad_call_to_action));
        assertEquals(View.VISIBLE, view(activity, 6, R.id.ad_icon).getVisibility());
        assertEquals(4.5f, ((RatingBar) view(activity, 6, R.id.ad_stars)).getRating(), 0);
        assertEquals(View.GONE, view(activity, 6, R.id.ad_advertiser).getVisibility());
        // Row 13 is the second ad row and shows the second ad, so the ads are taken in turn, one
        // per ad row.
        assertEquals("Plain", text(activity, 13, R.id.ad_headline));
        assertEquals(View.INVISIBLE, view(activity, 13, R.id.ad_icon).getVisibility());
        assertEquals(View.GONE, view(activity, 13, R.id.ad_stars).getVisibility());
        assertEquals("Seller", text(activity, 13, R.id.ad_advertiser));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void shortcutTypesPickTheGridAdLayoutAndHideTheSize() throws IOException {
        // Three more files make six entries, so one ad row follows them at position 6.
        for (int i = 0; i < 3; i++) new File(folder, "file" + i).createNewFile();
        AdManager.getInstance().getNativeAds().add(new UnifiedNativeAd("Ad", "Open", null, null, null));
        FileActivity activity = start(new Intent());
        assertNotNull(view(activity, 6, R.id.ad_media));

        // Under shortcut type 3 the remade ad row has no media view and is one grid cell high, a
        // third of the screen width. The file rows keep their size text.
        adapter(activity).setShortcutType(3);
        remakeRows(activity);
        assertNull(view(activity, 6, R.id.ad_media));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 3, Screen.row(activity, 6).getHeight());
        assertEquals(View.VISIBLE, view(activity, 1, R.id.tv_name).getVisibility());

        adapter(activity).setShortcutType(0);
        remakeRows(activity);
        assertEquals(View.GONE, view(activity, 1, R.id.tv_name).getVisibility());
    }

    @Test
    public void callerModesChangeTheListRows() {
        FileActivity activity = start(new Intent());

        adapter(activity).setSelectDisabled(true);
        remakeRows(activity);
        assertEquals(View.GONE, view(activity, 1, R.id.iv_more).getVisibility());
        Screen.longPress(activity, 1);
        assertEquals(FileListAdapter.SelectionState.NONE, adapter(activity).getSelectionState());

        // setSelectDisabled returns the adapter, so the chain turns selection mode on. The grid
        // still lacks a more button, hence the null.
        adapter(activity).setSelectDisabled(false).setSelectionMode(true);
        remakeRows(activity);
        assertNull(view(activity, 1, R.id.iv_more));
        // Once list mode is stored and the rows are remade, the asserts expect list rows: the bare
        // file name as the description, and a more button hidden rather than absent.
        storeListLayout();
        remakeRows(activity);
        assertEquals("doc.pdf", text(activity, 1, R.id.tv_describe));
        assertEquals(View.GONE, view(activity, 1, R.id.iv_more).getVisibility());
        // In selection mode a long press starts no selection, and the file opens as it would on a
        // tap.
        Screen.longPress(activity, 1);
        assertEquals(FileListAdapter.SelectionState.NONE, adapter(activity).getSelectionState());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        adapter(activity).setSelectionMode(false);
        adapter(activity).setHideMoreOptions(true);
        Screen.settle();
        assertEquals(View.GONE, view(activity, 1, R.id.iv_more).getVisibility());
    }
}
