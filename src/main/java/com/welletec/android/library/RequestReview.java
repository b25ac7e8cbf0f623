/*
 * Shows a rating prompt with three buttons. askForReview, called from native code, posts the work
 * through Gateway.runOnGameThread, which then builds and shows the dialog. Each button reports a
 * code to the activity's reviewCallback (1 rate, 0 remind later, 2 no thanks) and dismisses the
 * dialog.
 */
package com.welletec.android.library;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RequestReview {
	
	static void showReviewDialog() {
		FatAppActivity c = Gateway.getActivity();
		// The callback is read once when the dialog is built, so the buttons report to the
		// callback present at that moment.
		final ReviewCallback callback = c.reviewCallback;
		String appName = FatApp.appName;
		final Dialog dialog = new Dialog(c);
		dialog.setTitle("Rate "+appName);
		LinearLayout ll = new LinearLayout(c);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(c);
		tv.setText("If you enjoy using "+appName+", please take a moment to rate it. Thanks for your support!");
		// setWidth takes pixels, so the text width does not scale with screen density.
		tv.setWidth(300);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
		
		Button b1 = new Button(c);
		b1.setText("Rate "+appName);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onReviewChoice(1);
				dialog.dismiss();
			}
		});
		ll.addView(b1);
		
		
		Button b2 = new Button(c);
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onReviewChoice(0);
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(c);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onReviewChoice(2);
				dialog.dismiss();
			}
		});
		ll.addView(b3);
		
		dialog.setContentView(ll);
		dialog.show();
	}
	
	@NativeUse
	static void askForReview() {
		Gateway.runOnGameThread(new Runnable() {
			public void run() {
				showReviewDialog();
			}
		});
	}
}
