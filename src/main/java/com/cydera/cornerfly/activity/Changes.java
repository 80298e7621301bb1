/*
 * Shows the changes string array as one block of text, one paragraph per entry; all the work is
 * done once in onCreate and nothing is kept.
 */
package com.cydera.cornerfly.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.cydera.cornerfly.R;
import com.cydera.ui.Text;
import com.cydera.ui.activity.BaseThemeActivity;

/**
 * What changed, one paragraph an entry of the changes array.
 */
public class Changes extends BaseThemeActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, Changes.class));
    }

    /**
     * Joining with two line breaks leaves a blank line between entries: {"a", "b"} shows as a, a
     * blank line, then b; an empty array gives empty text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Text) findViewById(R.id.changes)).setText(TextUtils.join("\n\n", getResources().getStringArray(R.array.changes)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changes;
    }

    @Override
    protected int getColoringId() {
        return 9;
    }

    @Override
    protected Toolbar createToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
