/*
 * Activity with a navigation drawer: its fixed layout holds a content frame, a Navigation view and
 * a DrawerLayout, and the subclass's own layout from getContentLayoutId is inflated into the
 * frame. When a toolbar exists, it gets an ActionBarDrawerToggle that is synced after creation and
 * sees menu items first.
 */
package com.cydera.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.cydera.ui.R;
import com.cydera.ui.widget.Navigation;

public abstract class DrawerActivity extends BaseThemeActivity {

    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected FrameLayout contentFrame;
    protected Navigation navigation;

    @Override
    protected void initViews() {
        super.initViews();

        // initViews is called from the superclass onCreate after
        // setContentView(R.layout.activity_navigation), so these ids must exist in that layout.
        contentFrame = (FrameLayout) findViewById(R.id.content);
        navigation = (Navigation) findViewById(R.id.navigation);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        FrameLayout.inflate(this, getContentLayoutId(), contentFrame);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // drawerLayout is already set here because initViews ran inside super.onCreate.
        if (toolbar != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }

        // coloring was set by the superclass onCreate, either restored from saved state or built
        // from getColoringId.
        navigation.setColoring(coloring);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Without a toolbar there is no toggle.
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle, if there is one, sees the item first, and the superclass handling only runs
        // if the toggle does not consume it.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_navigation;
    }

    protected abstract int getContentLayoutId();
}
