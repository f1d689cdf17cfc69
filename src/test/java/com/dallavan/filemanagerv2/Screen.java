package com.dallavan.filemanagerv2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.filemanagerv2.activities.FileActivity;
import com.toryerp.filemanager.R;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts FileActivity as the device would, and lets Glide's loads and the main thread finish.
 */
public class Screen {

    public static FileActivity start(Intent intent) {
        FileActivity activity = Robolectric.buildActivity(FileActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main thread, its clock moving as a device's would, until Glide's threads have
     * been idle for a while.
     */
    public static void settle() {
        // Ends only after five 10 ms steps in a row find no RUNNABLE thread whose name starts with
        // "glide"; one busy check resets the count to 0.
        for (int quiet = 0; quiet < 5; ) {
            // This moves the paused main looper's clock 10 ms and runs what falls due, so
            // callbacks Glide posts to the main thread are delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(thread ->
                    thread.getName().startsWith("glide") && thread.getState() == Thread.State.RUNNABLE);
            quiet = busy ? 0 : quiet + 1;
            try {
                // idleFor moves only the fake clock, so this real sleep is what gives the
                // background threads time to run.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The colour at a drawable's middle, which tells the placeholder art and test images apart.
     */
    public static int color(Drawable drawable) {
        // An 8×8 bitmap, so pixel (4, 4) is the middle.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    /**
     * Taps a row once the adapter's 300 ms guard against double taps has passed.
     */
    public static void tap(FileActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        row(activity, position).performClick();
        settle();
    }

    public static void longPress(FileActivity activity, int position) {
        row(activity, position).performLongClick();
        settle();
    }

    public static View row(FileActivity activity, int position) {
        RecyclerView recyclerView = activity.findViewById(R.id.rv_files);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so asking
        // for an off-screen position throws NullPointerException here.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
