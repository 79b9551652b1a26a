/*
 * Shows a remote client portal page inside this fragment in a WebView with JavaScript enabled. The
 * custom client is attached before the first loadUrl, so the first page and every link after it go
 * through MyBrowser.
 */
package com.garvozo.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.garvozo.R;

public class ClientPortalFragment extends Fragment {
    public static String TAG = "ClientPortalFragment";
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_client_portal, container, false);
        this.webView = (WebView) rootView.findViewById(R.id.webView);
        this.webView.setWebViewClient(new MyBrowser());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl("https://client-portal.example");
        return rootView;
    }

    // Keeps every navigation inside the embedded WebView.
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true cancels the default handling, which would
            // hand the link to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
