/*
 * Color picker built on AnimatedDialog: three seek bars set red, green and blue from 0 to 255.
 * Each change updates its two-digit hex label, repaints the header with the opaque color and
 * reports it through ColorListener.onColorChanged. The select button reports the final opaque
 * color through onColorSelected and dismisses, and the dismiss button cancels. Views are found in
 * onInit, which the superclass constructor calls, so the setters work right after construction.
 */
package com.cydera.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.cydera.ui.Button;
import com.cydera.ui.R;
import com.cydera.ui.Seek;
import com.cydera.ui.Text;

public class ColorPickerDialog extends AnimatedDialog {

    /**
     * These fields have no initializers, so the values onInit assigns during the superclass
     * constructor are kept.
     */
    protected Text redText, greenText, blueText;
    protected Seek redSeek, greenSeek, blueSeek;
    protected Button selectButton, dismissButton;
    protected View header;

    private ColorListener listener;
    private VisibilityListener visibilityListener;

    public ColorPickerDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onInit() {
        super.onInit();

        // The layout must provide the header, value, seek, select and dismiss ids looked up below.
        inflateLayout(R.layout.dialog_colors_seek);

        header = findViewById(R.id.header);

        redText = (Text) findViewById(R.id.value_red);
        greenText = (Text) findViewById(R.id.value_green);
        blueText = (Text) findViewById(R.id.value_blue);

        redSeek = (Seek) findViewById(R.id.seek_red);
        redSeek.setMax(255);
        redSeek.setProgressListener(new Seek.ProgressListener() {
            @Override
            public void progressChanged(int progress, boolean fromUser) {
                // Pads to two hex digits: 10 gives "a" and then "0a", while 200 gives "c8".
                redText.setText(Integer.toHexString(progress).length() < 2 ? "0" + Integer.toHexString(progress) : Integer.toHexString(progress));
                updatePreview();
            }
        });

        greenSeek = (Seek) findViewById(R.id.seek_green);
        greenSeek.setMax(255);
        greenSeek.setProgressListener(new Seek.ProgressListener() {
            @Override
            public void progressChanged(int progress, boolean fromUser) {
                greenText.setText(Integer.toHexString(progress).length() < 2 ? "0" + Integer.toHexString(progress) : Integer.toHexString(progress));
                updatePreview();
            }
        });

        blueSeek = (Seek) findViewById(R.id.seek_blue);
        blueSeek.setMax(255);
        blueSeek.setProgressListener(new Seek.ProgressListener() {
            @Override
            public void progressChanged(int progress, boolean fromUser) {
                blueText.setText(Integer.toHexString(progress).length() < 2 ? "0" + Integer.toHexString(progress) : Integer.toHexString(progress));
                updatePreview();
            }
        });

        selectButton = (Button) findViewById(R.id.select);
        // Both buttons start hidden; setSelectText shows the select button.
        selectButton.setVisibility(View.GONE);
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alpha is forced to 255, so the listener always receives an opaque color.
                if (listener != null)
                    listener.onColorSelected(Color.argb(255, redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress()));

                dismiss();
            }
        });

        dismissButton = (Button) findViewById(R.id.dismiss);
        dismissButton.setVisibility(View.GONE);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() alone only leads to onDismissed, so the cancel callback is called here
                // first.
                onCancelled();
                dismiss();
            }
        });
    }

    /**
     * Both callbacks come from the dialog listeners wired in AnimatedDialog, and are dropped while
     * no VisibilityListener is set.
     */
    @Override
    protected void onDismissed() {
        if (visibilityListener != null)
            visibilityListener.onDismissed();
    }

    @Override
    protected void onCancelled() {
        if (visibilityListener != null)
            visibilityListener.onCancelled();
    }

    protected void updatePreview() {
        // setMax(255) caps each channel at the byte range Color.argb expects.
        header.setBackgroundColor(Color.argb(255, redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress()));

        if (listener != null)
            listener.onColorChanged(Color.argb(255, redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress()));
    }

    /**
     * Drops the alpha of the given color: 0x80FF0000 sets the header to opaque red, the seeks to
     * 255, 0, 0 and the labels to "ff", "00", "00".
     */
    public ColorPickerDialog setColor(int color) {
        header.setBackgroundColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));

        redSeek.setProgress(Color.red(color));
        greenSeek.setProgress(Color.green(color));
        blueSeek.setProgress(Color.blue(color));

        redText.setText(Integer.toHexString(Color.red(color)).length() < 2 ? "0" + Integer.toHexString(Color.red(color)) : Integer.toHexString(Color.red(color)));
        greenText.setText(Integer.toHexString(Color.green(color)).length() < 2 ? "0" + Integer.toHexString(Color.green(color)) : Integer.toHexString(Color.green(color)));
        blueText.setText(Integer.toHexString(Color.blue(color)).length() < 2 ? "0" + Integer.toHexString(Color.blue(color)) : Integer.toHexString(Color.blue(color)));

        return this;
    }

    public ColorPickerDialog setSelectText(int stringResId) {
        selectButton.setVisibility(View.VISIBLE);
        selectButton.setText(stringResId);

        return this;
    }

    public ColorPickerDialog setSelectTextColor(int color) {
        selectButton.setTextColor(color);
        dismissButton.setTextColor(color);

        return this;
    }

    public ColorPickerDialog setPlaceholder(int drawableResId) {
        return this;
    }

    /**
     * Replaces any earlier listener; null turns off both color callbacks.
     */
    public ColorPickerDialog setListener(ColorListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * onColorChanged fires on every channel change, and onColorSelected fires once per select
     * click, just before dismiss.
     */
    public interface ColorListener {

        void onColorSelected(int color);

        void onColorChanged(int color);
    }

    public interface VisibilityListener {

        void onDismissed();

        void onCancelled();
    }
}
