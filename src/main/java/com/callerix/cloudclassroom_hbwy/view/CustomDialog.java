/*
 * Builds a dialog with no title from the dialog_custom layout, filled from string resource ids
 * that a fluent Builder collects. create() hides each text or button whose id was left at 0. It
 * wires each button that is shown to its listener, passing the matching DialogInterface button
 * constant. A button with no listener only dismisses the dialog.
 */
package com.callerix.cloudclassroom_hbwy.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;

/**
 * 自定义提示框：标题、内容和左右两个按钮（dialog_custom）。按钮点击后由回调自行 dismiss。
 */
public class CustomDialog extends Dialog {

	/**
	 * Private, so dialogs can only be made through Builder.create().
	 */
	private CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		/**
		 * These fields hold string resource ids; 0 means unset and hides the matching view.
		 */
		private int title;
		private int message;
		private int positiveText;
		private int negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// This must run before setContentView, because Android refuses window feature requests
			// once the content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_custom);
			setText((TextView) dialog.findViewById(R.id.custom_dialog_title), title);
			setText((TextView) dialog.findViewById(R.id.custom_dialog_message), message);
			setButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_positive),
					positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_negative),
					negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * Shows the string resource, or removes the view from the layout with GONE when the id is
		 * 0.
		 */
		private static void setText(TextView tv, int resId) {
			if (resId != 0) {
				tv.setText(resId);
			} else {
				tv.setVisibility(View.GONE);
			}
		}

		/**
		 * With text 0 the button is hidden and no click handler is attached.
		 */
		private static void setButton(final CustomDialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A given listener takes over the whole click, including dismissing. For
					// example, setPositiveButton(id, l) makes a tap call l.onClick(dialog,
					// BUTTON_POSITIVE), and the dialog stays open unless l dismisses it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
