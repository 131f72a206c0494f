/*
 * Inflates the warning layout as this dialog fragment's view, and a click on its OK button calls
 * dismiss.
 */
package com.brinotor.android.nms.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.brinotor.android.nms.R;

/**
 * Shows the navigation warning with a button that closes it.
 */
public class WarningDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself; attaching it here as well would give it two parents.
        View view = inflater.inflate(R.layout.dialog_fragment_warning, container, false);
        view.findViewById(R.id.warning_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }
}
