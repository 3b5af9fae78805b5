/*
 * Quantity stepper with minus and plus buttons around a number. Each tap reads the current value
 * back from the TextView rather than from ProductNum. Plus always increments and reports the new
 * value through onDataChange. Minus first asks onSub, which may return true to block the change;
 * otherwise it decrements and reports. setProductNum sets the value from code and also reports it.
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

/**
 * 自定义的购物车商品列表自定义添加、删除控件
 */
public class SrProductNumEditorView extends LinearLayout {
	private Button editor_sub;// 减号
	private Button editor_add;// 加号
	private TextView product_num;// 商品数量
	private View rootView;

	private OnSubListener subListener;

	/**
	 * Reloaded from the displayed text on every tap, so assigning this field alone is overwritten
	 * by the next tap; use setProductNum.
	 */
	public int ProductNum = 1;
	/**
	 * Read once in onFinishInflate, so another layout must be assigned before inflation finishes
	 * and must contain editor_sub, editor_add and product_num.
	 */
	public int default_layout = R.layout.view_sr_product_num_eidtor;

	public SrProductNumEditorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SrProductNumEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SrProductNumEditorView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(default_layout, this);
		initView();
	}

	/**
	 * 初始化控件 数量、加减按钮
	 */
	public void initView() {

		editor_sub = (Button) rootView.findViewById(R.id.editor_sub);// 减号
		editor_add = (Button) rootView.findViewById(R.id.editor_add);// 加号
		product_num = (TextView) rootView.findViewById(R.id.product_num);// 商品数量

		editor_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// parseInt on the shown text, so the TextView must always hold a plain integer.
				ProductNum = Integer.parseInt(product_num.getText().toString());

				boolean ret = false;
				if (subListener != null) {
					ret = subListener.onSub(ProductNum);
				}
				// No lower bound is applied here; stopping at a minimum is left to onSub returning
				// true.
				if (!ret) {
					ProductNum -= 1;
					product_num.setText(ProductNum + "");
					// The return value of onDataChange is ignored, despite its doc comment.
					if (subListener != null) {
						subListener.onDataChange(ProductNum);
					}
				}
			}
		});

		editor_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductNum = Integer.parseInt(product_num.getText().toString());
				ProductNum += 1;
				product_num.setText(ProductNum + "");
				if (subListener != null) {
					subListener.onDataChange(ProductNum);
				}
			}
		});
	}

	public interface OnSubListener {
		/**
		 * return boolean 是否拦截
		 */
		boolean onSub(int productNum);

		/**
		 * @param productNum
		 * @return 是否拦截
		 */
		boolean onDataChange(int productNum);

	}

	public void setSubListener(OnSubListener onSubListener) {
		this.subListener = onSubListener;
	}

	/**
	 * Needs onFinishInflate to have run, since product_num is only found then.
	 */
	public void setProductNum(int num) {
		ProductNum = num;
		if (subListener != null) {
			// The listener is told before the text changes, so reading product_num inside
			// onDataChange still gives the old number.
			subListener.onDataChange(ProductNum);
		}

		product_num.setText(num + "");
	}

}
