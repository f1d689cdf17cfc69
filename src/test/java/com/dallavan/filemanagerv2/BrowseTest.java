/*
 * Starts FileActivity on a Download folder filled per test with files of set sizes or
 * single-colour images, then reads rows by position and checks their text, colours, visibility and
 * icons. Rows follow the folder's path order, so the file names fix each row's position. NATIVE
 * graphics mode lets the real bitmaps be encoded, decoded and drawn.
 */
package com.dallavan.filemanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.filemanagerv2.activities.FileActivity;
import com.dallavan.filemanagerv2.utils.PrefUtils;
import com.toryerp.filemanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Browsing a folder, the stored grid or list layout, and thumbnails by type.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {
    private File folder;

    @Before
    public void setUp() {
        folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
    }

    private File file(String name, int size) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is size zero bytes long, so its length is exact and its content is no valid
            // image, audio or archive.
            out.write(new byte[size]);
        }
        return file;
    }

    private File image(String name, int color) throws IOException {
        // A 16 by 16 bitmap filled with one colour, so the icon's colour shows which image was
        // loaded.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private FileActivity start() {
        return Screen.start(new Intent().putExtra(FileActivity.EXTRA_PATH, folder.getPath()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int textColor(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    private static int iconColor(View row) {
        return Screen.color(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable());
    }

    private static int color(FileActivity activity, int drawable) {
        return Screen.color(activity.getDrawable(drawable));
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void listsFilesWithTheirSizesAndFoldersWithTheirItemCounts() throws IOException {
        // 1234 bytes must show as 1.23 kB, that is 1000 bytes to the kB and two decimals.
        // notes.txt sorts before one and three, so it is row 0.
        file("notes.txt", 1234);
        new File(folder, "one/a").mkdirs();
        for (String name : new String[]{"a", "b", "c"}) new File(folder, "three/" + name).mkdirs();

        FileActivity activity = start();

        RecyclerView files = activity.findViewById(R.id.rv_files);
        // Three rows and no ad row, since an ad row is added only after every sixth entry.
        assertEquals(3, files.getAdapter().getItemCount());
        assertEquals("1.23 kB", text(Screen.row(activity, 0), R.id.tv_name));
        assertEquals("1 item", text(Screen.row(activity, 1), R.id.tv_name));
        assertEquals("3 items", text(Screen.row(activity, 2), R.id.tv_name));
        assertEquals(color(activity, R.drawable.ic_btn_copy_folder), iconColor(Screen.row(activity, 2)));
    }

    @Test
    public void showsTheGridWhenNothingIsStoredAndTheListForViewModeZero() throws IOException {
        file("notes.txt", 10);

        // With nothing stored, the view mode defaults to 1, the grid.
        FileActivity grid = start();
        View cell = Screen.row(grid, 0);
        assertTrue(((RecyclerView) grid.findViewById(R.id.rv_files)).getLayoutManager() instanceof GridLayoutManager);
        assertTrue(cell.findViewById(R.id.iv_high_light) != null && cell.findViewById(R.id.iv_more) == null);
        // The regex mirrors FileItem's pattern: a two-digit month and day, a four-digit year, and
        // 12-hour time with AM or PM.
        assertTrue(text(cell, R.id.tv_describe).matches("\\d\\d \\d\\d, \\d{4} \\d\\d:\\d\\d [AP]M"));

        // getInstance is set here because the first activity's onCreate ran init.
        PrefUtils.getInstance().putInt(PrefUtils.PREFERENCE_VIEW_MODE, 0);
        FileActivity list = start();
        View row = Screen.row(list, 0);
        assertEquals(LinearLayoutManager.class, ((RecyclerView) list.findViewById(R.id.rv_files)).getLayoutManager().getClass());
        assertNull(row.findViewById(R.id.iv_high_light));
        // List rows end their description with a bar and the file name.
        assertTrue(text(row, R.id.tv_describe).endsWith(" | notes.txt"));
        assertEquals(View.VISIBLE, visibility(row, R.id.iv_more));
    }

    @Test
    public void loadedThumbnailsTurnGridTextWhiteUnderTheHighlight() throws IOException {
        File photo = image("photo.png", Color.BLUE);
        // Marking the photo removable makes its cell show the SD badge, which the test expects in
        // its white variant over the highlight.
        ShadowEnvironment.setExternalStorageRemovable(photo, true);
        File song = file("song.mp3", 100);
        Bitmap art = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.GREEN);
        // The shadow's getFrameAtTime() reads the frame at 1 µs.
        ShadowMediaMetadataRetriever.addFrame(song.getPath(), 1, art);

        FileActivity activity = start();

        View photoCell = Screen.row(activity, 0);
        assertEquals(Color.BLUE, iconColor(photoCell));
        // Once a thumbnail loads, the cell's text turns white and the highlight shows behind it.
        assertEquals(Color.WHITE, textColor(photoCell, R.id.tv_describe));
        assertEquals(View.VISIBLE, visibility(photoCell, R.id.iv_high_light));
        assertEquals(View.VISIBLE, visibility(photoCell, R.id.iv_sd_card));
        assertEquals(color(activity, R.drawable.ic_sd_card_white),
                Screen.color(((ImageView) photoCell.findViewById(R.id.iv_sd_card)).getDrawable()));
        View songCell = Screen.row(activity, 1);
        // The song's icon is the green frame added for its path.
        assertEquals(Color.GREEN, iconColor(songCell));
        assertEquals(Color.WHITE, textColor(songCell, R.id.tv_name));
        assertEquals(View.VISIBLE, visibility(songCell, R.id.iv_high_light));
    }

    @Test
    public void apkShowsItsOwnIconAtHalfSizeOnTheApkBackground() throws IOException {
        // The app's own resources, as aapt packs them, are an archive with a manifest.
        Files.copy(Paths.get("target/resources.ap_"), new File(folder, "app.apk").toPath());

        FileActivity activity = start();

        View cell = Screen.row(activity, 0);
        // An APK cell takes the APK background behind its own icon.
        assertEquals(color(activity, R.drawable.bg_apk_grid), Screen.color(cell.findViewById(R.id.view_bg).getBackground()));
        int third = activity.getResources().getDisplayMetrics().widthPixels / 3;
        // A grid cell is a third of the screen width, and the icon is that third less half of it.
        // An odd third such as 107 px gives 107 - 53 = 54.
        assertEquals(third - third / 2, cell.findViewById(R.id.iv_icon).getLayoutParams().width);
    }

    @Test
    public void failedLoadsShowTheTypesDrawableWithBlackText() throws IOException {
        // Ten zero bytes are no valid APK, image or audio file, so each row falls back to its
        // type's drawable.
        file("app.apk", 10);
        file("broken.png", 10);
        file("doc.pdf", 10);
        file("notes.txt", 10);
        file("song.mp3", 10);

        FileActivity activity = start();

        // In path order, app.apk and broken.png fall back to ic_img_def, doc.pdf to the PDF icon,
        // notes.txt to ic_file and song.mp3 to the audio icon, as StorageUtils.getIconResource
        // maps them.
        int[] drawables = {R.drawable.ic_img_def, R.drawable.ic_img_def, R.drawable.ic_btn_pdf_2,
                R.drawable.ic_file, R.drawable.ic_btn_audio_2};
        for (int i = 0; i < drawables.length; i++) {
            View cell = Screen.row(activity, i);
            assertEquals("row " + i, color(activity, drawables[i]), iconColor(cell));
            assertEquals("row " + i, Color.BLACK, textColor(cell, R.id.tv_describe));
            // Without a thumbnail the text stays black and no highlight shows.
            assertEquals("row " + i, View.GONE, visibility(cell, R.id.iv_high_light));
        }
    }
}
