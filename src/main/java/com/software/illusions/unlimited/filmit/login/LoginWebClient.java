package com.software.illusions.unlimited.filmit.login;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import lombok.Generated;

public abstract class LoginWebClient extends WebViewClient {
    public Listener listener;

    public abstract String getLoginUrl();

    public abstract String getRedirectUrl();

    public abstract String parseLoginResult(String url);

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onIndicateProgress(false);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Exception e;

        if (errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT) {
            e = new IOException();
        } else {
            e = new Exception();
        }

        listener.onError(e);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String urlLoad = request.getUrl().toString();

        if (!urlLoad.startsWith(getRedirectUrl())) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        String code = parseLoginResult(urlLoad);

        if (TextUtils.isEmpty(code)) {
            listener.onError(new Exception("Empty code"));
        } else {
            listener.onSuccess(code);
        }

        return true;
    }

    @Generated
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onIndicateProgress(boolean progress);

        void onSuccess(String code);

        void onError(Exception e);
    }
}
