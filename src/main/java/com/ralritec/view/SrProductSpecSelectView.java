/*
 * Shows a full-screen bottom popup where the user picks one spec of a nearby product and a count,
 * then adds it to the cart cached under "cache_sr_cart". The constructor reads the cart first. It
 * then inflates and wires the views and fills them from the product. Only after that does it set
 * up the window, because the spec callbacks need both the cart and the number editor. Selecting a
 * spec stores how many of that spec the cart already holds, the number editor stores the chosen
 * count, and submit adds the two into product.Num before saving.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ralritec.entity.sr.CacheCart;
import com.ralritec.entity.sr.NearbyProduct;
import com.ralritec.entity.sr.Standard;
import com.ralritec.util.ACache;
import com.ralritec.util.Utils;
import com.ralritec.view.adapter.SrProductSpecAdapter;
import com.cailongwang.R;

public class SrProductSpecSelectView extends PopupWindow {

	private NearbyProduct product;
	private View mPopView;
	private FrameLayout content;
	private ImageView product_img;
	private TextView product_name, product_price, sales_volume, product_spec;
	private CGridView grid_spec;
	private SrProductSpecAdapter adapter;
	private Button submit;
	private SrProductNumEditorView num_editor;
	private Context context;
	private AQuery aq;
	private Bitmap defaultBtp;
	/**
	 * Num is the count reported by the number editor, and defaultNum is how many of the selected
	 * spec the cart already holds; submit adds the two together.
	 */
	private int Num, defaultNum = 0;
	private CacheCart cart;
	private ACache mCache;

	public SrProductSpecSelectView(Context context, NearbyProduct product) {
		this.context = context;
		this.product = product;
		aq = new AQuery(context);
		mCache = ACache.get(context);
		defaultBtp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_130x130);
		cart = (CacheCart) mCache.getAsObject("cache_sr_cart");
		initView();
		initViewData();
		initWindow();
	}

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater.inflate(R.layout.view_sr_spec_select, null);
		content = (FrameLayout) mPopView.findViewById(R.id.content);
		product_img = (ImageView) mPopView.findViewById(R.id.product_img);
		product_name = (TextView) mPopView.findViewById(R.id.product_name);
		product_price = (TextView) mPopView.findViewById(R.id.product_price);
		sales_volume = (TextView) mPopView.findViewById(R.id.sales_volume);
		product_spec = (TextView) mPopView.findViewById(R.id.product_spec);
		grid_spec = (CGridView) mPopView.findViewById(R.id.grid_spec);
		submit = (Button) mPopView.findViewById(R.id.submit);
		num_editor = (SrProductNumEditorView) mPopView
				.findViewById(R.id.num_editor);
		mPopView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int content_location[] = new int[2];
				content.getLocationInWindow(content_location);
				// Only touches above the top edge of the content frame close the popup. Returning
				// false leaves the event unconsumed.
				if (e.getY() < content_location[1]) {
					// close it
					SrProductSpecSelectView.this.dismiss();
				}
				return false;
			}
		});

		num_editor.setSubListener(new SrProductNumEditorView.OnSubListener() {

			@Override
			public boolean onSub(int num) {
				boolean prevent = false;
				// At a count of 1 a hint is shown, and true goes back to the editor as the prevent
				// flag.
				if (num == 1) {
					// show msg
					toast("\u4eb2,\u70b9\u51fb\u7a7a\u767d\u5c31\u53ef\u53d6\u6d88\u8d2d\u4e70!");
					prevent = true;
				}
				return prevent;
			}

			@Override
			public boolean onDataChange(int num) {
				boolean prevent = false;
				Num = num;
				return prevent;
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter.CurStandard == null) {
					toast("\u8bf7\u9009\u62e9\u89c4\u683c!");
				} else {
					product.SelectedStandard = adapter.CurStandard;
					// The saved count is the cart's existing count plus the new one: with 2
					// already in the cart and 3 chosen, 5 is passed to AddAndSave.
					product.Num = defaultNum + Num;
					cart.AddAndSave(mCache, product);
					// set default
					product.Num = 1;
					SrProductSpecSelectView.this.dismiss();
				}
			}
		});
	}

	public void initViewData() {
		aq.id(product_img)
				.image(product.Thumbnail + "", false, true,
						Utils.dip2px(context, 80), R.drawable.default_130x130,
						defaultBtp, -1);
		product_name.setText(product.Name);
		product_price.setText("\uffe5" + product.getPrice());
		product_spec.setText("/" + product.UnitNum + product.UnitName);
		sales_volume.setText("\u6708\u552e" + product.Sales + "\u7b14");
		adapter = new SrProductSpecAdapter(context, product.Standard,
				new SrProductSpecAdapter.OnSelect() {

					@Override
					public void onSelect(Standard item) {
						// Looks up the cart entry for this product and spec ID pair. Its count, or
						// 0 when there is none, becomes defaultNum, and the editor restarts at 1.
						NearbyProduct np = cart.IsHave(item.NearbyProductID,
								item.NearbyProductStandardID);
						if (np != null) {
							defaultNum = np.Num;
						} else {
							defaultNum = 0;
						}
						num_editor.setProductNum(1);
					}
				});
		grid_spec.setAdapter(adapter);
		// With an empty standard list nothing is handed to setClick, so CurStandard can stay null
		// and submit then shows the hint.
		if (product.Standard.size() != 0) {
			Standard firstItem = product.Standard.get(0);
			adapter.setClick(firstItem);
		}
	}

	public void initWindow() {
		this.setContentView(mPopView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#7f000000"));
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
	}

	public void toast(String msg) {
		Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
	}
}
