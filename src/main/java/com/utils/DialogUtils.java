/*
 * Shows a confirm/cancel dialog built from a custom layout and reports the user's choice through a
 * RespCallback. The inflated view is attached to an AlertDialog, which is shown and then resized
 * to nearly the screen width. Any exception along the way is printed and swallowed, so the dialog
 * stays in whatever state it had reached.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.miaomiaojy.R;
import com.android.miaomiaojy.callback.RespCallback;

public class DialogUtils {
	
	public static void showAlertDialog(Context context,String title,String context_text, boolean isCanceledOnTouchOutside,
			final RespCallback callback) {
		
		try{
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
         final View dialogView = mInflater.inflate(R.layout.alert_dialog_layout, null);  
		 View  header = dialogView.findViewById(R.id.header);
		 TextView title_tv = (TextView)dialogView.findViewById(R.id.title);
		 TextView text=(TextView) dialogView.findViewById(R.id.text_info);
		 Button confirm = (Button)dialogView.findViewById(R.id.button_confirm);
		 Button cancel = (Button)dialogView.findViewById(R.id.button_cancel);
		 // An empty message keeps whatever text the layout defines, and an empty title hides the
		 // whole header.
		 if(!TextUtils.isEmpty(context_text))
			 text.setText(context_text);
		 if(!TextUtils.isEmpty(title)){
			 header.setVisibility(View.VISIBLE);
			 title_tv.setText(title);
		 }else
			 header.setVisibility(View.GONE);
		 final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 final AlertDialog alertDialog = builder.create();
		 // Both buttons dismiss the dialog first and then notify the callback: confirm calls
		 // onFinished(null) and cancel calls onCancel. With a null callback the buttons only close
		 // the dialog.
		 confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(alertDialog != null){
						alertDialog.dismiss();
					}
					if(callback != null){
						callback.onFinished(null);
					}
				}
			});
		 cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(alertDialog != null){
						alertDialog.dismiss();
					}
					if(callback != null){
						callback.onCancel();
					}
				}
			});
		 alertDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		 alertDialog.setView(dialogView, 0, 0, 0, 0);
		 alertDialog.show();
		 // The context must be an Activity at this point. Otherwise the cast throws after the
		 // first show(), the catch prints the error, and the dialog keeps its default size.
		 Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		 int mwidth = display.getWidth();
		 	WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
			// The width is the screen width minus 50 pixels; for example, 1080 gives 1030.
			lp.width = mwidth-50; // 宽度
			lp.height =WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			alertDialog.getWindow().setAttributes(lp);
			alertDialog.setCancelable(true);
			alertDialog.show();
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}
	
}
