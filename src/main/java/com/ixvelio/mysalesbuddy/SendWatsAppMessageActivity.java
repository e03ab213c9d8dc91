/*
 * Loads the URL from the watsAppUrl extra into an in-app WebView with JavaScript enabled.
 * SearchEnquiryActivity starts it this way from its WhatsApp action.
 */
package com.ixvelio.mysalesbuddy;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class SendWatsAppMessageActivity extends AppCompatActivity {
    WebView webView;
    String webUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_wats_app_message);
        Intent whatsAppIntent = getIntent();
        // Null when the extra is missing, and that value is passed straight to loadUrl.
        webUrl = whatsAppIntent.getStringExtra("watsAppUrl");

        webView = findViewById(R.id.webview);
        // Enable Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(webUrl);
    }
}
