/*
 * Supplies a DialogFragment whose dialog uses the mydialog style and the dialog_loading layout;
 * setCancelable(true) lets the back key dismiss it.
 */
package com.callerix.cloudclassroom_hbwy.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_hbwy.R;

public class LoadingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.mydialog);
        dialog.setContentView(R.layout.dialog_loading);

        dialog.setCancelable(true);
        return dialog;
    }

}
