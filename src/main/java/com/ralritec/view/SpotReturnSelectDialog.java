/*
 * Modal quantity picker that shows a counter starting from defaultNum and lets the user step it
 * down or up. On confirm it reports the final value to an ISelectBox; the other button calls
 * cancel. num is the single count shared by the step buttons and the confirm handler.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cailongwang.R;

public class SpotReturnSelectDialog extends Dialog{

	private TextView select_cancel;
	private TextView select_sure;
	private ISelectBox isb;
	private int num;
	
	private TextView product_editor_num;
	private Button product_editor_sub;
	private Button product_editor_add;
	
	public SpotReturnSelectDialog(Context context,int defaultNum,ISelectBox isb) {
		super(context, R.style.CustomProgressDialog);
		this.isb = isb;
		this.num = defaultNum;
	}
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // The dialog is not cancelable, so only the confirm and cancel buttons close it.
        setCancelable(false);
        this.setContentView(R.layout.view_spot_return_select_dialog);  
        initView();
	}
	
	
	private void initView() {
		product_editor_num = (TextView) this.findViewById(R.id.product_editor_num);
		product_editor_num.setText(num+"");
		product_editor_sub = (Button) this.findViewById(R.id.product_editor_sub);
		product_editor_sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The decrement is skipped at 0, so from a start of 0 or more the count never
				// drops below 0; starting at 1, two presses leave 0.
				if(num != 0)
					product_editor_num.setText((--num)+"");
			}
		}); 
		product_editor_add = (Button) this.findViewById(R.id.product_editor_add);
		product_editor_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No upper limit is applied to the count.
				product_editor_num.setText((++num)+"");
			}
		});
		
		select_sure = (TextView) this.findViewById(R.id.select_sure);
		select_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Dismisses first, then passes the current count.
				isb.sure(num);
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
	
	public interface ISelectBox{
		public void sure(int num);
		public void cancel();
	}
	
}
