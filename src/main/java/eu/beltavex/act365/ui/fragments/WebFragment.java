/*
 * Shows a web page in an embedded WebView with JavaScript enabled, inside a MenuActivity whose
 * right drawer it locks. When a stored newLogin flag is set, it resets the flag and wipes the
 * WebView cache and all cookies before loading. State left from an earlier session is therefore
 * dropped once per login. clearCookies picks the cookie API by platform level.
 */
package eu.beltavex.act365.ui.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

public class WebFragment extends Fragment {

    /** stores the fragment view */
    public View rootView;

    private WebView webView;

    public WebFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_act365_website, container, false);

        webView = (WebView) rootView.findViewById(R.id.main_web_view);
        // The flag is saved as false before clearing, so later views of this fragment keep the
        // cookies of the current login.
        if(Tools.retrieveBoolean(getActivity(), "newLogin")){
            Tools.saveBoolean(getActivity(), "newLogin", false);
            //Clear cookies from local cache
            webView.clearCache(true);
            clearCookies(getContext());
        }
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl("https://company-portal.example/");

        // lock the right drawer
        ((MenuActivity)getActivity()).setLockRightDrawer(true);

        return rootView;
    }


    public static void clearCookies(Context context) {
        // From API 22, removeAllCookies and flush apply the change and write it to storage. Older
        // levels need the removal wrapped in a CookieSyncManager sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            log.d("Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            log.d("Using clearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
