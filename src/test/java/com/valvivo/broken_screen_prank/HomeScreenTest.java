/*
 * Checks MainActivity's own behaviour through its views and the shadows that record what it
 * starts: the preview grid and the preferences it writes, the status-bar check box, the Start
 * button's permission and cache checks, and the back-press dialog with its rate link. Each test
 * launches a fresh home screen through Home. It waits only where ImageLoader must finish, because
 * Start refuses a preview that is not in the disk cache. Started activities are recorded rather
 * than run, so each test sees only the intent MainActivity built.
 */
package com.valvivo.broken_screen_prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.broken_screen_prank.util.BrokenScreenPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen, driven as a user would: previews, the status-bar option, Start and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the class name of the next started activity, or null if there is none. Each call
     * consumes one entry from the shadow's queue.
     */
    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void tapOnPreviewSavesItAndMovesCheckMark() {
        MainActivity home = Home.launch().get();
        // The first preview is checked by default, before anything is picked.
        assertEquals(View.VISIBLE, Home.cell(home, 0).findViewById(R.id.checked).getVisibility());

        Home.pick(home, 1);

        // Both the index and the asset link are stored; the index counts from 0 and the link's
        // number from 1.
        assertEquals(1, BrokenScreenPrefs.getPreviewItem(app));
        assertEquals("assets://previews/crack2.png", BrokenScreenPrefs.getPreviewLink(app));
        // The check mark moves off the old cell; it is not added to a second cell.
        assertEquals(View.INVISIBLE, Home.cell(home, 0).findViewById(R.id.checked).getVisibility());
        assertNotNull(((ImageView) Home.cell(home, 1).findViewById(R.id.fg)).getDrawable());
    }

    @Test
    public void statusBarOptionIsSavedAndRestored() {
        ActivityController<MainActivity> first = Home.launch();
        // The box starts checked, as StartTest shows, so one click turns the option off.
        first.get().findViewById(R.id.checkboxStatus).performClick();
        assertFalse(BrokenScreenPrefs.isShowInStatusBar(app));
        // The activity is fully torn down, so the second launch must read the stored value rather
        // than kept view state.
        first.pause().stop().destroy();

        assertFalse(((CheckBox) Home.launch().get().findViewById(R.id.checkboxStatus)).isChecked());
    }

    @Test
    public void startAsksForOverlayPermissionAndResumesOnReturn() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity home = Home.launch().get();
        Home.pick(home, 0);

        home.findViewById(R.id.btnStart).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Code 121 lets the result handler tell the permission reply apart from the rate reply,
        // which uses 101.
        assertEquals(121, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), request.intent.getData());
        // startActivityForResult also lands in the plain started queue. Draining it here keeps
        // startedClass below from seeing it.
        assertEquals(request.intent, shadowOf(home).getNextStartedActivity());

        // The result code does not matter. On return the activity checks canDrawOverlays again, so
        // the same cancel starts the prank once permission has been granted.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("set permission manually", ShadowToast.getTextOfLatestToast());
        assertNull(startedClass(home));

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(CrackedTouchActivity.class.getName(), startedClass(home));
        // Starting the prank also finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void startProbesTheCachedFileOfTheChosenLink() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = Home.launch().get();

        // Clicked before any image has loaded, so the chosen link has no cached file. Start stays
        // on the home screen and shows a toast.
        home.findViewById(R.id.btnStart).performClick();
        assertEquals("This item not loaded, try another one.", ShadowToast.getTextOfLatestToast());
        assertNull(startedClass(home));
        assertFalse(home.isFinishing());

        // Once the third preview is cached, the same button starts the prank.
        Home.pick(home, 2);
        home.findViewById(R.id.btnStart).performClick();
        assertEquals(CrackedTouchActivity.class.getName(), startedClass(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void startBelowApi23ProbesWithoutAskingForPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity home = Home.launch().get();
        Home.pick(home, 0);
        // SDK_INT is faked after launch, so only Start's own check sees 22. Below API 23 there is
        // no overlay permission to ask for.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);

        home.findViewById(R.id.btnStart).performClick();

        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        // A plain startActivity is recorded with request code -1. So even though canDrawOverlays
        // is false, the prank starts without any result being requested.
        assertEquals(-1, next.requestCode);
        assertEquals(CrackedTouchActivity.class.getName(), next.intent.getComponent().getClassName());
    }

    @Test
    public void exitDialogCancelReopensAndExitFinishes() {
        MainActivity home = Home.launch().get();

        // Back does not finish the home screen; it opens the exit dialog.
        home.onBackPressed();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        assertEquals("Broken Screen Prank", ((TextView) first.findViewById(R.id.labelTitle)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.ivApp)).getDrawable());

        // The neutral button only dismisses the dialog; the next back press builds a new dialog.
        first.findViewById(R.id.btnNeutral).performClick();
        assertFalse(first.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        // In this dialog btnCancel is the exit: it closes the dialog and finishes the activity.
        second.findViewById(R.id.btnCancel).performClick();
        assertFalse(second.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateUsOpensMarketListingAndItsResultMarksRated() {
        MainActivity home = Home.launch().get();
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK).performClick();

        // 101 marks the rate request. Activities are not checked here, so the market URI is used
        // as it is.
        ShadowActivity.IntentForResult rate = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(101, rate.requestCode);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), rate.intent.getData());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Any result for 101 marks the app as rated, even a cancel. After that, back finishes the
        // activity directly.
        shadowOf(home).receiveResult(rate.intent, Activity.RESULT_CANCELED, null);
        assertTrue(BrokenScreenPrefs.isRated(app));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateUsFallsBackToWebListingWithoutMarketApp() {
        // With activity checking on, a start needs an activity that resolves the intent. Only the
        // web URL gets one, so MainActivity must use the web listing instead of the market one.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        MainActivity home = Home.launch().get();
        home.onBackPressed();

        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK).performClick();

        ShadowActivity.IntentForResult rate = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(101, rate.requestCode);
        assertEquals(web.getData(), rate.intent.getData());
    }
}
