/*
 * Small dropdown anchored to a switcher label that lets the user choose between searching products
 * or shops. A choice rewrites the switcher's text, calls the matching ISelect method, then closes
 * the dialog. initView highlights whichever option the switcher currently shows, so reopening the
 * dialog reflects the last choice. Call Show rather than show to get the anchored position.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cailongwang.R;

public class SearchDropDownDialog extends Dialog {

	private ISelect is;
	private TextView switcher;
	
	private TextView product;
	private TextView shop;
	
	public SearchDropDownDialog(Context context,TextView switcher,ISelect is) {
		super(context, R.style.search_dialog);
		this.switcher = switcher;
		this.is = is;
	}
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setCancelable(true);
        setContentView(R.layout.view_search_dropdown);  
        initView();
	}
	
	@SuppressWarnings("deprecation")
	public void initView(){
		product = (TextView) findViewById(R.id.product);
		product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switcher.setText("商品");
				is.onSelectProduct();
				dismiss();
			}
		});
		shop = (TextView) findViewById(R.id.shop);
		shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switcher.setText("店铺");
				is.onSelectShop();
				dismiss();
			}
		});
		// The switcher text decides the highlight: the shop option gets the accent color when the
		// text matches the shop option's label, otherwise the product option does.
		if(switcher.getText().equals("店铺")){
			shop.setTextColor(Color.parseColor("#c30d23"));
			product.setTextColor(Color.parseColor("#4d4d4d"));
		}else{
			shop.setTextColor(Color.parseColor("#4d4d4d"));
			product.setTextColor(Color.parseColor("#c30d23"));
		}
	}
	
	public void Show(){
		Window win = this.getWindow();  
        win.setGravity(Gravity.LEFT|Gravity.TOP);
        WindowManager.LayoutParams params = win.getAttributes();
        int[] start_location = new int[2];
        switcher.getLocationInWindow(start_location);
        // Places the window's top-left corner 60 px left of and 10 px above the switcher; a
        // switcher at (200, 120) puts it at (140, 110).
        params.x=start_location[0]-60;
        params.y=start_location[1]-10;
        win.setAttributes(params);  
		this.show();
	}
	
	public interface ISelect{
		void onSelectProduct();
		void onSelectShop();
	}
	
}
