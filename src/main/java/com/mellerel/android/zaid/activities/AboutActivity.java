/*
 * Displays an about screen: it inflates the about layout and loads the about_us string resource
 * into its WebView as HTML decoded as UTF-8.
 */
package com.mellerel.android.zaid.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.mellerel.android.zaid.R;

public class AboutActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        WebView webView = findViewById(R.id.webView);
        String s = getString(R.string.about_us);
        webView.loadData(s, "text/html; charset=utf-8", "utf-8");
    }


}
