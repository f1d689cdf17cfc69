package com.dallavan.filemanagerv2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.filemanagerv2.activities.FileActivity;
import com.dallavan.filemanagerv2.utils.PrefUtils;
import com.toryerp.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: runs FileActivity under Robolectric, the app's host here, on the
 * folder -Dfolder, prints each row as the screen shows it and writes the screen to -Dpng
 * (target/screen.png). -Dlist stores PREFERENCE_VIEW_MODE 0 first, as a device would hold it.
 * mvn test doesn't run it by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowFolder {

    @Test
    public void show() throws Exception {
        // Only the property's presence counts, so any value, even -Dlist=, picks list mode. It is
        // stored before the activity starts so that it is already set when the activity is
        // created.
        if (System.getProperty("list") != null) {
            PrefUtils.init(RuntimeEnvironment.getApplication());
            PrefUtils.getInstance().putInt(PrefUtils.PREFERENCE_VIEW_MODE, 0);
        }
        FileActivity activity = Screen.start(new Intent().putExtra(FileActivity.EXTRA_PATH, System.getProperty("folder")));
        RecyclerView recyclerView = activity.findViewById(R.id.rv_files);
        System.out.println(activity.getTitle() + " (" + recyclerView.getLayoutManager().getClass().getSimpleName() + ")");
        // getChildCount counts only attached rows, so rows beyond the screen are not printed.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            StringBuilder line = new StringBuilder(i + ":");
            for (int id : new int[]{R.id.tv_describe, R.id.tv_name, R.id.ad_headline, R.id.ad_call_to_action, R.id.ad_advertiser}) {
                TextView text = row.findViewById(id);
                // A null view means this row type has no such id. isShown skips views that are
                // gone or invisible, or that sit under a hidden parent.
                if (text != null && text.isShown()) line.append(" [").append(text.getText()).append("]");
            }
            for (int id : new int[]{R.id.iv_icon, R.id.iv_sd_card, R.id.iv_high_light, R.id.iv_playvideo, R.id.iv_checking, R.id.iv_more, R.id.ad_icon, R.id.ad_stars}) {
                View view = row.findViewById(id);
                if (view != null && view.isShown()) line.append(' ').append(describe(view));
            }
            System.out.println(line);
        }
        View screen = activity.getWindow().getDecorView();
        // The size is the decor view's size after setup. A zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Without -Dpng the file goes to target/screen.png. The folder must already exist, or
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A view's id name, and for an image the colour at its middle, which tells the placeholder
     * art apart.
     */
    private static String describe(View view) {
        String name = view.getResources().getResourceEntryName(view.getId());
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        // The mask drops alpha: a pixel 0xFF2196F3 prints as "iv_icon(#2196F3)".
        return drawable == null ? name : String.format("%s(#%06X)", name, Screen.color(drawable) & 0xFFFFFF);
    }
}
