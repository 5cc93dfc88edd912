/*
 * Builds a modal confirmation dialog whose style, layout and child views are all looked up by name
 * through BaseActivity.getResIdByName, so those resources must exist in the host package. The
 * constructor hides the title and the text input until setTitle or setHint shows them. setInfo and
 * the two button setters fill the rest, and getHintInput reads what the user typed.
 */
package com.brarorio.ast.hwsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarorio.ast.hwsdk.activity.BaseActivity;

public class AstDialog extends Dialog {
	
	private TextView titleView;
	
	private TextView noticeView;
	private TextView negative;
	private TextView positive;
	private EditText hintInput;

	public AstDialog(Context context) {
		super(context, BaseActivity.getResIdByName(context,"style","ast_mob_sdk_loading_FullHeightDialog"));
		setContentView(BaseActivity.getResIdByName(context,"layout","ast_mob_sdk_cancel_download_declare"));
		// Touches outside the dialog are ignored.
		setCanceledOnTouchOutside(false);
		titleView = (TextView) findViewById(BaseActivity.getResIdByName(context,"id","title"));
		titleView.setVisibility(View.GONE);
		noticeView = (TextView) findViewById(BaseActivity.getResIdByName(context,"id","notice"));
		negative = (TextView) findViewById(BaseActivity.getResIdByName(context,"id","negative"));
		positive = (TextView) findViewById(BaseActivity.getResIdByName(context,"id","positive"));
		hintInput = (EditText) findViewById(BaseActivity.getResIdByName(context,"id","alert_input"));
		hintInput.setVisibility(View.GONE);
	}
	
	public AstDialog setTitle(String title){
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public void setInfo(String info) {
		noticeView.setText(info);
	}

	
	/**
	 * The listener replaces any earlier one and is set as is, so the dialog stays open unless the
	 * listener dismisses it.
	 */
	public void setNegative(String text, View.OnClickListener listener) {
		negative.setText(text);
		negative.setOnClickListener(listener);
	}

	public void setPositive(String text, View.OnClickListener listener) {
		positive.setText(text);
		positive.setOnClickListener(listener);
	}
	
	public void setHint(String hint){
		hintInput.setVisibility(View.VISIBLE);
		hintInput.setHint(hint);
	}
	
	public String getHintInput(){
		return hintInput.getText().toString();
	}
}
