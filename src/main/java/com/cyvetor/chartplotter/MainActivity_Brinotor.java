package com.cyvetor.chartplotter;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brinotor.android.nms.BrinotorMobileServices;
import com.brinotor.android.nms.ui.dialog.SSOLoginFragment;
import com.brinotor.android.nms.ui.dialog.SubscriptionsFragment;

/**
 * Vendor charts screen. The vendor's chart renderer is not part of this build, so a placeholder
 * stands in its place; the account button opens the vendor's login page, or the subscriptions
 * list when a user is signed in.
 */
public class MainActivity_Brinotor extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brinotor);

        findViewById(R.id.brinotor_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign-in state is checked on each click, so signing in or out takes effect on
                // the next press.
                if (BrinotorMobileServices.isBrinotorUserLoggedIn()) {
                    showFragment(new SubscriptionsFragment(), SubscriptionsFragment.kTag);
                } else {
                    showFragment(new SSOLoginFragment(), SSOLoginFragment.kTag);
                }
            }
        });
    }

    private void showFragment(Fragment fragment, String kTag) {
        // This replaces the whole content view, not a container in the layout. It goes on the back
        // stack under its tag, so Back returns to this screen.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, kTag)
                .addToBackStack(kTag)
                .commit();
    }
}
