/*
 * Shows the privacy policy page inside a WebView, under a toolbar whose back arrow closes the
 * screen. onCreate inflates the layout and calls setupViews. setupViews finds the views, installs
 * a WebViewClient and then loads the address held in the privacy_policy string resource.
 */
package com.syvolor.weather.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvolor.weather.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    WebView webView;
    Toolbar toolbar;

    private void loadPolicy() {
        webView.loadUrl(getResources().getString(R.string.privacy_policy));
        webView.requestFocus();
    }

    public void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_black));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Privacy Policy");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = findViewById(R.id.ivWebview);
        // The client is set before loading, so it handles the first page and every link followed
        // from it.
        webView.setWebViewClient(new PolicyWebViewClient());
        loadPolicy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setupViews();
    }

    private class PolicyWebViewClient extends WebViewClient {

        /**
         * The tapped address is loaded in the same view and true is returned, which keeps
         * navigation inside this WebView instead of passing the link to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
