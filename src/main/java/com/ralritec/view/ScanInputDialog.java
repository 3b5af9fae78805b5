/*
 * Modal dialog that collects a typed code. It focuses the text field and raises the soft keyboard
 * shortly after creation. On confirm it hands the entered text to an ISelectBox; the other button
 * calls the callback's cancel. Views are looked up in onCreate, so setSelectButton and the title
 * setter work only once show has run.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cailongwang.R;

import java.util.Timer;
import java.util.TimerTask;

public class ScanInputDialog extends Dialog{

	private TextView select_dialog_title;
	private TextView select_cancel;
	private EditText code_input;
	private TextView select_sure;
	private ISelectBox isb;
	
	public ScanInputDialog(Context context,ISelectBox isb) {
		super(context, R.style.CustomProgressDialog);
		this.isb = isb;
	}
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // The dialog is not cancelable, so back presses and outside taps do nothing; it closes
        // only through the two buttons, and each button reports to the callback.
        setCancelable(false);
        this.setContentView(R.layout.view_scan_input_dialog);  
        initView();
	}
	
	
	private void initView() {
		select_dialog_title = (TextView) this.findViewById(R.id.select_dialog_title);
		code_input = (EditText) this.findViewById(R.id.code_input);
		code_input.setFocusable(true);
		code_input.setFocusableInTouchMode(true);
		code_input.requestFocus(0);
		
		Timer timer = new Timer(); 
    	// Runs on a Timer thread after 300 ms, so the keyboard is requested once the dialog has
    	// appeared with the field focused.
    	timer.schedule(new TimerTask() { 
		      public void run() {
		    	  InputMethodManager inputManager = (InputMethodManager) code_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		 	      inputManager.showSoftInput(code_input, 0); 
		      } 
    	}, 300);
		
		
		
		select_sure = (TextView) this.findViewById(R.id.select_sure);
		select_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The field is read after dismiss, and the text may be empty because nothing
				// checks it.
				isb.sure(code_input.getText().toString());
			}
		});
		select_cancel = (TextView) this.findViewById(R.id.select_cancel);
		select_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				isb.cancel();
			}
		});
	}
	
	/**
	 * Needs the dialog to be created first; before that, both button fields are still null.
	 */
	public ScanInputDialog setSelectButton(String t1,String t2){
		select_cancel.setText(t1);
		select_sure.setText(t2);
		return this;
	}
	
	public ScanInputDialog show(String title,String msg){
		// show() runs first so that onCreate has set select_dialog_title; a null title keeps the
		// layout's own text.
		show();
		if(title != null){
			select_dialog_title.setText(title);
		}
		return this;
	}
	
	public interface ISelectBox{
		public void sure(String code);
		public void cancel();
	}
	
}
