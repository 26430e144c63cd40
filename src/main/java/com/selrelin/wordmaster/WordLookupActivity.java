/*
 * Shows an online dictionary page for the word in the intent extra "word" inside a WebView, with a
 * cancelable loading dialog over it. Links open in the same WebView, and the back key walks its
 * history before leaving. A load error replaces the spinner with an alert whose OK button closes
 * the screen.
 */
package com.selrelin.wordmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WordLookupActivity extends Activity {
    private WebView webView;
    private ProgressDialog progressDialog;
    private final Handler handler = new Handler();
    /**
     * Posted through handler, so the spinner stays up for one second after a page reports
     * finished.
     */
    private final Runnable dismissDialog =
            new Runnable() {

                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordlookup);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The spinner is indeterminate and cancelable, so the user can dismiss it while the page
        // loads.
        progressDialog = ProgressDialog.show(this, "", "Loading...", true, true);
        Intent intent = getIntent();
        String word = intent.getStringExtra("word");
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WordLookupWebViewClient());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl("https://www.thefreedictionary.com/" + word);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through pages visited inside the WebView; only when there is no history left
        // does the activity handle the key itself.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class WordLookupWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Loading the URL here and returning true keeps navigation inside this WebView.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            handler.postDelayed(dismissDialog, 1000);
        }

        @Override
        public void onReceivedError(
                WebView view, int errorCode, String description, String failingUrl) {
            progressDialog.dismiss();
            // The alert is skipped if the activity is already finishing, since it would have no
            // window to show in.
            if (!isFinishing()) {
                Context rootContext = view.getRootView().getContext();
                final AlertDialog.Builder builder = new AlertDialog.Builder(rootContext);
                builder.setMessage("Error loading dictionary web page. Please try again momentarily.");
                builder.setNegativeButton("OK",
                        (dialog, which) -> {
                            dialog.cancel();
                            finish();
                        });
                builder.show();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
