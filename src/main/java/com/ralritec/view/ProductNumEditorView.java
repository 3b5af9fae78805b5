/*
 * A quantity stepper made of a minus button, a plus button and a number text view inflated from
 * default_layout. Each click reads the number back from the text and asks the listener through
 * onSub or onAdd. Unless the listener returns true, the click changes the number by one, shows it
 * and reports it through onDataChange. The text, not ProductNum, is what each click starts from,
 * so setProductNum updates both.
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

public class ProductNumEditorView extends LinearLayout {
	public int ProductNum = 1;
	private Button editor_sub, editor_add;
	private TextView product_num;
	/**
	 * Inflated in onFinishInflate, so another layout used here must provide views with the ids
	 * editor_sub, editor_add and product_num.
	 */
	public int default_layout = R.layout.view_product_num_eidtor;

	public ProductNumEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductNumEditorView(Context context) {
		super(context);
	}

	public ProductNumEditorView(Context context, AttributeSet attrs,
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

	public void initView() {
		editor_sub = (Button) findViewById(R.id.editor_sub);
		editor_add = (Button) findViewById(R.id.editor_add);
		product_num = (TextView) findViewById(R.id.product_num);
		editor_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// parseInt throws if the text is not a whole number. There is no lower limit here:
				// 1 becomes 0 unless onSub returns true to keep it.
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
				ProductNum = Integer.parseInt(product_num.getText().toString());
				boolean ret = false;
				if (subListener != null)
					ret = subListener.onAdd(ProductNum);
				if (!ret) {
					ProductNum++;
					product_num.setText(ProductNum + "");
					if (subListener != null)
						subListener.onDataChange(ProductNum);
				}
			}
		});
	}

	private OnSubListener subListener;

	public static interface OnSubListener {
		/**
		 * onSub and onAdd get the value before the change and return true to cancel it; the result
		 * of onDataChange is not read.
		 */
		boolean onDataChange(int num);

		boolean onSub(int num);

		boolean onAdd(int num);
	}

	public void setSubListener(OnSubListener onSubListener) {
		this.subListener = onSubListener;
	}

	/**
	 * Writes to product_num, so call it only after inflation.
	 */
	public void setProductNum(int num) {
		ProductNum = num;
		product_num.setText(num + "");
	}
}
