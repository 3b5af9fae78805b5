/*
 * The same quantity stepper as ProductNumEditorView, built from its own layout, where only the
 * minus step can be cancelled by the listener. Each click parses the number from the text, changes
 * it by one and calls onDataChange with the new value. setProductNum writes both the field and the
 * text and works only after inflation.
 */
package com.ralritec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cailongwang.R;

public class ProductNumEditorView2 extends LinearLayout {
	public int ProductNum = 1;
	private Button editor_sub, editor_add;
	private TextView product_num;
	public int default_layout = R.layout.view_scan_product_num_eidtor;

	public ProductNumEditorView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductNumEditorView2(Context context) {
		super(context);
	}

	public ProductNumEditorView2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(default_layout, this);
		initView();
	}

	public void setProductNum(int num) {
		ProductNum = num;
		product_num.setText(num + "");
	}

	public void initView() {
		editor_sub = (Button) findViewById(R.id.editor_sub);
		editor_add = (Button) findViewById(R.id.editor_add);
		product_num = (TextView) findViewById(R.id.product_num);
		editor_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If onSub returns true the value is kept; otherwise it drops by one, e.g. 2 to 1,
				// with no lower limit.
				ProductNum = Integer.parseInt(product_num.getText().toString());
				boolean ret = false;
				if (subListener != null)
					ret = subListener.onSub(ProductNum);
				if (!ret) {
					ProductNum--;
					product_num.setText(ProductNum + "");
					if (subListener != null)
						subListener.onDataChange(ProductNum);
				}
			}
		});
		editor_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus always adds one, without asking the listener first.
				ProductNum = Integer.parseInt(product_num.getText().toString());
				ProductNum++;
				product_num.setText(ProductNum + "");
				if (subListener != null)
					subListener.onDataChange(ProductNum);
			}
		});
	}

	private OnChangeListener subListener;

	/**
	 * onDataChange gets the new value and its result is ignored; onSub gets the value before the
	 * decrement.
	 */
	public static interface OnChangeListener {
		boolean onDataChange(int num);

		boolean onSub(int num);
	}

	public void setOnChangeListener(OnChangeListener onSubListener) {
		this.subListener = onSubListener;
	}

}
