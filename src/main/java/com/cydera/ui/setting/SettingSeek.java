package com.cydera.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydera.ui.Image;
import com.cydera.ui.R;
import com.cydera.ui.Seek;
import com.cydera.ui.Text;

/**
 * A setting row with an optional icon, title, subtitle and value text above a Seek. Seek events
 * are forwarded to the listeners given through setChangeListener and setTouchListener.
 */
public class SettingSeek extends FrameLayout {

    protected Image icon;
    protected Text title, value, subtitle;
    protected Seek seekBar;

    protected Seek.ProgressListener valueListener;
    protected Seek.TrackingListener touchListener;

    public SettingSeek(Context context) {
        this(context, null);
    }

    public SettingSeek(Context context, AttributeSet attributes) {
        this(context, attributes, 0);
    }

    public SettingSeek(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);

        inflate(context, R.layout.view_setting_seek, this);

        icon = (Image) findViewById(R.id.image);
        seekBar = (Seek) findViewById(R.id.seek);
        title = (Text) findViewById(R.id.text);
        subtitle = (Text) findViewById(R.id.subtext);
        value = (Text) findViewById(R.id.value);

        TypedArray a = getContext().obtainStyledAttributes(attributes, R.styleable.com_cydera_ui,
                defStyleAttr, 0);

        // Every setter here skips null or 0, so attributes missing from the XML keep the layout's
        // look.
        setIcon(a.getDrawable(R.styleable.com_cydera_ui_image));
        setTitle(a.getString(R.styleable.com_cydera_ui_text));
        setSubtitle(a.getString(R.styleable.com_cydera_ui_subtext));
        setValueVisible(a.getBoolean(R.styleable.com_cydera_ui_value, false));
        // With no attributes set, the range defaults to min 0 and max 100.
        setMin(a.getInt(R.styleable.com_cydera_ui_min, 0));
        setMax(a.getInt(R.styleable.com_cydera_ui_max, 100));
        // A default of 0 means "not set", because the color setters ignore 0. As a result, fully
        // transparent black can't be chosen this way.
        setPrimaryColor(a.getColor(R.styleable.com_cydera_ui_coloringPrimary, 0));
        setPrimaryDarkColor(a.getColor(R.styleable.com_cydera_ui_coloringPrimaryDark, 0));
        setTrackColor(a.getColor(R.styleable.com_cydera_ui_coloringBackground, 0));

        a.recycle();

        // These wrappers are installed once. The outer listener fields are read at call time, so
        // callers can set, replace or clear them later.
        seekBar.setTrackingListener(new Seek.TrackingListener() {

            @Override
            public void onTrackingStarted(int value) {

                if (touchListener != null) {

                    touchListener.onTrackingStarted(value);
                }
            }

            @Override
            public void onTrackingStopped(int value) {

                if (touchListener != null) {

                    touchListener.onTrackingStopped(value);
                }
            }

        });

        seekBar.setProgressListener(new Seek.ProgressListener() {

            @Override
            public void progressChanged(int progress, boolean fromUser) {

                // The value text follows every reported change, from the user or from code, even
                // while it is hidden.
                value.setText(String.valueOf(progress));

                if (valueListener != null) {

                    valueListener.progressChanged(progress, fromUser);
                }
            }

        });

        // Shows the current progress before any change has been reported.
        value.setText(String.valueOf(seekBar.getProgress()));
    }

    /**
     * Sets the primary color, used for the icon and the thumb
     *
     * @param color for the icon and the thumb, ignored when 0
     */
    public SettingSeek setPrimaryColor(@ColorInt int color) {

        // 0 is treated as unset, so neither the icon nor the thumb changes.
        if (color != 0) {

            icon.setColoringPrimary(color);
            seekBar.setThumbColor(color);
        }

        return this;
    }

    /**
     * Sets a secondary color, the one displayed between min or max
     *
     * @param color for the seekbar progress or the line connecting thumb to min or max
     */
    public SettingSeek setPrimaryDarkColor(@ColorInt int color) {

        if (color != 0) {

            seekBar.setProgressColor(color);
        }

        return this;
    }

    /**
     * Sets the track color, this color is used on the
     * unselected space beside the progress color
     *
     * @param color for the track of the seekbar, ignored when 0
     */
    public SettingSeek setTrackColor(@ColorInt int color) {

        if (color != 0) {

            seekBar.setTrackColor(color);
        }

        return this;
    }

    /**
     * Set seekbar progress to the value passed
     *
     * @param progress where seekbar to display
     */
    public SettingSeek setProgress(int progress) {

        seekBar.setProgress(progress);
        return this;
    }

    /**
     * Sets the icon and shows it
     *
     * @param icon to display
     */
    public SettingSeek setIcon(Drawable icon) {

        if (icon != null) {

            this.icon.setImageDrawable(icon);
            this.icon.setVisibility(VISIBLE);
        }

        return this;
    }

    /**
     * Sets the title and shows it
     *
     * @param title to display
     */
    public SettingSeek setTitle(String title) {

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
    public SettingSeek setSubtitle(String subtitle) {

        if (subtitle != null) {

            this.subtitle.setText(subtitle);
            this.subtitle.setVisibility(VISIBLE);
        }

        return this;
    }

    /**
     * Sets the min value for the seekbar to read from
     */
    public SettingSeek setMin(int min) {

        seekBar.setProgressOffset(min);
        return this;
    }

    /**
     * Sets the max value for the seekbar to read from
     */
    public SettingSeek setMax(int max) {

        seekBar.setMax(max);
        return this;
    }

    /**
     * Specifies whether to show value or not
     */
    public SettingSeek setValueVisible(boolean enabled) {

        // GONE rather than INVISIBLE, so a hidden value takes up no space.
        value.setVisibility(enabled ? VISIBLE: GONE);
        return this;
    }

    /**
     * Sets the listener for progress
     */
    public SettingSeek setChangeListener(Seek.ProgressListener listener) {

        valueListener = listener;
        return this;
    }

    /**
     * Sets the touch listener for user interactions with Seeks thumb
     */
    public SettingSeek setTouchListener(Seek.TrackingListener listener) {

        touchListener = listener;
        return this;
    }

}
