/*
 * A vertical drawer panel. The constructor inflates the header, and each add call appends an item
 * row or a one-pixel divider in call order. Rows are kept by identifier: select walks them to tint
 * the current row and recolor every title, and hideItem uses them to find a row. The coloring and
 * the selected identifier are stored, so setColoring can apply the selection again with the new
 * accent.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.cydera.ui.Image;
import com.cydera.ui.R;
import com.cydera.ui.Text;
import com.cydera.ui.compat.ColorCompat;
import com.cydera.ui.theme.Coloring;

/**
 * The drawer's panel: a header, then the items and dividers in the order they are added. Tapping
 * an item reports its identifier to the listener.
 */
public class Navigation extends LinearLayout {

    public interface OnItemClickListener {

        void onItemClick(int identifier);
    }

    public static class Item {

        /**
         * Reported to the listener and used as the row's key. If two items share an identifier,
         * the later row replaces the earlier one in rows while both stay on screen.
         */
        protected final int identifier;
        /**
         * Drawable and string resource ids; both stay 0 if never set.
         */
        protected int icon;
        protected int title;

        public Item(int identifier) {
            this.identifier = identifier;
        }

        public Item setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Item setTitle(int title) {
            this.title = title;
            return this;
        }
    }

    /**
     * A marker type: add(Divider) draws a line and keeps nothing of it.
     */
    public static class Divider {
    }

    protected View header;
    protected Image headerImage;
    protected Text title, subtitle;

    // Item rows by identifier
    protected SparseArray<View> rows = new SparseArray<>();
    /**
     * May be null; a click then reports nothing.
     */
    protected OnItemClickListener listener;
    protected Coloring coloring;
    /**
     * Stays 0 until select is called; setColoring selects this identifier again.
     */
    protected int selected;

    public Navigation(Context context) {
        this(context, null);
    }

    public Navigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Inflates into this layout, so the header views come before any row added later.
        inflate(context, R.layout.view_navigation, this);

        header = findViewById(R.id.header);
        headerImage = (Image) findViewById(R.id.image);
        title = (Text) findViewById(R.id.text);
        subtitle = (Text) findViewById(R.id.subtext);
    }

    public Navigation setHeaderImage(int drawableId) {
        headerImage.setImageResource(drawableId);
        return this;
    }

    public Navigation setHeaderColor(int color) {
        header.setBackgroundColor(color);
        return this;
    }

    public Navigation showHeader() {
        header.setVisibility(VISIBLE);
        return this;
    }

    public Navigation setTitle(int stringId) {
        title.setText(stringId);
        return this;
    }

    public Navigation setSubtitle(int stringId) {
        subtitle.setText(stringId);
        return this;
    }

    public Navigation add(final Item item) {
        // Inflated without a parent, so the attributes of the row's root layout are dropped, and
        // addView gives it LinearLayout's default size.
        View row = inflate(getContext(), R.layout.view_navigation_item, null);
        ((Image) row.findViewById(R.id.image)).setImageResource(item.icon);
        ((Text) row.findViewById(R.id.text)).setText(item.title);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so a listener set after add still receives
                // clicks.
                if (listener != null) listener.onItemClick(item.identifier);
            }
        });

        rows.put(item.identifier, row);
        addView(row);
        return this;
    }

    public Navigation add(Divider divider) {
        View line = new View(getContext());
        line.setBackgroundColor(ColorCompat.getColor(getResources(), R.color.black_pressed));
        // The height of 1 is in pixels, not dp.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        return this;
    }

    public Navigation setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Marks the item as the current one: its row is tinted and its title takes the accent color.
     * The change is immediate whether or not it is animated.
     */
    public Navigation select(int identifier, boolean animate) {
        selected = identifier;
        // Every row is set to either selected or normal, so the previous selection is cleared in
        // the same pass; an identifier with no row leaves all rows normal.
        for (int i = 0; i < rows.size(); i++) {
            boolean current = rows.keyAt(i) == identifier;
            // Without a coloring, the current title keeps the normal text color, and only the
            // tinted background marks it.
            rows.valueAt(i).setBackgroundColor(current ? ColorCompat.getColor(getResources(), R.color.black_pressed) : Color.TRANSPARENT);
            ((Text) rows.valueAt(i).findViewById(R.id.text)).setTextColor(current && coloring != null ? coloring.accent
                    : ColorCompat.getColor(getResources(), R.color.text_primary_dark));
        }
        return this;
    }

    public Navigation hideItem(int identifier) {
        // Unknown identifiers are ignored. A hidden row is gone from the layout but stays in rows,
        // so select still styles it.
        if (rows.get(identifier) != null) rows.get(identifier).setVisibility(GONE);
        return this;
    }

    public Navigation setColoring(Coloring coloring) {
        this.coloring = coloring;
        // Applies the current selection again, so titles take the new accent at once.
        return select(selected, false);
    }
}
