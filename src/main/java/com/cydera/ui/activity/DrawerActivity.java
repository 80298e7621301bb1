package com.cydera.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.cydera.ui.ResourceIds;
import com.cydera.ui.widget.Navigation;

public abstract class DrawerActivity extends BaseThemeActivity {

    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected FrameLayout contentFrame;
    protected Navigation navigation;

    @Override
    protected void initViews() {
        super.initViews();

        // Runs inside the base onCreate right after setContentView, so these ids come from
        // activity_navigation.
        contentFrame = (FrameLayout) findViewById(ResourceIds.id.content);
        navigation = (Navigation) findViewById(ResourceIds.id.navigation);
        drawerLayout = (DrawerLayout) findViewById(ResourceIds.id.drawer);

        // The subclass layout is inflated into the content frame instead of being set as the
        // activity content.
        FrameLayout.inflate(this, getContentLayoutId(), contentFrame);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // The base onCreate has already run initViews and createToolbar, so drawerLayout and
        // toolbar are set by this point.
        super.onCreate(savedInstance);

        if (toolbar != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, ResourceIds.string.drawer_open, ResourceIds.string.drawer_close);

            if (g() != null) {
                g().a(true);
                g().b(true);
            }
        }

        navigation.setColoring(coloring);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        drawerToggle.a();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees the item first, and the superclass handling only runs if the toggle does
        // not consume it.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.layout.activity_navigation;
    }

    protected abstract int getContentLayoutId();
}
