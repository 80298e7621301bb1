/*
 * A tappable row view that inflates a title-and-subtitle layout into itself and sets it up from
 * XML attributes. The one- and two-argument constructors chain into the three-argument one. That
 * constructor finds the two Text children, reads text, subtext and selector color from the
 * com_cydera_ui styleable, and passes them through the same public setters callers use later. Each
 * setter returns this so calls can be chained, and the view makes itself clickable so it receives
 * presses.
 */
package com.cydera.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydera.ui.R;
import com.cydera.ui.Text;
import com.cydera.ui.compat.BackgroundUtil;
import com.cydera.ui.compat.ColorCompat;
import com.cydera.ui.graphics.ColorStates;

public class Setting extends FrameLayout {

    protected Text title, subtitle;

    public Setting(Context context) {
        this(context, null);
    }

    public Setting(Context context, AttributeSet attributes) {
        this(context, attributes, 0);
    }

    public Setting(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);

        // Children must be inflated before the findViewById lookups below, or title and subtitle
        // would be null and the setters would throw.
        inflate(context, R.layout.view_setting, this);

        title = (Text) findViewById(R.id.text);
        subtitle = (Text) findViewById(R.id.subtext);

        // The styled attributes are read with defStyleAttr and no default style resource; the
        // array must be recycled after the last read.
        TypedArray a = getContext().obtainStyledAttributes(attributes, R.styleable.com_cydera_ui,
                defStyleAttr, 0);

        // A missing attribute yields null, which setTitle ignores, so the title keeps the text and
        // visibility from the layout.
        setTitle(a.getString(R.styleable.com_cydera_ui_text));
        setSubtitle(a.getString(R.styleable.com_cydera_ui_subtext));
        // Falls back to the library's black_pressed color when the layout gives no selector color.
        setSelectorColor(a.getColor(R.styleable.com_cydera_ui_coloringSelector,
                ColorCompat.getColor(getResources(), R.color.black_pressed)));

        a.recycle();

        setClickable(true);
    }

    /**
     * Sets the title and shows it
     *
     * @param title to display
     */
    public Setting setTitle(String title) {

        // Null leaves the current text and visibility untouched, so this method can show the title
        // but never hide it.
        if (title != null) {

            this.title.setText(title);
            this.title.setVisibility(VISIBLE);
        }

        return this;
    }

    /**
     * Sets the subtitle and shows it
     *
     * @param subtitle to display
     */
    public Setting setSubtitle(String subtitle) {

        if (subtitle != null) {

            this.subtitle.setText(subtitle);
            this.subtitle.setVisibility(VISIBLE);
        }

        return this;
    }

    /**
     * Sets the background color shown while the setting is pressed
     *
     * @param selector color to display
     */
    public Setting setSelectorColor(@ColorInt int selector) {

        // Replaces the whole background on each call; the resting color is transparent.
        BackgroundUtil.setBackground(this, ColorStates.create(Color.TRANSPARENT, selector));
        return this;
    }

}
