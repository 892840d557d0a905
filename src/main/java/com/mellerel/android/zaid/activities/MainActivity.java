package com.mellerel.android.zaid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import bar.SupportBar;

import com.mellerel.android.zaid.R;

import compat.ActivityDelegate;
import compat.CompatActivity;
import compat.ContextReadyListener;
import compat.DecorSupportBar;
import compat.DelegateStateSaver;
import compat.ToolbarSupportBar;

import state.StateRegistry;

public class MainActivity extends CompatActivity {

    public MainActivity() {
        ((StateRegistry) stateController.registry).registerProvider("androidx:appcompat", new DelegateStateSaver(this));
        addContextReadyListener(new ContextReadyListener(this));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // Installs the toolbar as the activity's support bar
        ActivityDelegate delegate = (ActivityDelegate) getActivityDelegate();
        // The toolbar is installed only when the delegate's host is an Activity.
        if (delegate.host instanceof Activity) {
            delegate.ensureDecor();
            SupportBar supportBar = delegate.supportBar;
            // A window-decor bar and a Toolbar cannot both act as the support bar.
            if (supportBar instanceof DecorSupportBar) {
                throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
            }
            delegate.menuInflater = null;
            // The previous bar is disposed before it is replaced, and the inflater is cleared
            // along with it.
            if (supportBar != null) {
                supportBar.dispose();
            }
            delegate.supportBar = null;
            if (toolbar != null) {
                Object host;
                ToolbarSupportBar toolbarBar = new ToolbarSupportBar(toolbar, (host = delegate.host) instanceof Activity ? ((Activity) host).getTitle() : delegate.title, delegate.windowCallback);
                delegate.supportBar = toolbarBar;
                // Window menu callbacks are routed to the new toolbar bar; when there is no
                // toolbar, the callback is set to null.
                delegate.windowCallback.barCallback = toolbarBar.menuCallback;
                toolbar.setBackInvokedCallbackEnabled(true);
            } else {
                delegate.windowCallback.barCallback = null;
            }
            // The menu is invalidated so the options menu is rebuilt against the new bar.
            delegate.invalidateMenu();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        // Items other than About are passed to the superclass.
        return super.onOptionsItemSelected(menuItem);
    }
}
