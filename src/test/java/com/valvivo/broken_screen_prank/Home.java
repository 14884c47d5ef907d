/*
 * Test helper for the screen tests. launch opens MainActivity from the launcher intent. pick waits
 * for a preview's image to reach ImageLoader's disk cache, taps its cell and waits for the check
 * mark. Both waits use until. ImageLoader loads on its own threads and posts results to the paused
 * main looper, so until both advances the looper and sleeps in real time to let those threads
 * work.
 */
package com.valvivo.broken_screen_prank;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the home screen as a user would, for the tests. */
final class Home {
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    /** Runs the main looper, frames included, until ImageLoader's threads have posted back. */
    static void until(BooleanSupplier done) {
        // Gives up after 500 rounds, each of 20 ms of looper time plus 10 ms of real sleep, which
        // is at least 5 s of wall time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static View cell(MainActivity home, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) home.findViewById(R.id.listPreview))
                .findViewHolderForAdapterPosition(position);
        // Null when the position has no bound view holder, for example before layout or while it
        // is off screen.
        return holder == null ? null : holder.itemView;
    }

    static boolean cached(String link) {
        // True once ImageLoader has written this link's image to disk.
        return ImageLoader.getInstance().getDiskCache().get(link).exists();
    }

    /** Waits for the preview at position to reach the disk cache, then taps its cell. */
    static void pick(MainActivity home, int position) {
        until(() -> cached("assets://previews/crack" + (position + 1) + ".png"));
        cell(home, position).findViewById(R.id.holderPreview).performClick();
        // The cell is looked up afresh each round, because the holder at that position can be
        // rebound or missing until layout runs.
        until(() -> cell(home, position) != null
                && cell(home, position).findViewById(R.id.checked).getVisibility() == View.VISIBLE);
    }
}
