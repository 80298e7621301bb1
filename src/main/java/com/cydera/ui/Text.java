/*
 * A text view that can render with a font loaded from assets, tint its background, pass text
 * through EmojiProcessor and give each case-insensitive match of a pattern a translucent
 * background. Every setText call, including the one from the superclass constructor, goes through
 * the override, which adds highlight spans before emoji processing. Only setEmojiEnabled re-sets
 * the current text; a new pattern or highlight color applies from the next setText.
 */
package com.cydera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import com.cydera.ui.emoji.EmojiProcessor;
import com.cydera.ui.util.RegexEscaper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Text extends AppCompatTextView {

    protected String highlightPattern;
    protected int highlightColor;
    protected boolean emojiEnabled;

    /**
     * Shared by all instances, keyed by resource name and holding at most 12 typefaces.
     */
    protected static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);

    public static Typeface loadTypeface(Context context, String resource) {
        if (typefaceCache.get(resource) == null) {
            // Reads fonts/ plus the name plus .ttf from assets; createFromAsset throws if the file
            // is missing.
            typefaceCache.put(resource, Typeface.createFromAsset(context.getAssets(), "fonts/" + resource + ".ttf"));
        }

        return typefaceCache.get(resource);
    }

    public Text(Context context) {
        this(context, null);
    }

    public Text(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Text(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_cydera_ui, defStyleAttr, 0);

            // Emoji is set first and re-sets the text while the pattern is still unset, so text
            // given in XML gets no highlight here.
            setEmojiEnabled(a.getBoolean(R.styleable.com_cydera_ui_emoji, false));
            setHighlightPattern(a.getString(R.styleable.com_cydera_ui_highlight));
            setPatternHighlightColor(a.getColor(R.styleable.com_cydera_ui_coloringHighlight, 0));
            setBackgroundFilter(a.getColor(R.styleable.com_cydera_ui_coloringBackground, 0));

            if (a.getString(R.styleable.com_cydera_ui_typeface) != null)
                setTypeface(Text.loadTypeface(context, a.getString(R.styleable.com_cydera_ui_typeface)));

            a.recycle();
        }
    }

    public Text setHighlightPattern(String highlightPattern) {
        this.highlightPattern = highlightPattern;
        return this;
    }

    public Text setPatternHighlightColor(int highlightColor) {
        // Keeps the RGB and sets alpha to 35 of 255, so red 255, green 0, blue 0 becomes argb(35,
        // 255, 0, 0).
        this.highlightColor = Color.argb(35, Color.red(highlightColor), Color.green(highlightColor), Color.blue(highlightColor));
        return this;
    }

    public Text setBackgroundFilter(int backgroundColor) {
        // mutate keeps the multiply filter from reaching other views that share the background's
        // drawable state; a color of 0 or no background leaves it untouched.
        if (backgroundColor != 0 && getBackground() != null)
            getBackground().mutate().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);

        return this;
    }

    public Text setEmojiEnabled(boolean emojiEnabled) {
        this.emojiEnabled = emojiEnabled;
        setText(getText());
        return this;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(highlightPattern))
            super.setText(emojiEnabled ? EmojiProcessor.process(getContext().getApplicationContext(), text) : text, type);
        else {
            // Highlight every non-empty case-insensitive match of the pattern. Null text reads as
            // empty, as TextView shows it.
            if (text == null) text = "";
            // The pattern is compiled again on every setText call.
            final Pattern pattern = Pattern.compile(RegexEscaper.escape(highlightPattern), Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(text);

            // The builder copies the text so spans can be added; exclusive spans do not grow over
            // text inserted at a match's edges.
            Spannable content = new SpannableStringBuilder(text);
            while (matcher.find()) {
                if (matcher.start() != matcher.end())
                    content.setSpan(new BackgroundColorSpan(highlightColor), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Emoji processing runs on the content that already carries the highlight spans.
            super.setText(emojiEnabled ? EmojiProcessor.process(getContext(), content) : content, type);
        }
    }

}
