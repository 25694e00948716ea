/*
 * Shows the app name and a version line on a screen with a toolbar whose up arrow returns to the
 * previous screen.
 */
package com.ralrobex.manager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Информация о приложении
 */
public class AboutActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.about_toolbar);
        setSupportActionBar(toolbar);

        // These calls need the toolbar to be installed as the action bar first, which the line
        // above does.
        getSupportActionBar().setTitle(R.string.menu_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView appVersion = (TextView) findViewById(R.id.about_version);
        // The version is the fixed text "1.1" placed into the about_version format string.
        String version = getString(R.string.about_version, "1.1");
        appVersion.setText(getString(R.string.app_name) + "\n" + version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                // No break or return follows, so the up arrow also falls through to the super
                // call, whose result is returned.
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
