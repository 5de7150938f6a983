/*
 * Displays the URL received as an intent extra in a WebView with JavaScript enabled, and uses the
 * URL as the action bar title.
 */
package com.ralrovia.horiv2.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;

public class WebActivity extends AppCompatActivity {
    private static final String TAG = "WebActivity";

    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Static, so it is shared by all instances, and each new instance overwrites it with its own
     * URL.
     */
    public static String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        if(getActionBar()!=null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }

        if(Strings.D) Log.e(TAG, "onCreate");
        // The URL is read as a Serializable and cast to String, so callers must store it under
        // ARG_ITEM_ID.
        mUrl = (String)getIntent().getSerializableExtra(ARG_ITEM_ID);
        getSupportActionBar().setTitle(mUrl);

        WebView webView = findViewById(R.id.web_webview);
        // JavaScript is enabled before loadUrl, so scripts run from the first page load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(mUrl);
    }

    @Override
    public void onDestroy(){
        if(Strings.D) Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

}
