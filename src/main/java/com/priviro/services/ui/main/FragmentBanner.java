/*
 * Shows a web page inside the app, with close, back, forward and reload buttons. onCreateView
 * finds its views, then getBundle reads the "url" argument, hideToolbar hides the host's action
 * bar, and setupUI configures the WebView and wires the buttons. getBundle must run before
 * setupWebView, because setupWebView loads the url it reads. A WebViewClient shows the progress
 * bar while each page loads, and AppSettings.BASE_URL is loaded when no usable url was given.
 */
package com.priviro.services.ui.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.util.Utility;

public class FragmentBanner extends Fragment
{
    /**
     * Address to open; it stays null when the fragment has no arguments.
     */
    String url;
    Bundle b;
    WebView webView;
    ProgressBar progressBar;
    ImageView close;
    ImageView back;
    ImageView forward;
    ImageView reload;
 
    
    /**
     * Factory that attaches the bundle which getBundle later reads for the "url" key.
     */
    public static FragmentBanner create(Bundle b) {
        FragmentBanner fragment = new FragmentBanner();
        fragment.setArguments(b);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.frame_banner, container, false);
        webView = root.findViewById(R.id.webv_banner);
        close = root.findViewById(R.id.btn_web_close);
        back = root.findViewById(R.id.btn_web_back);
        forward = root.findViewById(R.id.btn_web_forward);
        reload = root.findViewById(R.id.btn_web_reload);
        progressBar = root.findViewById(R.id.progress_bar);
        
        getBundle();
        hideToolbar();
        setupUI();
        
        return root;
    }
    
    /**
     * A missing "url" key falls back to BASE_URL right here. Missing arguments leave url null,
     * which setupWebView also maps to BASE_URL.
     */
    private void getBundle()
    {
        b = getArguments();
        if(!Utility.isEmpty(b)){
            url = b.getString("url", AppSettings.BASE_URL);
        }
    }
    
    private void setupUI(){
        setupWebView();
        setupButtonActions();
    }
    
    private void setupButtonActions()
    {
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().finish();
            }
        });
        
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Back and forward do nothing at the ends of the WebView's history rather than
                // leaving the screen.
                if(webView.canGoBack()){
                    webView.goBack();
                }
            }
        });
    
        forward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(webView.canGoForward()){
                    webView.goForward();
                }
            }
        });
    
        reload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                webView.reload();
            }
        });
    }
    
    
    private void setupWebView(){
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser. The overrides show the progress bar for each page load and hide it again
        // when the load finishes.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        
        webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport opens pages zoomed out to fit the screen
        // width. Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
    
        
        if(!Utility.isEmpty(url)){
            webView.loadUrl(url);
        }else{
            webView.loadUrl(AppSettings.BASE_URL);
        }
    }
    
    
    private void hideToolbar(){
        // The host must be an AppCompatActivity, or this cast throws. The action bar is hidden
        // only when the activity has one.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if(!Utility.isEmpty(activity.getSupportActionBar())){
            activity.getSupportActionBar().hide();
        }
    }
    
}
