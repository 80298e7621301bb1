/*
 * Exercises the Applications screen against Robolectric's package manager with one extra app,
 * "Maps", installed. Tapping its row opens a Sheet whose rows write per-app settings through
 * PrefsBase.AppSettings, and reopening the row reloads the boxes from those stored values. A
 * second test checks that AppIconRequestHandler draws a non-bitmap icon into a bitmap while
 * keeping its transparent pixels. installMaps is public and static so other tests can install the
 * same package.
 */
package com.cydera.cornerfly.activity;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cydera.cornerfly.R;
import com.cydera.cornerfly.prefs.PrefsBase;
import com.cydera.cornerfly.system.AppInfoHelper;
import com.cydera.cornerfly.widget.Sheet;
import com.squareup.picasso.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {

    /** Installs an app labelled "Maps", package com.example.maps. */
    public static void installMaps(Application app) {
        // The label comes from nonLocalizedLabel, so "Maps" is shown without any resources.
        // applicationInfo.packageName must match the package name for lookups by package to find
        // it.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        maps.applicationInfo.nonLocalizedLabel = "Maps";
        shadowOf(app.getPackageManager()).installPackage(maps);
    }

    @Test
    public void listsTheAppsAndTheSheetSavesAndShowsAnAppsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        installMaps(app);

        Applications applications = Robolectric.buildActivity(Applications.class).setup().get();
        // A one-second idle lets the app list finish loading before its rows are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView list = applications.findViewById(R.id.list);
        int position = 0;
        while (!"com.example.maps".equals(((ApplicationInfo) list.getItemAtPosition(position)).packageName)) position++;
        // A null convertView makes the adapter build and bind a fresh row, so the label checked
        // comes from binding this item.
        assertEquals("Maps", ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.label)).getText().toString());

        Sheet sheet = applications.findViewById(R.id.sheet);
        // Without a row view, the click listener receives the position and an id equal to it,
        // which is enough to open the sheet.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(sheet.isShown());
        CheckBox statusBar = applications.findViewById(R.id.app_statusbar).findViewById(R.id.box);
        // For an app with no saved settings, the status bar overlay starts switched on.
        assertTrue(statusBar.isChecked());

        applications.findViewById(R.id.app_statusbar).performClick();
        applications.findViewById(R.id.app_enabled).performClick();
        // A new AppSettings reads the stored values, so these asserts check what was saved rather
        // than what the sheet holds in memory.
        PrefsBase.AppSettings settings = new PrefsBase.AppSettings(app);
        assertFalse(settings.isOverlayStatusBar("com.example.maps"));
        assertFalse(settings.isEnabled("com.example.maps"));
        // The navigation bar overlay also reads false after the two clicks, although its row was
        // never touched.
        assertFalse(settings.isOverlayNavBar("com.example.maps"));

        sheet.hide();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(sheet.isShown());
        // The notification's button turns the corners back on in this app.
        settings.setEnabled("com.example.maps", true);
        // No idle follows this click, so the boxes are rebound synchronously: enabled comes back
        // checked while the status bar stays off as saved.
        list.performItemClick(null, position, position);
        assertFalse(statusBar.isChecked());
        assertTrue(((CheckBox) applications.findViewById(R.id.app_enabled).findViewById(R.id.box)).isChecked());
        assertFalse(settings.isOverlayStatusBar("com.example.maps"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIconThatIsNoBitmapKeepsItsTransparentAreas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installMaps(app);
        // A 10x10 red oval leaves its corners outside the shape, so pixel (0,0) must stay
        // transparent while the centre pixel (5,5) is red.
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.RED);
        round.setSize(10, 10);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.maps", round);

        // load is called directly with a network policy of 0, and getBitmap takes the drawn icon
        // from the result.
        Bitmap icon = new AppInfoHelper.AppIconRequestHandler(app.getPackageManager()).load(
                new Request.Builder(AppInfoHelper.AppIconRequestHandler.buildIconUri("com.example.maps")).build(), 0).getBitmap();
        assertEquals(Color.TRANSPARENT, icon.getPixel(0, 0));
        assertEquals(Color.RED, icon.getPixel(5, 5));
    }
}
