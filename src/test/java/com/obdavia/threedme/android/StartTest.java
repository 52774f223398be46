/*
 * Walks the start-up chain under Robolectric, where a started activity is only recorded by its
 * shadow, so each recorded intent is read and the next activity is built from it. It then waits
 * for the device read, drains the main looper, checks the tabs, fragment and USB icon, and draws
 * the window into a PNG.
 */
package com.obdavia.threedme.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obdavia.threedme.android.ui.PdfViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user does: the launcher intent, the Terms of Use on first use, Agree, then
 * the main screen with the stand-in device attached. Saves the main screen to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherShowsTheTermsOnFirstUseThenTheMainScreenWithItsThreeTabs() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume.
        AudioSenseActivity first = Robolectric.buildActivity(AudioSenseActivity.class, launch).setup().get();
        Intent terms = shadowOf(first).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("Terms_of_Use.pdf", terms.getStringExtra("pdf_file_name"));

        // The terms screen is built from the captured intent itself, so it keeps the pdf_file_name
        // extra.
        PdfViewActivity pdf = Robolectric.buildActivity(PdfViewActivity.class, terms).setup().get();
        pdf.agreeButton.performClick();
        Intent main = shadowOf(pdf).getNextStartedActivity();
        // A fresh AudioSenseActivity built from the intent that Agree started plays the main
        // screen the user lands on.
        AudioSenseActivity activity = Robolectric.buildActivity(AudioSenseActivity.class, main).setup().get();
        // the device is read on resume
        for (int i = 0; i < 200 && activity.readInProgress; i++) {
            // The loop polls at most 200 times at 50 ms, about 10 seconds; a read still running
            // after that makes the assertFalse below fail.
            Thread.sleep(50);
        }
        // Runs the work queued on the main thread, so the views are checked after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.readInProgress);

        assertEquals(3, activity.tabs.getTabCount());
        assertEquals("Main", activity.tabs.getTabAt(0).getText().toString());
        assertEquals("Equalizer", activity.tabs.getTabAt(1).getText().toString());
        assertEquals("Options", activity.tabs.getTabAt(2).getText().toString());
        assertEquals(View.VISIBLE, activity.mainFragment.getView().getVisibility());
        assertEquals(View.VISIBLE, activity.usbIcon.getVisibility());

        View screen = activity.getWindow().getDecorView();
        // The decor view has no size until it is measured and laid out, here at exactly 1080 by
        // 1920, the bitmap's size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; without a target folder, FileOutputStream
        // throws and the test fails.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
