/*
 * Sets up a toolbar whose own title is blanked and replaced by the layout's textViewTitle. It then
 * wires two text links, each of which opens a web page through Mics.startBrowser with an address
 * and a label. The up arrow finishes the activity, and every other menu item falls through to the
 * default handling.
 */
package com.sysaro.flippy.app.mics;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.util.Mics;

/**
 * Legal settings: opens the terms and the privacy policy, the same pages the sign-in screen and
 * the More tab link to.
 */
public class SettingsLegal extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_legal);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The bar's title is cleared so only the custom title view below shows text.
        actionBar.setTitle("");

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("Legal");

        findViewById(R.id.textViewTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingsLegal.this is needed because a plain this here would be the click
                // listener.
                Mics.startBrowser(SettingsLegal.this, "https://www.example-app.example/privacy_policy/", "Terms");
            }
        });

        findViewById(R.id.textViewPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mics.startBrowser(SettingsLegal.this, "https://www.deals-app.example/privacy_policy/", "Privacy");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The up arrow just closes this screen.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                // Any other item keeps the superclass behaviour and its return value.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
