/*
 * Lists nearby shops. Each row shows the logo, name, minimum order and delivery fee, earliest
 * delivery time, distance, a closed marker and up to three sample products. Taps lead to the shop
 * screen or to a product's detail screen. getView fills a ViewHolder cached in the row tag and
 * chooses which product slots to show from the size of the shop's NearbyProductList. addProduct
 * binds each slot, and goProductDetail launches the detail screen. Each image view stores the last
 * URL it requested in its own tag, so rebinding a recycled row to the same image skips a new
 * AQuery request.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.SrProductDetailActivity;
import com.ralritec.activity.SrShopActivity;
import com.ralritec.entity.sr.NearbyProduct;
import com.ralritec.entity.sr.ShopNearbyUser;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class SrShopListAdapter extends BaseAdapter {

	/**
	 * Held by reference to the caller's list; the shown methods only read it.
	 */
	private List<ShopNearbyUser> mShopNearbyUserList;
	private LayoutInflater mInflater;
	private Context context;
	private AQuery aq;
	private Bitmap defaultBtp;
	public SrShopListAdapter(Context context,List<ShopNearbyUser> list){
		mInflater = LayoutInflater.from(context);
		mShopNearbyUserList = list;
		this.context = context;
		this.aq = new AQuery(context);
		defaultBtp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);
	}
	@Override
	public int getCount() {
		return mShopNearbyUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return mShopNearbyUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		 ViewHolder viewHolder;
		
		if(converView == null){
			converView=mInflater.inflate(R.layout.view_sr_shoplist_item, null);
			viewHolder = new ViewHolder();
			converView.setTag(viewHolder);
		
			viewHolder.shop_logo = (ImageView)converView.findViewById(R.id.shop_logo);
			viewHolder.shop_name = (TextView)converView.findViewById(R.id.shop_name);		
			viewHolder.shop_desc = (TextView)converView.findViewById(R.id.shop_desc);
			viewHolder.shop_disp = (TextView)converView.findViewById(R.id.shop_disp);
			viewHolder.distance = (TextView)converView.findViewById(R.id.distance);
			viewHolder.goShop = (TextView)converView.findViewById(R.id.goShop);
			viewHolder.rest = (View)converView.findViewById(R.id.rest);
			
			viewHolder.ly_product = (LinearLayout) converView.findViewById(R.id.ly_product);
			viewHolder.ly_product1 = (LinearLayout) converView.findViewById(R.id.ly_product1);
			viewHolder.ly_product2 = (LinearLayout) converView.findViewById(R.id.ly_product2);
			viewHolder.ly_product3 = (LinearLayout) converView.findViewById(R.id.ly_product3);
			
			viewHolder.product_img1 = (ImageView) converView.findViewById(R.id.product_img1);
			viewHolder.product_img2 = (ImageView) converView.findViewById(R.id.product_img2);
			viewHolder.product_img3 = (ImageView) converView.findViewById(R.id.product_img3);
			viewHolder.product_price1 = (TextView) converView.findViewById(R.id.product_price1);
			viewHolder.product_price2 = (TextView) converView.findViewById(R.id.product_price2);
			viewHolder.product_price3 = (TextView) converView.findViewById(R.id.product_price3);
			viewHolder.product_spec1 = (TextView) converView.findViewById(R.id.product_spec1);
			viewHolder.product_spec2 = (TextView) converView.findViewById(R.id.product_spec2);
			viewHolder.product_spec3 = (TextView) converView.findViewById(R.id.product_spec3);
		}else{
			viewHolder = (ViewHolder) converView.getTag();
		}	
		
		final ShopNearbyUser item=(ShopNearbyUser) mShopNearbyUserList.get(position);
		
		// the tag holds the last loaded URL so recycled rows don't reload the same image
		if(item.Logo !=null && !item.Logo.equals(viewHolder.shop_logo.getTag()))
		{
			int w = Utils.dip2px(context, 60);
			// The request width is 60% of 60dp in pixels; for example, at a density of 2, 60dp is
			// 120px and the request asks for 72px, with the default image shown while loading.
			aq.id(viewHolder.shop_logo).image(item.Logo + "", false, true, (int)(w*0.6), R.drawable.default_130x130,defaultBtp,-1);
			viewHolder.shop_logo.setTag(item.Logo);
		}
		
		viewHolder.shop_name.setText(item.ShopName);
		// Both amounts use two decimals, so a DeliveryAmount of 20 and a ShipFee of 5 give
		// 起送价￥20.00|配送费￥5.00.
		viewHolder.shop_desc.setText("起送价￥"+String.format("%.2f",item.DeliveryAmount)
				+"|配送费￥"+String.format("%.2f",item.ShipFee));
		viewHolder.shop_disp.setText("最早"+item.ReserveMinute+"分钟后开始配送");
		// Under 1000 the distance is truncated to whole metres, so 850.7 shows as 850m. Otherwise
		// it is divided by 1000 and shown to two decimals, so 1500 shows as 1.50km.
		if(item.Distance<1000)
			viewHolder.distance.setText(""+(long)item.Distance+"m");
		else{
			double dd = (double)item.Distance/(double)1000;
			
			viewHolder.distance.setText(""+String.format("%.2f", dd)+"km");
		}
		
		// The rest marker is shown for shops whose IsBusiness flag is false.
		if(item.IsBusiness){
			viewHolder.rest.setVisibility(View.GONE);
		}else{
			viewHolder.rest.setVisibility(View.VISIBLE);
		}
			
		
		
		// Every branch sets all slot visibilities because rows are recycled. With three or more
		// products, the first three fill the slots and the rest are ignored. With two or one, the
		// unused slots go INVISIBLE so the filled ones keep their positions. With none, the whole
		// product strip is GONE.
		if(item.NearbyProductList.size()>=3){
			viewHolder.ly_product.setVisibility(View.VISIBLE);
			viewHolder.ly_product1.setVisibility(View.VISIBLE);
			viewHolder.ly_product2.setVisibility(View.VISIBLE);
			viewHolder.ly_product3.setVisibility(View.VISIBLE);
			addProduct(viewHolder.product_img1,
					viewHolder.product_price1,
					viewHolder.product_spec1,
					item.NearbyProductList.get(0));
			addProduct(viewHolder.product_img2,
					viewHolder.product_price2,
					viewHolder.product_spec2,
					item.NearbyProductList.get(1));
			addProduct(viewHolder.product_img3,
					viewHolder.product_price3,
					viewHolder.product_spec3,
					item.NearbyProductList.get(2));
		}else if(item.NearbyProductList.size()==2){
			viewHolder.ly_product.setVisibility(View.VISIBLE);
			viewHolder.ly_product1.setVisibility(View.VISIBLE);
			viewHolder.ly_product2.setVisibility(View.VISIBLE);
			viewHolder.ly_product3.setVisibility(View.INVISIBLE);
			addProduct(viewHolder.product_img1,
					viewHolder.product_price1,
					viewHolder.product_spec1,
					item.NearbyProductList.get(0));
			addProduct(viewHolder.product_img2,
					viewHolder.product_price2,
					viewHolder.product_spec2,
					item.NearbyProductList.get(1));
		}else if(item.NearbyProductList.size()==1){
			viewHolder.ly_product.setVisibility(View.VISIBLE);
			viewHolder.ly_product1.setVisibility(View.VISIBLE);
			viewHolder.ly_product2.setVisibility(View.INVISIBLE);
			viewHolder.ly_product3.setVisibility(View.INVISIBLE);
			addProduct(viewHolder.product_img1,
					viewHolder.product_price1,
					viewHolder.product_spec1,
					item.NearbyProductList.get(0));
		}else{
			viewHolder.ly_product.setVisibility(View.GONE);
		}
		
		// The listeners are replaced on each bind so they capture the current shop; slot n opens
		// the product at index n-1 of NearbyProductList.
		viewHolder.product_img1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goProductDetail(item.NearbyProductList.get(0));
			}
		});
		viewHolder.product_img2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goProductDetail(item.NearbyProductList.get(1));
			}
		});
		viewHolder.product_img3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goProductDetail(item.NearbyProductList.get(2));
			}
		});
		
		viewHolder.goShop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SrShopActivity.class);
				// Only the ShopID extra is passed to SrShopActivity.
				intent.putExtra("ShopID", item.ShopID);
				context.startActivity(intent);
			}
		});
		
		return converView;
	
	}
	
	/**
	 * Caches each view that is looked up once per inflated row; the numbered sets of fields map to
	 * product slots 1 to 3.
	 */
	class ViewHolder {	
		ImageView shop_logo;
		TextView shop_name,shop_desc,shop_disp,distance,goShop;
		LinearLayout ly_product,ly_product1,ly_product2,ly_product3;
		ImageView product_img1,product_img2,product_img3;
		TextView product_price1,product_price2,product_price3;
		TextView product_spec1,product_spec2,product_spec3;
		View rest;
	}
	
	// sizes the image as a square a third of the screen width (minus 30dp) and binds price/spec
	public void addProduct(ImageView img,TextView price,TextView spec,NearbyProduct pr){
		// The width is worked out in dp so the 30dp gap can be subtracted, then converted back to
		// pixels. On a 360dp-wide screen each slot is (360-30)/3 = 110dp square, and integer
		// division drops any remainder.
		int w =Utils.px2dip(context, Utils.getScreenWidth(context));
		w = (w-30)/3;
		
		w = Utils.dip2px(context, w);
		LinearLayout.LayoutParams pp =new LinearLayout.LayoutParams(w,w);
		img.setLayoutParams(pp);
		
		
		// Uses the same tag cache as the logo: a request goes out only when the slot last showed a
		// different thumbnail, and it asks for 60% of the slot width.
		if(!pr.Thumbnail.equals(img.getTag())){
			aq.id(img).image(pr.Thumbnail+"",false,true,(int)(w*0.6), R.drawable.default_130x130,defaultBtp,-1);
			img.setTag(pr.Thumbnail);
		}
			
		// Price and unit are split across two views here, while SrSearchProductAdapter joins them
		// into one styled string.
		price.setText("￥"+pr.getPrice());
		spec.setText("/"+pr.UnitNum+pr.UnitName);
	}

	public void parse(List<ShopNearbyUser> mShopNearbyUserList2) {
		
	}
	
	/**
	 * Starts SrProductDetailActivity from the adapter's context, passing the product's
	 * NearbyProductID and a From value of 1.
	 */
	public void goProductDetail(NearbyProduct item){
		Intent intent = new Intent(context,SrProductDetailActivity.class);
		intent.putExtra("ProductID", item.NearbyProductID);
		intent.putExtra("From", 1);
		context.startActivity(intent);
	}
}
