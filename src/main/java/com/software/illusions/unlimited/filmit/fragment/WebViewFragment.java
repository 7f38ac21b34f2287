/*
 * Opens a URL in a WebView, taking the URL and action bar title from the fragment arguments, and
 * logs each opening to Crashlytics and Firebase Analytics. onCreate reads the URL into a field,
 * onCreateView inflates the layout and logs, and onViewCreated sets the title and starts loading
 * the page.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.RequestCode;

public class WebViewFragment extends ChildFragment {

    protected static final String ARG_TITLE = "title";
    protected static final String ARG_URL = "destination";
    public String url;

    /**
     * Both strings are stored with putSerializable but read back with getString; this works
     * because the stored values are Strings.
     */
    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.getArguments().putSerializable(ARG_URL, url);
        fragment.getArguments().putSerializable(ARG_TITLE, title);

        return fragment;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.WEB_VIEW_LOGIN;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString(ARG_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates directly instead of deferring to the parent. Making the root clickable and
        // focusable lets it consume touches, so they do not reach views underneath.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        rootView.setClickable(true);
        rootView.setFocusable(true);

        FirebaseCrashlytics.getInstance().log("WebViewFragment opened");
        // Logs an event named "WebViewFragment" with no parameters.
        FirebaseAnalytics.getInstance(getContext()).logEvent("WebViewFragment", null);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getArguments().getString(ARG_TITLE);
        setActionBarTitle(title);

        WebView webView = view.findViewById(R.id.wvl_web_view);
        // Uses the url read in onCreate; it is null if the argument was never set.
        webView.loadUrl(url);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_web_view;
    }
}
