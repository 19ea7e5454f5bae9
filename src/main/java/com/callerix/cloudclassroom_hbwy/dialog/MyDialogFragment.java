/*
 * Builds a one-button tip dialog from its arguments and notifies the hosting activity through
 * DialogListener when the button is pressed.
 */
package com.callerix.cloudclassroom_hbwy.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.tools.DialogListener;

/**
 * 提示对话框：显示一条信息和"确定"按钮；宿主实现 DialogListener 时按下"确定"回调 positive(type)。
 */
public class MyDialogFragment extends DialogFragment {

	private static final String TYPE = "type";
	private static final String MESSAGE = "message";

	/**
	 * Type and message go into the arguments Bundle, so the framework restores them when it
	 * recreates the fragment.
	 */
	public static MyDialogFragment newInstance(int type, String message) {
		MyDialogFragment fragment = new MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TYPE, type);
		args.putString(MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Declared final so the click listener below can capture it.
		final int type = getArguments().getInt(TYPE);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_tip_title)
				.setMessage(getArguments().getString(MESSAGE))
				.setPositiveButton(R.string.dialog_tip_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A host that does not implement DialogListener gets no callback, but the
						// dialog still closes.
						if (getActivity() instanceof DialogListener) {
							((DialogListener) getActivity()).positive(type);
						}
						dialog.dismiss();
					}
				})
				.create();
	}
}
