/*
 * Dialog listing a shop's product categories, sized and placed against a clicked view. onCreate
 * makes it 80% as wide as that view, and Show pins it near the bottom-left, 48 dp up. The shop id
 * is read from the hosting ShopHomeActivity and handed to the adapter together with the list.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.ralritec.activity.ShopHomeActivity;
import com.ralritec.entity.ProductCategory;
import com.ralritec.util.Utils;
import com.ralritec.view.adapter.ShopCategoryListAdapter;
import com.cailongwang.R;

import java.util.List;

public class ShopCategoryDropUpDialog extends Dialog {

	private List<ProductCategory> categoryList;
	private View click;
	private int with=0;
	private int ShopID;
	private ListView shop_category_list;
	
	public ShopCategoryDropUpDialog(Context context,List<ProductCategory> categoryList,View click) {
		super(context, R.style.search_dialog);
		// Requires the context to be a ShopHomeActivity; any other context fails this cast.
		ShopID = ((ShopHomeActivity)context).ShopID;
		this.categoryList = categoryList;
		this.click = click;
	}
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setCancelable(true);
        setContentView(R.layout.view_shop_category_dialog);  
        WindowManager.LayoutParams lp =getWindow().getAttributes();
        // click must already be laid out at this point; a view 500 px wide gives a dialog 400 px
        // wide.
        with = (int) (click.getWidth()*0.8);
        lp.width = with;
        getWindow().setAttributes(lp);
        initView();
	}
	
	public void initView(){
		shop_category_list = (ListView) findViewById(R.id.shop_category_list);
		ShopCategoryListAdapter adapter = new ShopCategoryListAdapter(this,categoryList,ShopID);
		shop_category_list.setAdapter(adapter);
	}
	
	public void Show(){
		Window win = this.getWindow();  
        win.setGravity(Gravity.LEFT|Gravity.BOTTOM);
        WindowManager.LayoutParams params = win.getAttributes();
        int[] start_location = new int[2];
        click.getLocationInWindow(start_location);
        // The x offset is 10% of the click width; for a 500 px view it is 50, which leaves 50 px
        // on either side of the 80% window when that view starts at the left edge.
        params.x = (int) (click.getWidth()*0.1);
        // Measured up from the bottom edge, because of the BOTTOM gravity.
        params.y = Utils.dip2px(getContext(), 48);
        win.setAttributes(params);  
		this.show();
	}
	
	public interface ISelect{
		void onSelect(View view);
	}
	
}
