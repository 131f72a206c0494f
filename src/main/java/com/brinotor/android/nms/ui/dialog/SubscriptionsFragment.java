/*
 * Shows the subscriptions of the logged-in user: the product list from the application settings
 * fills a list view, and the user name fills the heading text. Done pops this screen off the back
 * stack, Logout ends the session first and then pops, and the warning button opens a warning
 * dialog. All views and listeners are set up in onCreateView.
 */
package com.brinotor.android.nms.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brinotor.android.nms.NMSApplicationSettings;
import com.brinotor.android.nms.NMSBrinotorProduct;
import com.brinotor.android.nms.BrinotorMobileServices;
import com.brinotor.android.nms.R;
import com.brinotor.android.nms.ui.utils.SubscriptionAdapter;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsFragment extends Fragment {


    /**
     * Used by the login screen as both the fragment tag and the back stack name when it opens this
     * screen.
     */
    public static String kTag = "SubscriptionsFragment";
    private ListView listView;
    private ListView listViewNA;


    private Button doneButton;
    private Button warningButton;

    private List<NMSBrinotorProduct> productListCompatible;
    private List<NMSBrinotorProduct> productListNotCompatible;

    /**
     * Pops the top back stack entry; does nothing once the fragment is detached.
     */
    private void back(){
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        productListCompatible = new ArrayList<NMSBrinotorProduct>();
        productListNotCompatible = new ArrayList<NMSBrinotorProduct>();

        View view = inflater.inflate(R.layout.dialog_fragment_subscriptions, container, false);
        productListCompatible = NMSApplicationSettings.getProducts();

        doneButton = view.findViewById(R.id.sl_tb_sub_doneButton);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        Button logoutButton = view.findViewById(R.id.sl_tb_sub_logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrinotorMobileServices.logout();
                back();
            }
        });

        // A null or empty product list shows the empty-subscription notice; the list view still
        // gets an adapter built on the same list.
        if (productListCompatible == null || productListCompatible.isEmpty()) {
            view.findViewById(R.id.empty_subscription).setVisibility(View.VISIBLE);
        }
        listView = view.findViewById(R.id.subListView);

        // Needs an attached activity, since getActivity is dereferenced here.
        SubscriptionAdapter adapter = new SubscriptionAdapter(getActivity().getBaseContext(), productListCompatible);
        listView.setAdapter(adapter);


        TextView subscriptionTextView = view.findViewById(R.id.subscriptionText);
        String userName = BrinotorMobileServices.getUserName();
        // Inserts the user name into the subscription_0 format string for the heading.
        subscriptionTextView.setText(getResources().getString(R.string.subscription_0, userName));


        warningButton = view.findViewById(R.id.sl_toolbarbottom_warningbutton);
        warningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WarningDialogFragment warningDialogFragment = new WarningDialogFragment();
                onClickBottom(warningDialogFragment, R.string.warning_tag);

            }
        });


        return view;
    }


    /**
     * Applies the dialog theme with the normal style and shows the dialog in this fragment's
     * manager, tagged with the text of the given string resource.
     */
    private void onClickBottom(DialogFragment dialogFragment, int tag) {
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme);
        dialogFragment.show(getFragmentManager(), getString(tag));
    }
}
