/*
 * Builds and shows a dialog with a title, an HTML body, an image and up to four buttons. The
 * setters only store settings. show and showDelayed post a task to the given Handler, and that
 * task builds the Dialog from a layout. Each button, and the body image, dismisses the dialog
 * before calling the matching listener method. Exceptions during building or HTML parsing are
 * ignored.
 */
package com.alleto.mrbutton;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageDialog {

	private String body;
	private int imageRes;
	/**
	 * A null title hides the title view.
	 */
	private String title = null;
	private Html.ImageGetter imageGetter = null;
	private boolean showLater = true;
	private boolean showBody=true;
	/**
	 * Zero keeps the layout's own text on the Never button.
	 */
	private int neverTextRes=0;
	
	/**
	 * Called once per press, after the dismiss. The body image and OK call onOk, Cancel and Later
	 * call onLater. A back-press cancel calls none of them.
	 */
	public interface DialogListener {
		void onOk();
		void onNever();
		void onLater();
	}
	
	private DialogListener listener;
	
	private void showDialog(Context context){
		final Dialog dialog=new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A transparent window background lets only the layout's own background show.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		//set the custom dialog components - text, image and button
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.image_dialog_layout);

		ImageView bodyView=dialog.findViewById(R.id.imageViewBody);

		if(neverTextRes!=0) {
			Button btnNever = dialog.findViewById(R.id.buttonNever);
			if (btnNever != null) {
				btnNever.setText(neverTextRes);
			}
		}

		if(showBody) {

			bodyView.setImageResource(imageRes);

			bodyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null)
						listener.onOk();
				}
			});
		}
		else{
			dialog.findViewById(R.id.imageViewBody).setVisibility(View.GONE);
		}

		dialog.findViewById(R.id.imageButtonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(listener!=null)
					listener.onLater();
			}
		});
		
		if(title!=null){
			TextView textTitle=dialog.findViewById(R.id.textViewTitle);
			textTitle.setText(title);
		}
		else{
			dialog.findViewById(R.id.textViewTitle).setVisibility(View.GONE);
		}
		if(showLater)
			dialog.findViewById(R.id.buttonLater).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(listener!=null)
						listener.onLater();
				}
			});
		else
			dialog.findViewById(R.id.buttonLater).setVisibility(View.GONE);

		if(showNever)
			dialog.findViewById(R.id.buttonNever).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(listener!=null)
						listener.onNever();
				}
			});
		else
			dialog.findViewById(R.id.buttonNever).setVisibility(View.GONE);
		
		dialog.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(listener!=null)
					listener.onOk();
			}
		});
		
		// If parsing throws, the text view keeps whatever the layout gave it.
		TextView textBody=dialog.findViewById(R.id.textViewBody);
		if(textBody!=null){
			try {
				if (imageGetter == null) {
					textBody.setText(Html.fromHtml(body));
				} else {
					textBody.setText(Html.fromHtml(body, imageGetter, null));
				}
			} catch (Exception ex) {}
		}
		dialog.show();
	}

	/**
	 * Unlike setBody, this returns nothing, so it cannot be chained. setBody leaves any image
	 * getter set here in place.
	 */
	public void setBodyHtml(String html, Html.ImageGetter imageGetter){
		this.body = html;
		this.imageGetter = imageGetter;
	}
	
	public ImageDialog setBody(String body){
		this.body = body;
		return this;
	}

	public ImageDialog setImageRes(int imageRes){
		this.imageRes = imageRes;
		return this;
	}
	
	public ImageDialog setListener(DialogListener listener){
		this.listener = listener;
		return this;
	}

	public void setTitle(String title){
		this.title = title;
	}
	
	public void show(Context context, Handler parentHandler){
		// Uses a fixed 200 ms delay.
		showDelayed(context, parentHandler, 200);
	}
	
	/**
	 * The dialog is built on the handler's thread after the delay. Any exception is swallowed, and
	 * then no dialog appears.
	 */
	public void showDelayed(final Context context, Handler parentHandler, int millis){
		parentHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					showDialog(context);
				}catch (Exception ex){}
			}
		}, millis);
		

	}

	public void setShowBody(boolean showBody){
		this.showBody=showBody;
	}
	public void setShowLater(boolean showLater){
		this.showLater=showLater;
	}

	public void setNeverTextRes(int neverTextRes){
		this.neverTextRes=neverTextRes;
	}

	/**
	 * Defaults to false, so the Never button stays hidden unless it is enabled; Later defaults to
	 * shown.
	 */
	private boolean showNever;
	public void setShowNever(boolean showNever){
		this.showNever=showNever;
	}
}
