/*
 * Tests the vendor account flow on the vendor charts screen. The account button opens an embedded
 * sign-in page when signed out and a subscriptions list when signed in. Tests register accounts
 * with addAccount, and sign-in succeeds when a finished page URL carries a ticket matching a
 * registered account. The web view client is driven directly through onPageFinished and
 * onReceivedError. The vendor services keep their login state in statics, so reset logs out and
 * clears accounts both before and after every test. Fragment changes and delayed posts run on the
 * main looper, so each step idles it before fragments, dialogs or toasts are checked.
 */
package com.cyvetor.chartplotter;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brinotor.android.nms.BrinotorMobileServices;
import com.brinotor.android.nms.NMSBrinotorProduct;
import com.brinotor.android.nms.ui.dialog.SSOLoginFragment;
import com.brinotor.android.nms.ui.dialog.SubscriptionsFragment;
import com.brinotor.android.nms.ui.dialog.WarningDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vendor sign-in and subscriptions, from the vendor charts screen's account button. */
@RunWith(RobolectricTestRunner.class)
public class VendorSignInTest {
    /**
     * Every finished-page URL in the tests is built on this base, with the ticket, if any, as a
     * query parameter.
     */
    private static final String PAGE = "https://sso.account.example/sso/login";
    private MainActivity_Brinotor activity;
    private FragmentManager fm;

    @Before
    public void start() {
        // Calling reset before as well as after keeps login state left by another test class out
        // of this one.
        reset();
        activity = Robolectric.buildActivity(MainActivity_Brinotor.class).setup().get();
        fm = activity.getSupportFragmentManager();
    }

    @After
    public void reset() {
        BrinotorMobileServices.logout();
        BrinotorMobileServices.clearAccounts();
        // Removes any authentication listener the activity registered with the static services.
        BrinotorMobileServices.setOnAuthentication(null);
    }

    private void clickAccount() {
        activity.findViewById(R.id.brinotor_account_button).performClick();
        idle();
    }

    private static void idle() {
        // Runs main-thread work that is already due, such as fragment transactions, without moving
        // the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView openLogin() {
        clickAccount();
        // The login fragment is found by its tag, and the web view is read from its layout.
        return fm.findFragmentByTag(SSOLoginFragment.kTag).getView()
                .findViewById(com.brinotor.android.nms.R.id.login_webview);
    }

    private static void finish(WebView webView, String url) {
        // Calls the client's onPageFinished directly, as though the web view had just loaded url.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    private void signIn(String name, NMSBrinotorProduct... products) {
        // Registers the account and logs in straight away with ticket T-1, without the web page; a
        // null products array is passed on as a null list.
        BrinotorMobileServices.addAccount("T-1", name, products == null ? null : Arrays.asList(products));
        BrinotorMobileServices.login(PAGE, "T-1");
        idle();
    }

    private View subscriptionsView(int id) {
        clickAccount();
        return fm.findFragmentByTag(SubscriptionsFragment.kTag).getView().findViewById(id);
    }

    @Test
    public void accountButtonOpensTheLoginPage() {
        WebView webView = openLogin();
        // The web view first loads the embed page and stays hidden while it loads.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://sso.account.example/sso/embed?"));
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void knownTicketSignsInThenShowsSubscriptionsASecondLater() {
        BrinotorMobileServices.addAccount("ST-42", "Ann", Collections.emptyList());
        WebView webView = openLogin();
        // ST-42 matches the account registered above, so the login succeeds.
        finish(webView, PAGE + "?service=x&ticket=ST-42");
        assertTrue(BrinotorMobileServices.isBrinotorUserLoggedIn());
        // Subscriptions are not shown yet; they appear after a one-second delay.
        assertNull(fm.findFragmentByTag(SubscriptionsFragment.kTag));

        // Moves the looper clock on by one second so the delayed post runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment subscriptions = fm.findFragmentByTag(SubscriptionsFragment.kTag);
        assertTrue(subscriptions.isVisible());
        assertNull(fm.findFragmentByTag(SSOLoginFragment.kTag));
        // The login fragment is gone and only one back stack entry remains.
        assertEquals(1, fm.getBackStackEntryCount());
        TextView title = subscriptions.getView().findViewById(com.brinotor.android.nms.R.id.subscriptionText);
        assertEquals("Subscriptions of Ann", title.getText().toString());
    }

    @Test
    public void unknownTicketShowsFailureToastAndGoesBack() {
        WebView webView = openLogin();
        // No account is registered for this ticket, so the login fails, a toast is shown and the
        // login fragment is popped.
        finish(webView, PAGE + "?ticket=ST-unknown");
        assertFalse(BrinotorMobileServices.isBrinotorUserLoggedIn());
        assertEquals(activity.getString(R.string.sso_login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(fm.findFragmentByTag(SSOLoginFragment.kTag));
    }

    @Test
    public void pageWithoutTicketIsShown() {
        WebView webView = openLogin();
        finish(webView, PAGE + "?service=x");
        // A page without a ticket is left for the user to fill in, so the web view is made
        // visible.
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(BrinotorMobileServices.isBrinotorUserLoggedIn());
    }

    @Test
    public void loadErrorsShowOneErrorDialogWhoseOkGoesBack() {
        WebView webView = openLogin();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Two sub-resource errors in a row must still show only one dialog.
        client.onReceivedError(webView, new SubResource(), null);
        client.onReceivedError(webView, new SubResource(), null);
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A page that finishes after an error keeps the web view hidden.
        finish(webView, PAGE);
        assertEquals(View.GONE, webView.getVisibility());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sso_login_failed),
                dialog.<TextView>findViewById(android.R.id.message).getText().toString());
        // The dialog's OK is its negative button; clicking it closes the dialog and pops the login
        // fragment.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(fm.findFragmentByTag(SSOLoginFragment.kTag));
    }

    @Test
    public void backButtonGoesBack() {
        openLogin();
        // Back pops the login fragment and leaves the back stack empty.
        activity.findViewById(com.brinotor.android.nms.R.id.sso_back_button).performClick();
        idle();
        assertNull(fm.findFragmentByTag(SSOLoginFragment.kTag));
        assertEquals(0, fm.getBackStackEntryCount());
    }

    @Test
    public void signedInUserSeesAllProducts() {
        signIn("Ann", new NMSBrinotorProduct("Baltic", "2027-01-31"),
                new NMSBrinotorProduct("North Sea", "2027-06-30"));
        ListView list = (ListView) subscriptionsView(com.brinotor.android.nms.R.id.subListView);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second product, built by the adapter as a fresh view.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("North Sea", ((TextView) row.findViewById(com.brinotor.android.nms.R.id.subscription_name)).getText().toString());
        assertEquals("2027-06-30", ((TextView) row.findViewById(com.brinotor.android.nms.R.id.subscription_expiry)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(com.brinotor.android.nms.R.id.empty_subscription).getVisibility());
    }

    @Test
    public void noProductsShowsTheEmptyView() {
        // Casting null to the array type makes the varargs array itself null, so signIn registers
        // a null product list.
        signIn("Ann", (NMSBrinotorProduct[]) null);
        View empty = subscriptionsView(com.brinotor.android.nms.R.id.empty_subscription);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(com.brinotor.android.nms.R.id.subListView)).getAdapter().getCount());
    }

    @Test
    public void logoutSignsOutAndGoesBack() {
        signIn("Ann");
        subscriptionsView(com.brinotor.android.nms.R.id.sl_tb_sub_logoutButton).performClick();
        idle();
        assertFalse(BrinotorMobileServices.isBrinotorUserLoggedIn());
        assertNull(fm.findFragmentByTag(SubscriptionsFragment.kTag));
        // After logout the account button leads to the sign-in page again.
        clickAccount();
        assertTrue(fm.findFragmentByTag(SSOLoginFragment.kTag) != null);
    }

    @Test
    public void doneGoesBackStillSignedIn() {
        signIn("Ann");
        subscriptionsView(com.brinotor.android.nms.R.id.sl_tb_sub_doneButton).performClick();
        idle();
        assertNull(fm.findFragmentByTag(SubscriptionsFragment.kTag));
        assertTrue(BrinotorMobileServices.isBrinotorUserLoggedIn());
    }

    @Test
    public void warningButtonShowsTheWarningDialog() {
        signIn("Ann");
        subscriptionsView(com.brinotor.android.nms.R.id.sl_toolbarbottom_warningbutton).performClick();
        idle();
        // The warning dialog fragment is tagged with the app's warning_tag string.
        DialogFragment warning = (DialogFragment) fm.findFragmentByTag(activity.getString(R.string.warning_tag));
        assertTrue(warning instanceof WarningDialogFragment);
        assertTrue(warning.getDialog().isShowing());
        warning.getDialog().findViewById(com.brinotor.android.nms.R.id.warning_ok_button).performClick();
        idle();
        assertNull(fm.findFragmentByTag(activity.getString(R.string.warning_tag)));
    }

    /** A failed load of a page's part (not the main frame). */
    private static class SubResource implements WebResourceRequest {
        /**
         * A stylesheet under the login page; the other methods return fixed values for the client
         * to read.
         */
        public Uri getUrl() { return Uri.parse(PAGE + "/style.css"); }
        public boolean isForMainFrame() { return false; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return false; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    }
}
