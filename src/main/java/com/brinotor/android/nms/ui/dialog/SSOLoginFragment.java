/*
 * Shows a single sign-on login page in a WebView and turns a login that finishes with a service
 * ticket into an app session. The constructor picks the login URL and the WebView client, and
 * onViewCreated binds the views and calls init, which clears the WebView and loads that URL. Each
 * finished page is checked for a "ticket" query parameter; if there is one and no user is logged
 * in, the service URL and ticket go to the login service, whose status callback either opens the
 * subscriptions screen or pops back. The WebView stays hidden while pages load and is shown only
 * when a page finishes with no ticket, no earlier load error and no logged-in user. A load error
 * logs out any logged-in user, clears the WebView and shows a dialog that pops back when closed.
 */
package com.brinotor.android.nms.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brinotor.android.nms.BrinotorMobileServices;
import com.brinotor.android.nms.R;

import java.util.Locale;

public class SSOLoginFragment extends Fragment implements View.OnClickListener {
    public final static String kTag = "SSOLoginFragment";
    /**
     * Created by the constructor through createUrl, so it exists before init attaches it to the
     * WebView.
     */
    private SSOWebClient mSSOWebClient;
    private WebView mLoginWebView;
    /**
     * The page init loads: the configured login URL, or the built-in one when the configured value
     * is an empty string.
     */
    private String mCurrentUrl;
    /**
     * Set by getServiceTicket together with mServiceUrl; when no ticket is found both are reset to
     * null, so login is only ever called with a non-empty ticket.
     */
    private String mServiceTicket;
    private String mServiceUrl;
    private AppCompatImageButton mBackButton;
    // Used to keep track of the current error state
    private boolean isError;
    /**
     * Kept so a second error does not open another dialog while this one is showing, and so
     * onDestroy can dismiss it.
     */
    private AlertDialog mErrorDialog;

    /**
     * Maps each supported UI language to its two-letter code.
     */
    public enum Language {
        eEnglish("en"),
        eFrench("fr"),
        eItalian("it"),
        eSpanish("es"),
        eGerman("de");

        private final String locale;

        Language(String languageCode) {
            this.locale = languageCode;
        }

        public String getLocale() {
            return locale;
        }
    }

    /**
     * Resolves the URL before any view exists; the configured login URL is expected to be non-null
     * because isEmpty is called on it.
     */
    public SSOLoginFragment() {
        createUrl();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sso_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoginWebView = view.findViewById(R.id.login_webview);
        mBackButton = view.findViewById(R.id.sso_back_button);
        // init needs both views, so it must run after they are looked up.
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sso_back_button) {
            back();
        }
    }

    /**
     * Pops the top back stack entry; does nothing once the fragment is detached from its activity.
     */
    private void back() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.popBackStack();
        }
    }

    /**
     * Pops the current entry, then replaces the content area with the subscriptions screen and
     * adds it to the back stack under its tag. commitAllowingStateLoss lets the commit run from
     * the delayed callback even after the activity has saved its state.
     */
    private void goToSubscriptions() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            SubscriptionsFragment subscriptionsFragment = new SubscriptionsFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (fragmentTransaction != null) {
                activity.getSupportFragmentManager().popBackStack();
                fragmentTransaction.replace(android.R.id.content, subscriptionsFragment,
                                SubscriptionsFragment.kTag)
                        .addToBackStack(SubscriptionsFragment.kTag)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Upper-cases the device language and matches IT, FR, DE or ES; any other language, for
     * example "pt", falls back to eEnglish.
     */
    public static Language getLanguage() {
        Language language = Language.eEnglish;
        Locale current = Locale.getDefault();
        String languageStr = current.getLanguage().toUpperCase(current);
        if (languageStr.equals("IT"))
            language = Language.eItalian;
        else if (languageStr.equals("FR"))
            language = Language.eFrench;
        else if (languageStr.equals("DE"))
            language = Language.eGerman;
        else if (languageStr.equals("ES"))
            language = Language.eSpanish;

        return language;
    }

    private void createUrl() {
        mSSOWebClient = new SSOWebClient();
        mCurrentUrl = BrinotorMobileServices.getLoginUrl();
        // Fallback login URL when none is configured
        if (mCurrentUrl.isEmpty())
            mCurrentUrl =
                    "https://sso.account.example/sso/embed?mobile=true&showPassword=false&showTermsOfUse=true&showPrivacyPolicy=true&termsOfUseUrl=https%3A%2F%2Fwww.charts.example%2Flegal%2Fterms-of-use&privacyStatementUrl=https%3A%2F%2Fwww.charts.example%2Flegal%2Fprivacy-policy&productSupportUrl=https%3A%2F%2Fwww.charts.example%2Fsupport&cssUrl=https%3A%2F%2Faccess.charts.example%2Fcss%2Fsso-mobile.css&clientId=YOUR_CLIENT_ID&locale=en&createAccountShown=false&openCreateAccount=false";
    }

    /**
     * Resets the error flag and any ticket from an earlier view, then clears history, cache and
     * cookies before loading the login page with JavaScript on.
     */
    private void init() {
        showWebView(false);

        isError = false;
        mServiceTicket = null;
        mServiceUrl = null;
        mBackButton.setOnClickListener(this);
        mLoginWebView.getSettings().setJavaScriptEnabled(true);
        mLoginWebView.setWebViewClient(mSSOWebClient);
        clearWebView();
        Log.d(kTag, "mLoginWebView.loadUrl: " + mCurrentUrl);
        mLoginWebView.loadUrl(mCurrentUrl);
    }

    /**
     * With a live activity, shows a message whose OK button dismisses it and pops back; with no
     * activity or a finishing one, pops back at once.
     */
    private void showloginErrorDialog() {
        showWebView(false);
        if (getActivity() != null && !getActivity().isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage(getString(R.string.sso_login_failed));
            alertDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    back();
                }
            });
            mErrorDialog = alertDialog.create();
            mErrorDialog.show();
        } else {
            back();
        }
    }

    // Drops the query part of a URL so that tickets in it are not logged
    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    private boolean getServiceTicket(String url) {
        boolean ret = false;
        Log.d(kTag, withoutQuery(url));
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        mServiceUrl = uri.getScheme() + "://" + authority + uri.getPath();
        try {
            // getQueryParameter throws for opaque URIs such as "about:blank", which is treated
            // here as having no ticket.
            mServiceTicket = uri.getQueryParameter("ticket");
        } catch (Exception e) {
            Log.e(kTag, "Exception getting query params from uri:" + withoutQuery(uri.toString()));
            mServiceTicket = null;
        }

        Log.d(kTag, "-------------- DATA FROM URL--------------");
        if (mServiceTicket != null && !mServiceTicket.isEmpty()) {
            Log.d(kTag, "serviceTicket: <present>\nserviceUrl: " + mServiceUrl);
            ret = true;
        } else {
            mServiceTicket = null;
            mServiceUrl = null;
            Log.d(kTag, "No SERVICE TICKET in URL");
        }

        Log.d(kTag, "--------------      END     --------------");

        return ret;
    }

    private String retrieveCssUrl() {
        return "https://access.charts.example/css/sso-mobile.css";
    }

    /**
     * Cookies are removed from the shared CookieManager; from API 21 removal is asynchronous and
     * the callback only logs the result, while older devices use the synchronous call.
     */
    private void clearWebView() {
        Log.d(kTag, "Clearing WebView ...");
        CookieManager cookieManager = CookieManager.getInstance();
        mLoginWebView.clearHistory();
        mLoginWebView.clearCache(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    Log.d(kTag, "Cookie removed: " + value);
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Posts to the main looper so it can be called from any thread; the change is applied later,
     * in the order the calls were posted.
     */
    private void showWebView(boolean show) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mLoginWebView.setVisibility(View.VISIBLE);
                } else {
                    mLoginWebView.setVisibility(View.GONE);
                }
            }
        });
    }

    private class SSOWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            Log.d(kTag, "-------------------- START URL --------------------");
            Log.d(kTag, "url: " + withoutQuery(url));
            Log.d(kTag, "--------------------- END URL ---------------------");
            // Every page start hides the WebView, so redirects along the way are not shown.
            showWebView(false);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Holds the full finished URL only until getServiceTicket replaces it with the
            // query-less form.
            mServiceUrl = url;
            if (getServiceTicket(mServiceUrl) && !BrinotorMobileServices.isBrinotorUserLoggedIn()
            ) {
                showWebView(false);

                BrinotorMobileServices.setOnAuthentication(new BrinotorMobileServices.OnAuthenticationListener() {
                    @Override
                    public void onStatusChanged(String status) {
                        // Only the status "Succeded", compared ignoring case, counts as success;
                        // it opens the subscriptions screen after a 1000 ms delay. Any other
                        // status, null included, shows a toast and pops back.
                        if (status != null && status.equalsIgnoreCase("Succeded")) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    goToSubscriptions();
                                }
                            }, 1000);
                        } else {
                            // getString throws once the fragment is detached; the catch lets back
                            // still run in that case.
                            try {
                                Toast.makeText(getContext(),
                                                getString(R.string.sso_login_failed),
                                                Toast.LENGTH_LONG)
                                        .show();
                            } catch (Exception e) {
                            }
                            back();
                        }
                    }
                });
                boolean loginResult = BrinotorMobileServices.login(mServiceUrl, mServiceTicket);
                // A false return clears the WebView, shows the failure toast and pops back without
                // waiting for a status callback.
                if (!loginResult) {
                    clearWebView();
                    try {
                        Toast.makeText(getContext(),
                                        getString(R.string.sso_login_failed),
                                        Toast.LENGTH_LONG)
                                .show();
                    } catch (Exception e) {
                    }
                    back();
                }
                Log.d(kTag, loginResult ? "\nSSOAuthController.login return TRUE" : "\nSSOAuthController.login return FALSE");
            } else {
                // A page without a ticket is shown unless an earlier load error happened or a user
                // is already logged in.
                if (!BrinotorMobileServices.isBrinotorUserLoggedIn()) {
                    showWebView(!isError);
                } else {
                    showWebView(false);
                }
                Log.d(kTag, "\nno service ticket or service url available");
            }
        }

        /**
         * This callback also reports failed subresources, not only the main page, so any failing
         * request ends the login attempt.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.d(kTag, "onReceivedError -> request: " + request);
            isError = true;
            if (BrinotorMobileServices.isBrinotorUserLoggedIn()) {
                BrinotorMobileServices.logout();
            }
            clearWebView();

            // Opens the dialog only when none has been created or the last one is no longer
            // showing.
            if (mErrorDialog == null || !mErrorDialog.isShowing()) {
                showloginErrorDialog();
            }
        }
    }
}
