/*
 * A row that combines a title, an optional subtitle and a Check box, where tapping anywhere on the
 * row flips the box. The constructor inflates the layout, applies text, text colors and selector
 * color from XML through the public setters, and installs the row click handler. The box's change
 * listener is attached only in onAttachedToWindow. It forwards each checked change to the stored
 * CheckChangeListener. Before the first attachment the box has no listener from this view, so
 * changes made then, including through setChecked, reach no CheckChangeListener. Setters return
 * this for chaining.
 */
package com.cydera.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.cydera.ui.Check;
import com.cydera.ui.R;
import com.cydera.ui.Text;
import com.cydera.ui.compat.BackgroundUtil;
import com.cydera.ui.compat.ColorCompat;
import com.cydera.ui.graphics.ColorStates;

public class SettingCheck extends FrameLayout {

    /**
     * Callback that receives the box's new checked value after each change made while the
     * forwarding listener is installed.
     */
    public interface CheckChangeListener {

        void onChecked(boolean isChecked);
    }

    protected Text title, subtitle;
    protected Check box;

    /**
     * The forwarding listener reads this at call time, so it may be set or replaced before or
     * after attachment; when it is null, changes are dropped.
     */
    private CheckChangeListener listener;

    public SettingCheck(Context context) {
        this(context, null);
    }

    public SettingCheck(Context context, AttributeSet attributes) {
        this(context, attributes, 0);
    }

    public SettingCheck(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);

        // The layout must supply the box, text and subtext ids with these types, or the casts or
        // later setter calls fail.
        inflate(context, R.layout.view_setting_check, this);

        box = (Check) findViewById(R.id.box);
        title = (Text) findViewById(R.id.text);
        subtitle = (Text) findViewById(R.id.subtext);

        TypedArray a = getContext().obtainStyledAttributes(attributes, R.styleable.com_cydera_ui,
                defStyleAttr, 0);

        setTitle(a.getString(R.styleable.com_cydera_ui_text));
        setSubtitle(a.getString(R.styleable.com_cydera_ui_subtext));
        // Unlike Setting, text colors are applied on every construction, falling back to
        // text_primary_dark and text_secondary_dark.
        setTitleColor(a.getColor(R.styleable.com_cydera_ui_coloringText,
                ColorCompat.getColor(getResources(), R.color.text_primary_dark)));
        setSubtitleColor(a.getColor(R.styleable.com_cydera_ui_coloringSubtext,
                ColorCompat.getColor(getResources(), R.color.text_secondary_dark)));
        setSelectorColor(a.getColor(R.styleable.com_cydera_ui_coloringSelector,
                ColorCompat.getColor(getResources(), R.color.black_pressed)));

        a.recycle();

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flipping the box itself keeps the box as the only holder of checked state, so a
                // row tap reaches the listener the same way setChecked does.
                box.setChecked(!box.isChecked());
            }
        });
    }

    /**
     * Sets the title
     *
     * @param title to display
     */
    public SettingCheck setTitle(String title) {

        // Unlike setSubtitle, this does not change visibility; the title's visibility comes from
        // the layout.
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
    public SettingCheck setSubtitle(String subtitle) {

        if (subtitle != null) {

            this.subtitle.setText(subtitle);
            this.subtitle.setVisibility(VISIBLE);
        }

        return this;
    }

    /**
     * Set title text color
     */
    public SettingCheck setTitleColor(@ColorInt int color) {

        title.setTextColor(color);
        return this;
    }

    /**
     * Set subtitle text color
     */
    public SettingCheck setSubtitleColor(@ColorInt int color) {

        subtitle.setTextColor(color);
        return this;
    }

    /**
     * Check the box, notifying the listener
     */
    public SettingCheck setChecked(boolean isChecked) {

        // The listener hears of this only once the view has been attached, since that is when the
        // box listener is installed.
        box.setChecked(isChecked);
        return this;
    }

    /**
     * Listen for checked changes
     */
    public SettingCheck setChangeListener(CheckChangeListener listener) {

        this.listener = listener;
        return this;
    }

    /**
     * Sets the background color shown while the setting is pressed
     *
     * @param selector color to display
     */
    public SettingCheck setSelectorColor(@ColorInt int selector) {

        BackgroundUtil.setBackground(this, ColorStates.create(Color.TRANSPARENT, selector));
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new listener object is installed on every attach; setOnCheckedChangeListener replaces
        // the previous one, so reattaching does not duplicate callbacks.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (listener != null) {

                    listener.onChecked(isChecked);
                }
            }
        });
    }

}
