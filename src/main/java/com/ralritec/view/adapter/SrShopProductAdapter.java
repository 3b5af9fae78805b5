/*
 * Shows a shop's products with thumbnail, name, price, unit spec and monthly sales, and handles
 * two taps: the image opens the product detail screen, and the add-cart button opens a
 * spec-selection popup. The open/closed flag given at construction sets the button's background
 * and decides whether the popup may open; when closed, a toast appears instead. Dismissing the
 * popup calls the owning fragment's updateCart, so the cart is refreshed after each popup. The
 * fragment's activity is the context for inflating, image loading, toasts and starting screens, so
 * the fragment must be attached when the adapter is built.
 */
package com.ralritec.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ralritec.activity.SrProductDetailActivity;
import com.ralritec.entity.sr.NearbyProduct;
import com.ralritec.fragment.SrShopHomeFragment;
import com.ralritec.util.Utils;
import com.ralritec.view.SrProductSpecSelectView;
import com.cailongwang.R;

import java.util.List;

public class SrShopProductAdapter extends BaseAdapter implements View.OnClickListener{
	
	/**
	 * 商家是否营业
	 */
	private boolean IsBusiness=true;
	
	/**
	 * Decoded once and reused as the preset image for every row, so no bitmap is decoded on each
	 * bind.
	 */
	private Bitmap defaultBtp;

	private SrShopHomeFragment fragment;
	
	private Context context;
	
	private AQuery aq;
	
	private LayoutInflater mInflater;
	
	private List<NearbyProduct> mProductList;

	public SrShopProductAdapter(SrShopHomeFragment fragment,List<NearbyProduct> mProductList,boolean IsBusiness){
		this.fragment=fragment;
		// Also cast to Activity when the popup is shown, so this must be an Activity that contains
		// a view with id main.
		this.context=fragment.getActivity();
		mInflater=LayoutInflater.from(context);
		this.mProductList=mProductList;
		aq=new AQuery(context);
		this.IsBusiness=IsBusiness;
		defaultBtp = BitmapFactory.decodeResource(context.getResources(),R.drawable.default_130x130);
	}
	
	@Override
	public int getCount() {
		return mProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final NearbyProduct item=mProductList.get(position);
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.view_sr_shop_product_item, null);
			viewHolder.product_img=(ImageView)convertView.findViewById(R.id.product_img);
			viewHolder.product_name=(TextView)convertView.findViewById(R.id.product_name);
			viewHolder.product_price=(TextView)convertView.findViewById(R.id.product_price);
			viewHolder.product_spec=(TextView)convertView.findViewById(R.id.product_spec);
			viewHolder.sales_volume=(TextView)convertView.findViewById(R.id.sales_volume);
			viewHolder.add_cart=(Button)convertView.findViewById(R.id.add_cart);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		// Appending "" turns a null Thumbnail into the string "null" rather than passing null. The
		// remaining arguments turn the memory cache off and the file cache on, use a target width
		// of 80dp converted to pixels, and supply the fallback resource, the preset bitmap and a
		// fade-in.
		aq.id(viewHolder.product_img).image(item.Thumbnail+"", false, true, Utils.dip2px(context, 80),R.drawable.default_130x130, defaultBtp, AQuery.FADE_IN);
		
		viewHolder.product_name.setText(item.Name);
		
		viewHolder.product_price.setText("￥"+item.getPrice()+"");
		
		// UnitNum and UnitName are joined with no space; for example, 500 and "g" show "/500g".
		viewHolder.product_spec.setText("/"+item.UnitNum+item.UnitName);
		
		// Sales sits between the two fixed labels; for example, 12 gives 月销12笔.
		viewHolder.sales_volume.setText("月销"+item.Sales+"笔");
		
		// The background is chosen on every bind because recycled buttons keep their old drawable.
		if(IsBusiness){
			viewHolder.add_cart.setBackgroundResource(R.drawable.sr_add_cart_red);
		}else{
			viewHolder.add_cart.setBackgroundResource(R.drawable.sr_add_cart_gray);
		}
		// Rebuilt on each bind so that the popup receives this row's item.
		viewHolder.add_cart.setOnClickListener(new View.OnClickListener(){//加入购物车
			@Override
			public void onClick(View v) {
				if(!IsBusiness){
					toast("店家休息中,暂时无法下单");
					return;
				}
				SrProductSpecSelectView popView=new SrProductSpecSelectView(context,item);
				// Anchored at the bottom centre of the activity's main view with zero offsets.
				popView.showAtLocation((View) ((Activity)context).findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// Set after the popup is shown; every dismissal, whether or not a spec was chosen,
				// triggers updateCart.
				popView.setOnDismissListener(new PopupWindow.OnDismissListener(){
					@Override
					public void onDismiss() {
						fragment.updateCart();
					}
				});
			}
		});
		
		viewHolder.product_img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SrProductDetailActivity.class);
				// The detail screen receives the product id together with a fixed From value of 2
				// for launches from this list.
				intent.putExtra("ProductID", item.NearbyProductID);
				intent.putExtra("From", 2);
				context.startActivity(intent);
			}
			
		});
		
		return convertView;
	}
	
	/**
	 * Clears and refills the list instance held since construction, which is the caller's own
	 * list, then refreshes the views; an empty argument leaves no rows.
	 */
	public void notifyDataSetChanged(List<NearbyProduct> list){
		mProductList.clear();
		mProductList.addAll(list);
		this.notifyDataSetChanged();
	}

	class ViewHolder{
		ImageView product_img;
		TextView product_name;
		TextView product_price;
		TextView product_spec;
		TextView sales_volume;
		Button add_cart;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}
	
	public void toast(String msg){
		// The leading "" turns a null message into the text "null".
		Toast.makeText(context, ""+msg, Toast.LENGTH_SHORT).show();
	}

}
