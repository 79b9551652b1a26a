/*
 * Shows an About Us page: Picasso loads a fixed drawable into an image view, and the strAboutus
 * string resource is wrapped in a small HTML page with justified paragraphs and shown in a
 * WebView.
 */
package com.garvozo.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.garvozo.R;
import com.squareup.picasso.Picasso;

public class AboutUsFragment extends Fragment {

    public static String TAG = "";
    ImageView imageView_Photo;
    WebView webView_AboutUs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        this.imageView_Photo = (ImageView) rootView.findViewById(R.id.imageView_Photo);
        this.webView_AboutUs = (WebView) rootView.findViewById(R.id.webView_AboutUs);
        Picasso.with(getActivity()).load(R.drawable.jay_done).into(this.imageView_Photo);
        // The resource text is inserted without escaping, so any HTML markup in strAboutus is
        // rendered rather than shown literally; the two empty paragraphs add space after the text.
        String myHtmlString = "<html><body><p align=\"justify\">" + getString(R.string.strAboutus) + "</p><p align=\"justify\"></p><p align=\"justify\"></p></body></html>";
        this.webView_AboutUs.loadDataWithBaseURL(null, myHtmlString, "text/html", "UTF-8", null);
        return rootView;
    }
}
