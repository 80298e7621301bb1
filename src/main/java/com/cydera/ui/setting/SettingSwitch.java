/*
 * A row with a title, an optional subtitle and a SwitchCompat toggle that flips when the row is
 * tapped. The constructor inflates the layout, applies text, text colors and selector color from
 * XML, and installs the row click handler. Checked changes reach the SwitchChangeListener through
 * a toggle listener that onAttachedToWindow installs, so before the first attachment this view
 * reports no change. setCheckedSilently removes that listener while it changes state, then
 * installs a fresh forwarding listener. A silent call made before attachment therefore starts
 * reporting later changes. Setters return this.
 */
package com.cydera.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.cydera.ui.R;
import com.cydera.ui.Text;
import com.cydera.ui.compat.BackgroundUtil;
import com.cydera.ui.compat.ColorCompat;
import com.cydera.ui.graphics.ColorStates;

public class SettingSwitch extends FrameLayout {

    /**
     * Callback that receives the toggle's new checked value whenever a forwarding listener is
     * installed on the toggle.
     */
    public interface SwitchChangeListener {

        void onCheckedChanged(boolean isChecked);
    }

    protected Text title, subtitle;
    protected SwitchCompat toggle;

    /**
     * Both forwarding listeners read this at call time, so replacing it takes effect immediately;
     * when it is null, changes are dropped.
     */
    private SwitchChangeListener listener;

    public SettingSwitch(Context context) {
        this(context, null);
    }

    public SettingSwitch(Context context, AttributeSet attributes) {
        this(context, attributes, 0);
    }

    public SettingSwitch(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);

        inflate(context, R.layout.view_setting_switch, this);

        // The switch is looked up under the box id and must be a SwitchCompat, or the cast fails.
        toggle = (SwitchCompat) findViewById(R.id.box);
        title = (Text) findViewById(R.id.text);
        subtitle = (Text) findViewById(R.id.subtext);

        TypedArray a = getContext().obtainStyledAttributes(attributes, R.styleable.com_cydera_ui,
                defStyleAttr, 0);

        setTitle(a.getString(R.styleable.com_cydera_ui_text));
        setSubtitle(a.getString(R.styleable.com_cydera_ui_subtext));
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

                // Flipping the toggle rather than storing state here lets its listener, once
                // installed, report a row tap the same way as setChecked.
                toggle.setChecked(!toggle.isChecked());
            }
        });
    }

    /**
     * Sets the title
     *
     * @param title to display
     */
    public SettingSwitch setTitle(String title) {

        // Unlike setSubtitle, the title's visibility is left as the layout sets it.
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
    public SettingSwitch setSubtitle(String subtitle) {

        if (subtitle != null) {

            this.subtitle.setText(subtitle);
            this.subtitle.setVisibility(VISIBLE);
        }

        return this;
    }

    /**
     * Set title text color
     */
    public SettingSwitch setTitleColor(@ColorInt int color) {

        title.setTextColor(color);
        return this;
    }

    /**
     * Set subtitle text color
     */
    public SettingSwitch setSubtitleColor(@ColorInt int color) {

        subtitle.setTextColor(color);
        return this;
    }

    /**
     * Check the item, notifying the listener
     */
    public SettingSwitch setChecked(boolean isChecked) {

        // This reports to the listener only once a forwarding listener exists, that is after
        // attachment or an earlier setCheckedSilently.
        toggle.setChecked(isChecked);
        return this;
    }

    /**
     * Silently check the item
     */
    public SettingSwitch setCheckedSilently(boolean isChecked) {

        // Removing the listener first keeps this state change from reaching the
        // SwitchChangeListener, so restoring a saved value is not reported as a change.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(isChecked);
        // The listener is installed again afterwards so that later taps are still reported; it
        // forwards the same way as the one from onAttachedToWindow.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (listener != null) {

                    listener.onCheckedChanged(isChecked);
                }
            }
        });

        return this;
    }

    /**
     * Listen for checked changes
     */
    public SettingSwitch setChangeListener(SwitchChangeListener listener) {

        this.listener = listener;
        return this;
    }

    /**
     * Sets the background color shown while the setting is pressed
     *
     * @param selector color to display
     */
    public SettingSwitch setSelectorColor(@ColorInt int selector) {

        // Replaces the whole background on each call; the resting color is transparent.
        BackgroundUtil.setBackground(this, ColorStates.create(Color.TRANSPARENT, selector));
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This replaces any listener set earlier, including one from setCheckedSilently, so
        // reattaching does not report a change twice.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (listener != null) {

                    listener.onCheckedChanged(isChecked);
                }
            }
        });
    }

}
