/*
 * Shows a custom name-entry dialog on the thread of the given Handler and reports the result
 * through a listener. The constructor only posts the work, so the dialog appears later, and any
 * exception while building it is swallowed. Cancel calls onCancelled and OK passes the trimmed
 * text to onNameEntered; both dismiss the dialog first, and a null listener is allowed.
 */
package app.game;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alleto.mrbutton.R;

public class NameEntryDialog {

	public NameEntryDialog(final Context context, Handler handler, final String title, final String initialName,
			final NameEntryListener listener) {
		handler.post(new Runnable() {
			public void run() {
				try {
					showNameDialog(context, title, initialName, listener);
				} catch (Exception e) {
				}
			}
		});
	}

	protected void showNameDialog(Context context, String title, String initialName,
			final NameEntryListener listener) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Closing with the back key dismisses the dialog without calling either listener method.
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_layout_name);

		final EditText editText = dialog.findViewById(R.id.editTextName);
		// The field is cleared before the initial name is appended; if appending fails the field
		// stays empty.
		editText.setText("");
		try {
			editText.append(initialName);
		} catch (Exception e) {
		}
		View cancel = dialog.findViewById(R.id.imageButtonCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null)
					listener.onCancelled();
			}
		});
		View save = dialog.findViewById(R.id.buttonOk);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					String enteredName = editText.getText().toString().trim();
					listener.onNameEntered(enteredName);
				}
			}
		});

		TextView label = dialog.findViewById(R.id.textViewTitle);
		// The title view may be missing from the layout, in which case the title is not shown.
		if (label != null) {
			try {
				label.setText(title);
			} catch (Exception e) {
			}
		}
		dialog.show();
	}
	
	public interface NameEntryListener
	{
		void  onNameEntered(String str);
		void onCancelled();
	}
}
