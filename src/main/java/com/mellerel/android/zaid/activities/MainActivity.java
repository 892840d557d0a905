/*
 * Hosts the main screen: it sets the layout, installs the toolbar as the support action bar and,
 * on a fresh start only, adds an InputFragment to the container. Its options menu comes from
 * menu_main, and the about item opens AboutActivity.
 */
package com.mellerel.android.zaid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellerel.android.zaid.R;

public class MainActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        // Installs the toolbar as the activity's support bar
        setSupportActionBar(toolbar);
        // A fresh start shows the input screen; after a restart the fragment manager restores it.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new InputFragment()).commit();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            // Returning true marks the about item as handled; every other item goes to the
            // superclass.
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
