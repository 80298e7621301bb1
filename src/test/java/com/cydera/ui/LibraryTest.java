/*
 * Exercises the com.cydera.ui widgets in a bare activity wearing the library's theme: a switch
 * row, a seek row, the colour picker, the navigation list, highlighting text and a drawer screen
 * with no toolbar. Every listener appends to reported, and asserts compare its toString, so both
 * the order and the number of callbacks are checked. Touches are sent as real motion events, and
 * the seek row is measured and laid out first so they land somewhere.
 */
package com.cydera.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydera.ui.activity.DrawerActivity;
import com.cydera.ui.dialog.ColorPickerDialog;
import com.cydera.ui.setting.SettingSeek;
import com.cydera.ui.setting.SettingSwitch;
import com.cydera.ui.widget.Navigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private Activity activity;
    /**
     * A new list for each test, as JUnit builds a new instance per test.
     */
    private final List<Object> reported = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any widget is built, as each test makes its views with this activity as their
        // context.
        activity.setTheme(R.style.theme);
    }

    @Test
    public void aSwitchRowClickFlipsAndReportsButASilentCheckDoesNot() {
        SettingSwitch row = new SettingSwitch(activity);
        activity.setContentView(row);
        row.setChangeListener(reported::add);

        row.performClick();
        // Unchecks without a report, so the list stays [true]; the next click checks again and
        // reports true once more.
        row.setCheckedSilently(false);
        assertEquals("[true]", reported.toString());
        row.performClick();
        assertEquals("[true, true]", reported.toString());
    }

    @Test
    public void aSeekRowReportsFromItsMinAndItsValueTextFollows() {
        // The bar's own end is the max, 20, and the min is added to it: a touch at the end reports
        // 20 + 5 = 25.
        SettingSeek row = new SettingSeek(activity).setMin(5).setMax(20).setValueVisible(true);
        activity.setContentView(row);
        row.setChangeListener((progress, fromUser) -> reported.add(progress));
        // Measured and laid out 400 px wide, so the seek bar has a width for the touches to map
        // onto.
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 400, row.getMeasuredHeight());

        SeekBar seek = row.findViewById(R.id.seek);
        long now = SystemClock.uptimeMillis();
        // Down and up at the bar's right edge give its maximum.
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seek.getWidth(), seek.getHeight() / 2f, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, seek.getWidth(), seek.getHeight() / 2f, 0));
        assertEquals("[25]", reported.toString());
        assertEquals("25", ((TextView) row.findViewById(R.id.value)).getText().toString());

        // A value set back counts from the min, as the reported one does.
        row.setProgress(10);
        // The text shows the value as set, 10, not 10 plus the min.
        assertEquals("10", ((TextView) row.findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void theColourPickerMakesTheColourFromItsChannelsAndReportsASelection() {
        // 0xFF102030: alpha ff, red 10, green 20, blue 30.
        ColorPickerDialog dialog = new ColorPickerDialog(activity).setColor(0xFF102030).setSelectText(android.R.string.ok)
                .setListener(new ColorPickerDialog.ColorListener() {
                    public void onColorSelected(int color) {
                        reported.add("selected " + Integer.toHexString(color));
                    }

                    public void onColorChanged(int color) {
                        reported.add(Integer.toHexString(color));
                    }
                });
        dialog.show();
        ((SeekBar) dialog.findViewById(R.id.seek_green)).setProgress(0xff);
        assertEquals("ff", ((TextView) dialog.findViewById(R.id.value_green)).getText().toString());
        dialog.findViewById(R.id.select).performClick();
        assertEquals("[ff10ff30, selected ff10ff30]", reported.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        dialog.show();
        // Dismiss closes without any report, so the count stays 2.
        dialog.findViewById(R.id.dismiss).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, reported.size());
    }

    @Test
    public void theNavigationReportsTheTappedItemAndHidesItems() {
        // Items 1 and 7 with a divider between; the listener gets the tapped item's id.
        Navigation navigation = new Navigation(activity)
                .add(new Navigation.Item(1).setTitle(android.R.string.copy))
                .add(new Navigation.Divider())
                .add(new Navigation.Item(7).setTitle(android.R.string.paste))
                .setOnItemClickListener(reported::add);
        activity.setContentView(navigation);

        ArrayList<View> found = new ArrayList<>();
        navigation.findViewsWithText(found, activity.getString(android.R.string.paste), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        assertEquals("[7]", reported.toString());

        navigation.hideItem(7);
        // isShown is false once the view or any parent is not visible.
        assertFalse(found.get(0).isShown());
    }

    @Test
    public void textHighlightsEveryLiteralMatchWhateverItsCase() {
        // The dot is matched as a literal and case is ignored: in "A.B axb a.b" the matches start
        // at 0 and 8, and "axb" at 4 is skipped.
        Text text = new Text(activity).setHighlightPattern("a.b");
        text.setText("A.B axb a.b");
        Spanned spanned = (Spanned) text.getText();
        BackgroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, spanned.getSpanStart(spans[0]));
        assertEquals(8, spanned.getSpanStart(spans[1]));

        // Null text gives an empty string, not an exception.
        text.setText(null);
        assertEquals("", text.getText().toString());
    }

    /** A drawer screen without a toolbar, which DrawerActivity allows. */
    public static class NoToolbar extends DrawerActivity {
        protected int getContentLayoutId() {
            // A platform layout, so the screen needs no layout of its own.
            return android.R.layout.simple_list_item_1;
        }

        protected int getColoringId() {
            return 20;
        }

        protected Toolbar createToolbar() {
            // No toolbar, the case under test.
            return null;
        }
    }

    @Test
    public void aDrawerScreenWithoutAToolbarOpensAndHandlesItsMenu() {
        NoToolbar screen = Robolectric.buildActivity(NoToolbar.class).setup().get();
        // With no toolbar the home item is not handled, and the call returns false.
        assertFalse(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }
}
