/*
 * A tappable row with a title, an optional subtitle and two images, one of them a circle that is
 * tinted to preview a color. The constructor inflates the layout, finds the four children, and
 * applies text, subtext and selector color from XML through the same setters callers use. Unlike
 * the check and switch rows, it installs no click handler and does not mark itself clickable here.
 * Setters return this for chaining.
 */
package com.cydera.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydera.ui.Image;
import com.cydera.ui.R;
import com.cydera.ui.Text;
import com.cydera.ui.compat.BackgroundUtil;
import com.cydera.ui.compat.ColorCompat;
import com.cydera.ui.graphics.ColorStates;

public class SettingColor extends FrameLayout {

    protected Text title, subtitle;
    protected Image circle, image;

    public SettingColor(Context context) {
        this(context, null);
    }

    public SettingColor(Context context, AttributeSet attributes) {
        this(context, attributes, 0);
    }

    public SettingColor(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);

        // Children must be inflated before the lookups below, or the fields would be null and the
        // setters would throw.
        inflate(context, R.layout.view_setting_color, this);

        image = (Image) findViewById(R.id.image);
        circle = (Image) findViewById(R.id.circle);
        title = (Text) findViewById(R.id.text);
        subtitle = (Text) findViewById(R.id.subtext);

        TypedArray a = getContext().obtainStyledAttributes(attributes, R.styleable.com_cydera_ui,
                defStyleAttr, 0);

        setTitle(a.getString(R.styleable.com_cydera_ui_text));
        setSubtitle(a.getString(R.styleable.com_cydera_ui_subtext));
        setSelectorColor(a.getColor(R.styleable.com_cydera_ui_coloringSelector,
                ColorCompat.getColor(getResources(), R.color.black_pressed)));

        a.recycle();
    }

    /**
     * Sets the title
     *
     * @param title to display
     */
    public SettingColor setTitle(String title) {

        // Null keeps the layout's text; this method never changes the title's visibility.
        if (title != null) {

            this.title.setText(title);
        }

        return this;
    }

    /**
     * Sets the subtitle and shows it
     *
     * @param subtitle to display
     */
    public SettingColor setSubtitle(String subtitle) {

        if (subtitle != null) {

            this.subtitle.setText(subtitle);
            // Showing the subtitle only on non-null input lets the layout keep it out of the row
            // when none is given.
            this.subtitle.setVisibility(VISIBLE);
        }

        return this;
    }

    /**
     * Sets the background color shown while the setting is pressed
     *
     * @param selector color to display
     */
    public SettingColor setSelectorColor(@ColorInt int selector) {

        // Replaces the whole background on each call; the resting color is transparent.
        BackgroundUtil.setBackground(this, ColorStates.create(Color.TRANSPARENT, selector));
        return this;
    }

    /**
     * Sets the color of the settings circle to preview changes
     *
     * @param color to preview
     */
    public SettingColor setCircleColor(@ColorInt int color) {

        // The circle must already hold a drawable from the layout, or getDrawable() returns null.
        // mutate() gives this view its own drawable state, so the filter does not tint other views
        // that share the same drawable resource. MULTIPLY scales each channel by the color, so a
        // white pixel becomes the color exactly: 0xFFFFFFFF times 0xFF2196F3 gives 0xFF2196F3,
        // while darker pixels stay darker.
        circle.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return this;
    }

}
