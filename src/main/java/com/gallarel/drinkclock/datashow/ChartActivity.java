/*
 * Shows the drink chart screen: start() opens it, and onCreate sets the content view, installs the
 * toolbar as the action bar with an up arrow, and adds a new ChartFragment into the layout's
 * frame; tapping that arrow finishes the activity.
 */
package com.gallarel.drinkclock.datashow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.daltedex.business.base.BBaseActivity;
import com.gallarel.drinkclock.R;

public class ChartActivity extends BBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ChartActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setupToolbar();

        Fragment fragment = ChartFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_settings_root, fragment).commit();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_settings);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just given the toolbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.chart_title);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This is the id the up arrow from setDisplayHomeAsUpEnabled reports; it closes this
            // screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
