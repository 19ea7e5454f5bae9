package com.callerix.cloudclassroom_hbwy.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_hbwy.R;

/**
 * Loading dialog with a custom style; it stays cancelable, so the user can dismiss it.
 */
public class LoadingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog builder = new Dialog(getActivity(), R.style.mydialog);
        builder.setContentView(R.layout.dialog_loading);

        builder.setCancelable(true);
        return builder;
    }

}
