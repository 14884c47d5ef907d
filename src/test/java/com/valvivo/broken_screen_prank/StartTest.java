/*
 * Checks the launch path end to end. DeviceApplication's onCreate has already run before the test
 * body, so the ImageLoader cache and the key-hash log are read first, and then the launcher intent
 * opens MainActivity. The home screen stops CrackScreenService and fills in its title, option,
 * Start button, ad container and three-item preview list; the test waits until every shown preview
 * cell has an image. It then draws the whole window to a PNG under target, and the fixed width and
 * height qualifiers keep that image the same size on every run.
 */
package com.valvivo.broken_screen_prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.broken_screen_prank.service.CrackScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/** The launcher's intent starts the app through MyApplication into the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {
    @Test
    public void launcherOpensHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ImageLoader's disk cache is the app's cache directory itself, which Home.cached reads.
        assertEquals(app.getCacheDir(), ImageLoader.getInstance().getDiskCache().getDirectory());
        // The first keyhash log line starts with the app name; it can be produced only with the
        // signature that DeviceApplication installs.
        assertTrue(ShadowLog.getLogsForTag("keyhash").get(0).msg.startsWith("Broken Screen Prank ->"));

        MainActivity home = Home.launch().get();

        // Launching the home screen stops the overlay service even when it was never started.
        assertEquals(CrackScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Broken Screen Prank", ((TextView) home.findViewById(R.id.labelTitle)).getText().toString());
        assertTrue(((CheckBox) home.findViewById(R.id.checkboxStatus)).isChecked());
        assertEquals("Start", ((Button) home.findViewById(R.id.btnStart)).getText().toString());
        assertTrue(((LinearLayout) home.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        RecyclerView previews = home.findViewById(R.id.listPreview);
        assertEquals(3, previews.getAdapter().getItemCount());
        // Only attached children are checked, and the final count check keeps an empty list from
        // passing.
        Home.until(() -> {
            for (int i = 0; i < previews.getChildCount(); i++) {
                if (((ImageView) previews.getChildAt(i).findViewById(R.id.fg)).getDrawable() == null) return false;
            }
            return previews.getChildCount() > 0;
        });

        // The home screen as a person sees it, for the README's start command.
        View screen = home.getWindow().getDecorView();
        // setup has laid out the decor view, so its size is the configured screen's, and NATIVE
        // graphics mode draws real pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream fails unless the
        // target folder already exists.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
