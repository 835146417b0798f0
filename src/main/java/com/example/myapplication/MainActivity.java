/*
 * Shows a single WebView as the activity's entire content and, once created, asks Permissions to
 * show its notification permission dialog.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.PushNotification.Permissions;

public class MainActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        // Acts on the extras of the notification that opened the app
        new Permissions(this).showNotificationPermissionDialog();
    }

    /**
     * webView is assigned only in onCreate, so calling this earlier throws NullPointerException.
     */
    public void setURL(String url) {
        webView.loadUrl(url);
    }
}
