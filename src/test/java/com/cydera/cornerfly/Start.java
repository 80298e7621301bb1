/*
 * Drives the app from its launcher entry through every screen it opens, under Robolectric with
 * native graphics on a 360x640dp xhdpi display. Each pass builds the activity named by the last
 * started intent and lets the main looper run for a second so delayed work lands. It then prints
 * the visible texts, saves a PNG and asks the shadow for the next started activity; the loop ends
 * when a screen starts nothing. Grants and the billing binding are set before the first activity
 * is built, because the screens read them as they start.
 */
package com.cydera.cornerfly;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.cydera.cornerfly.activity.Loading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: launches Loading as the launcher does, follows
 * each screen the app opens, prints its name and texts, and writes target/screen-<name>.png of
 * each and target/screen.png of the last.
 * With -Dgrant=true, overlay and usage access are granted first. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // One system property feeds both grants, so overlay and usage access are either both
        // granted or both missing.
        Grants.set(Boolean.getBoolean("grant"), Boolean.getBoolean("grant"));
        // The host's part: Google Play's billing service, here its stand-in.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingStandIn"), new BillingStandIn());

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Loading.class.getName());
        Activity screen = null;
        while (intent != null) {
            // The class is resolved from the intent's component name, so only explicit intents can
            // be followed. The intent is passed in so the screen sees its extras, and setup() runs
            // create, start and resume before the screen is read.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Advancing the clock by a second runs posted and delayed tasks, so texts and the
            // screenshot show the screen after its start-up work.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.out.println(screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView(), new ArrayList<String>()));
            screenshot(screen.getWindow().getDecorView(), "target/screen-" + screen.getClass().getSimpleName() + ".png");
            // Returns null when the screen started nothing, which ends the loop; if a screen
            // started several activities, only the first is followed.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        // The loop body always runs at least once, so screen is non-null here and holds the last
        // screen reached.
        screenshot(screen.getWindow().getDecorView(), "target/screen.png");
    }

    /**
     * Depth-first walk that adds the trimmed text of each shown TextView whose text is not blank,
     * parent before children. Every find goes into the list passed in, which is also returned.
     * TextView subclasses such as buttons and switches are collected too.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    private static void screenshot(View view, String file) throws Exception {
        // createBitmap rejects a zero width or height, so the view must already be laid out, which
        // setup() and the looper idle provide.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
