package com.sysaro.flippy.app.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sysaro.flippy.app.R;

/**
 * Common screen setup. onCreate sets the layout, installs its R.id.toolbar as the action bar,
 * applies the title and then binds the views, so subclasses can use both right after
 * super.onCreate.
 */
public abstract class Base extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(setTitle());

        setUpWidget();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The up arrow just closes this screen rather than building a parent back stack.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The layout given to setContentView.
     */
    protected abstract int getLayoutResourceId();

    /**
     * Binds the views of the layout; called once the toolbar is installed.
     */
    protected abstract void setUpWidget();

    /**
     * The action bar title; an empty string leaves the bar blank.
     */
    protected abstract String setTitle();
}
