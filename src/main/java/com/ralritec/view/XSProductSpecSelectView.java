/*
 * Shows a full-screen popup over a translucent backdrop where the user picks a quantity, a spec
 * group and a delivery date for one Product, then hands control back through IOnClick to add to
 * cart or go to order. The constructor must call initView, then initViewData, then initWindow,
 * because filling the views needs them already found and the window needs the inflated root. The
 * Product passed in is shared and changed in place: SelectDeliveryDate is set when the data is
 * bound and again when a date is picked, and SelectNum is set when a button is pressed. mFrom and
 * the product's stock decide which of the two action buttons are shown.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ralritec.entity.Product;
import com.ralritec.entity.sr.HistoryWord;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.Calendar;

public class XSProductSpecSelectView extends PopupWindow{
	private Context context;
	private View mPopView;
	private FrameLayout content;
	private ImageView product_img;
	private TextView product_name;
	private TextView product_price;
	private LinearLayout ly_older_price;
	private TextView older_product_price;
	private ProductNumEditorView num_editor;
	private XSProductSpecGrid grid_spec;
	private Button go_order;
	private Button add_cart;
	private Product mProduct;
	/**
	 * Quantity from num_editor, starting at 1; it is copied to mProduct.SelectNum only when one of
	 * the two buttons is pressed.
	 */
	private int Num=1;
	private AQuery aq;
	private Bitmap defaultBtp;
	private RelativeLayout ly_pr_disp_date;
	private TextView tx_pr_disp_date;
	private IOnClick click;
	/**
	 * Button mode: 3 hides add-to-cart, 2 hides go-to-order, and any other value shows both.
	 */
	private int mFrom=1;
	public XSProductSpecSelectView(Context context,int from,Product mProduct,IOnClick click) {
		super();
		this.mFrom=from;
		this.click=click;
		this.context=context;
		this.mProduct=mProduct;
		aq=new AQuery(context);
		defaultBtp=BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);
		initView();
		initViewData();
		initWindow();
	}
	/**
	 * Only replaces the field; the views keep showing the old product until initViewData runs
	 * again.
	 */
	public void setData(Product mProduct){
		this.mProduct=mProduct;
	}
	public void initView(){
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        mPopView=inflater.inflate(R.layout.view_xs_spec_select,null);
		content=(FrameLayout)mPopView.findViewById(R.id.content);
		product_img=(ImageView)mPopView.findViewById(R.id.product_img);
		product_name=(TextView)mPopView.findViewById(R.id.product_name);
		product_price=(TextView)mPopView.findViewById(R.id.product_price);
		ly_older_price=(LinearLayout)mPopView.findViewById(R.id.ly_older_price);
		older_product_price=(TextView)mPopView.findViewById(R.id.older_product_price);
		grid_spec=(XSProductSpecGrid)mPopView.findViewById(R.id.grid_spec);
		ly_pr_disp_date=(RelativeLayout)mPopView.findViewById(R.id.ly_pr_disp_date);
		tx_pr_disp_date=(TextView)mPopView.findViewById(R.id.tx_pr_disp_date);
		go_order=(Button)mPopView.findViewById(R.id.go_order);
		add_cart=(Button)mPopView.findViewById(R.id.add_cart);
		num_editor=(ProductNumEditorView)mPopView.findViewById(R.id.num_editor);
		// The touch y, relative to the full-screen root, is compared with the top of the content
		// panel in window coordinates, so a touch on the dimmed area above the panel dismisses the
		// popup; returning false lets the event carry on.
		mPopView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int[] content_location=new int[2];
				content.getLocationInWindow(content_location);
				if(e.getY()<content_location[1]){
					dismiss();
				}
				return false;
			}
		});
		num_editor.setSubListener(new ProductNumEditorView.OnSubListener() {
			@Override
			public boolean onSub(int num) {
				boolean sub=false;
				// At quantity 1 a toast is shown and true is returned; for any other quantity
				// false is returned.
				if(num==1){
					toast("亲,点击空白就可取消购买!");
					sub=true;
				}
				return sub;
			}
			@Override
			public boolean onDataChange(int num) {
				// Keeps Num equal to the editor's value so the buttons always commit the latest
				// quantity.
				Num=num;
				return false;
			}
			@Override
			public boolean onAdd(int num) {
				return false;
			}
		});
		add_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				// SelectNum is written before the callback so its handler finds the chosen
				// quantity on the shared Product.
				mProduct.SelectNum=Num;
				click.onAddCart();
			}
		});
		go_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mProduct.SelectNum=Num;
				click.onGoOrder();
			}
		});
	}
	public void initViewData(){
		// The thumbnail is loaded at an 80dp target width with the default bitmap as fallback; the
		// ""+ concatenation turns a null Thumbnail into the text "null".
		aq.id(product_img).image(mProduct.Thumbnail+"", false, true, Utils.dip2px(context, 80), R.drawable.default_130x130,defaultBtp,-1);
		product_name.setText(mProduct.ProductName);
		// Discount case: the first price-list entry differs from Price. For example, a first entry
		// of 8.50 against a Price of 10.00 shows "￥8.50/..." in orange and "￥10.00/..." struck
		// through below it.
		if(mProduct.ProductPriceList.size()!=0&&mProduct.ProductPriceList.size()>0&&mProduct.ProductPriceList.get(0).Price!=mProduct.Price){
			String price="￥"+mProduct.ProductPriceList.get(0).getPrice();
			SpannableString sp=new SpannableString(price+"/"+mProduct.getSpecification()+mProduct.UnitRate);
		    // The 14dp size span runs to price.length()+1 so it also covers the "/", while the
		    // colour span stops at the price; for "￥8.50" (5 chars) the size span covers 0..6 and
		    // the colour span 0..5.
		    sp.setSpan(new AbsoluteSizeSpan(14, true), 0, price.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6800")), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			product_price.setText(sp);
			product_price.setText(sp);
			ly_older_price.setVisibility(View.VISIBLE);
			older_product_price.setText("￥"+String.format("%.2f", mProduct.Price)+"/"+mProduct.getSpecification()+mProduct.UnitRate);
			older_product_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}else{
			// Without a discount Price is formatted to two decimals, for example 12.5 becomes
			// "￥12.50", and the old-price row is hidden.
			String price="￥"+String.format("%.2f", mProduct.Price);
			SpannableString sp=new SpannableString(price+"/"+mProduct.getSpecification()+mProduct.UnitRate);
		    sp.setSpan(new AbsoluteSizeSpan(14, true), 0, price.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6800")), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			product_price.setText(sp);
			ly_older_price.setVisibility(View.GONE);
		}
		// The grid is cleared, then filled with the product's groups for this ProductID; a tap on
		// a word is forwarded unchanged to the outer click.onClick.
		grid_spec.clean();
		grid_spec.addWords(mProduct.getPrGroups(), mProduct.ProductID);
		grid_spec.addClickListener(new XSProductSpecGrid.IOnClick() {
			@Override
			public void onClick(HistoryWord mWord) {
				XSProductSpecSelectView.this.click.onClick(mWord);
			}
		});
		// Sets a default so SelectDeliveryDate has a value even if the picker is never opened.
		mProduct.SelectDeliveryDate=mProduct.getDefaultDeliveryDate().getTimeInMillis();
		tx_pr_disp_date.setText(Utils.Calendar2String(mProduct.getDefaultDeliveryDate(), "yyyy-MM-dd"));
		ly_pr_disp_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				// The picker always starts at the product's default delivery date, not at an
				// earlier pick; sure() updates both the product and the label, and cancel() leaves
				// both as they were.
				CustomDatePickerDialog2 dialog=new CustomDatePickerDialog2(v.getContext(), mProduct.getDefaultDeliveryDate().getTimeInMillis(), mProduct.DeliveryDateMode,new CustomDatePickerDialog2.ICustomerDatePicker() {
					@Override
					public void sure(Calendar mDate) {
						mProduct.SelectDeliveryDate=mDate.getTimeInMillis();
						tx_pr_disp_date.setText(Utils.Calendar2String(mDate, "yyyy-MM-dd"));
					}
					@Override
					public void cancel() {
					}
				});
				dialog.show();
			}
		});
		if(mFrom==3){
			add_cart.setVisibility(View.GONE);
		}else if(mFrom==2){
			go_order.setVisibility(View.GONE);
		}else{
			go_order.setVisibility(View.VISIBLE);
			add_cart.setVisibility(View.VISIBLE);
		}
		// Runs after the mFrom branch and overrides it: for example, mFrom 3 with Stock 0 still
		// ends up showing the greyed add-to-cart button.
		if(mProduct.Stock<=0){
			// out of stock: only a disabled add-to-cart button is shown
			add_cart.setVisibility(View.VISIBLE);
			go_order.setVisibility(View.GONE);
            add_cart.setClickable(false);
            add_cart.setBackgroundResource(R.drawable.round_shape_gray);
		}
	}
	public void initWindow(){
		this.setContentView(mPopView);  
		this.setWidth(LayoutParams.MATCH_PARENT);  
		this.setHeight(LayoutParams.MATCH_PARENT);  
		// The window does not take focus but accepts outside touches; the backdrop is black at
		// alpha 0x7f, about half opacity.
		this.setFocusable(false);  
		this.setAnimationStyle(R.style.AnimBottom);  
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#7f000000")); 
		this.setBackgroundDrawable(dw); 
		this.setOutsideTouchable(true); 
	}
	/**
	 * The ""+ concatenation makes a null message show as "null" instead of being passed as null.
	 */
	public void toast(String msg){
		Toast.makeText(context, ""+msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * onClick relays spec-word taps; onGoOrder and onAddCart are called after the popup is
	 * dismissed and SelectNum is written.
	 */
	public interface IOnClick{
		public void onClick(HistoryWord mWord);
		public void onGoOrder();
		public void onAddCart();
	}
}
