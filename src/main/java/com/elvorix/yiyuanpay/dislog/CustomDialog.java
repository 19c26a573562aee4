/*
 * Builder collects an optional content view plus the text and listener of each button. create then
 * inflates dialog_normal_layout into a dialog with the R.style.CustomDialog theme. The private
 * constructor means dialogs come only from Builder.create. Because create caches its result,
 * setter calls made after the first create do not change the dialog it returns.
 */
package com.elvorix.yiyuanpay.dislog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvorix.yiyuanpay.R;

/**
 * A dialog with a custom content view and up to two buttons, made by its Builder.
 */
public class CustomDialog extends Dialog {

	private CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	public static class Builder {

		private final Context context;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * create assigns this field before it binds the buttons, and the click handlers read it
		 * when they fire, so each listener receives the built dialog.
		 */
		private CustomDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View view) {
			contentView = view;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/** Builds the dialog on the first call; later calls return that same dialog. A button with no text is hidden. */
		public CustomDialog create() {
			if (dialog != null) {
				return dialog;
			}
			dialog = new CustomDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			bindButton((Button) layout.findViewById(R.id.positiveButton), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton((Button) layout.findViewById(R.id.negativeButton), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			if (contentView != null) {
				((ViewGroup) layout.findViewById(R.id.content)).addView(contentView);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		private void bindButton(Button button, String text, final DialogInterface.OnClickListener listener,
				final int which) {
			// Precondition: a button that is given text must also be given a listener, because the
			// click calls the listener directly.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener receives the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
					// Nothing here dismisses the dialog, so the listener has to do that itself.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
