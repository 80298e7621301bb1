/*
 * Holds one screen's theme and three colors, read by number from an array resource, and is passed
 * between components as a Parcelable. create finds the array by its name while the app runs.
 * writeToParcel and CREATOR write and read the same four ints in the same order, so the two must
 * change together.
 */
package com.cydera.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A screen's colors and theme. Coloring n is the array resource "coloring_n" of the app: its
 * theme, bar color, accent color and placeholder color, in that order.
 */
public class Coloring implements Parcelable {

    public final int theme;
    public final int barColor;
    public final int accent;
    public final int placeholder;

    public Coloring(int theme, int barColor, int accent, int placeholder) {
        this.theme = theme;
        this.barColor = barColor;
        this.accent = accent;
        this.placeholder = placeholder;
    }

    public static Coloring create(Context context, int id) {
        Resources resources = context.getResources();
        // The name is built from the number, so id 3 looks up coloring_3. getIdentifier returns 0
        // when no such array exists, and obtainTypedArray then throws.
        TypedArray a = resources.obtainTypedArray(resources.getIdentifier("coloring_" + id, "array", context.getPackageName()));
        // Missing entries fall back to 0: theme resource 0 and a fully transparent color.
        Coloring coloring = new Coloring(a.getResourceId(0, 0), a.getColor(1, 0), a.getColor(2, 0), a.getColor(3, 0));
        // Recycled once the values are copied out; the Coloring keeps only ints.
        a.recycle();
        return coloring;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(theme);
        out.writeInt(barColor);
        out.writeInt(accent);
        out.writeInt(placeholder);
    }

    public static final Creator<Coloring> CREATOR = new Creator<Coloring>() {
        @Override
        public Coloring createFromParcel(Parcel in) {
            return new Coloring(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public Coloring[] newArray(int size) {
            return new Coloring[size];
        }
    };
}
