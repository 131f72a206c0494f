// Stand-in for the chart vendor's sign-in and account service (not served here). It signs in
// only accounts that a test adds itself; no accounts ship with it.
package com.brinotor.android.nms;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrinotorMobileServices {

    public interface OnAuthenticationListener {
        void onStatusChanged(String status);
    }

    private static class Account {
        final String userName;
        final List<NMSBrinotorProduct> products;

        Account(String userName, List<NMSBrinotorProduct> products) {
            this.userName = userName;
            this.products = products;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static OnAuthenticationListener listener;
    private static String userName;

    public static void addAccount(String ticket, String userName, List<NMSBrinotorProduct> products) {
        accounts.put(ticket, new Account(userName, products));
    }

    public static void clearAccounts() {
        accounts.clear();
    }

    // No login page is configured, so callers use their own.
    public static String getLoginUrl() {
        return "";
    }

    public static boolean isBrinotorUserLoggedIn() {
        return userName != null;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setOnAuthentication(OnAuthenticationListener onAuthenticationListener) {
        listener = onAuthenticationListener;
    }

    public static boolean login(String serviceUrl, final String ticket) {
        if (serviceUrl == null || serviceUrl.isEmpty() || ticket == null || ticket.isEmpty()) {
            return false;
        }
        final OnAuthenticationListener reportTo = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Account account = accounts.get(ticket);
                String status;
                if (account != null) {
                    userName = account.userName;
                    NMSApplicationSettings.products = account.products;
                    status = "Succeded";
                } else {
                    status = "Failed";
                }
                if (reportTo != null) {
                    reportTo.onStatusChanged(status);
                }
            }
        });
        return true;
    }

    public static void logout() {
        userName = null;
        NMSApplicationSettings.products = null;
    }
}
