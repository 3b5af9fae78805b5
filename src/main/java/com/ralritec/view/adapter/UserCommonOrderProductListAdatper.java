/*
 * Binds the order items of one sub-order to rows showing thumbnail, name, specification, quantity,
 * unit price and a comment button. Items are copied out of the SubOrder into a private list, at
 * construction and again in notifyDataSetChanged2. Each getView reads the status of the shared
 * main order object, so a status changed elsewhere on that same OrderInfoFromWeb shows on the next
 * redraw. Tapping the button opens the comment screen with the item, main order and sub-order as
 * extras. Tapping the image opens the product detail screen.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.activity.UserCommnetActivity;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.entity.OrderItem;
import com.ralritec.entity.SubOrder;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class UserCommonOrderProductListAdatper extends BaseAdapter {

	private Context context;
	private List<OrderItem> OrderItemList = new ArrayList<OrderItem>();
	private LayoutInflater mInflater;
	private AQuery aq;
	private SubOrder mSubOrder;
	/**
	 * Decoded once here and passed to every image load as the preset bitmap.
	 */
	private Bitmap defaultBtp;
	/**
	 * Copied from the main order at the start of each getView, so it reflects the status at the
	 * latest bind.
	 */
	private int OrderStatus;
	private OrderInfoFromWeb  mainOrder;
	
	public UserCommonOrderProductListAdatper(Context context,OrderInfoFromWeb mFromWeb,SubOrder mSubOrder) {
		this.context=context;
		mainOrder=mFromWeb;
		this.mSubOrder=mSubOrder;
		OrderItemList.addAll(mSubOrder.OrderItemList);
		aq = new AQuery(context);
		mInflater = LayoutInflater.from(context);
		defaultBtp=BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);
	}


	public int getCount() {
		return OrderItemList.size();
	}

	public Object getItem(int position) {
		return OrderItemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches a row's child views in the row's tag so that a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		ImageView product_img;
		TextView product_name;
		TextView product_spec;
		TextView product_num;
		TextView product_price;
		Button go_comment;
	}

	public View getView(int position, View converView, ViewGroup parent) {
		OrderStatus=mainOrder.Order.Status;
		
		final OrderItem item = OrderItemList.get(position);
		ViewHolder viewHolder;

		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = mInflater.inflate(R.layout.view_user_common_sub_order_product_item, null,false);
			
			viewHolder.product_img = (ImageView) converView.findViewById(R.id.product_img);
			viewHolder.product_name = (TextView) converView.findViewById(R.id.product_name);
			viewHolder.product_spec = (TextView) converView.findViewById(R.id.product_spec);
			viewHolder.product_num = (TextView) converView.findViewById(R.id.product_num);
			viewHolder.product_price = (TextView) converView.findViewById(R.id.product_price);
			viewHolder.go_comment=(Button) converView.findViewById(R.id.go_comment);
			converView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) converView.getTag();
		}
		// The image view's tag holds the last thumbnail URL requested for it. A recycled row that
		// already shows this URL is not reloaded; a row that showed another item is.
		if (!item.Thumbnail.equals(viewHolder.product_img.getTag())) {
			aq.id(viewHolder.product_img)
			.image(item.Thumbnail+"", false, true, Utils.dip2px(context, 80),
								R.drawable.default_130x130, defaultBtp,
								AQuery.FADE_IN);
			viewHolder.product_img.setTag(item.Thumbnail);
		}
		setText(viewHolder.product_name, item.ProductName);
		setText(viewHolder.product_spec, "规    格: "+item.getSpecification()+ Utils.getNullString(item.UnitRate));
		setText(viewHolder.product_num, "数    量: "+item.Quantity+"份");
		setText(viewHolder.product_price, Html.fromHtml("单    价: <b><font color=\"#ff6800\">￥"+
                  item.getUnitPrice()+"</font></b>"));
		
		// Reset first because a recycled row may have been hidden by the else branch for another
		// item.
		viewHolder.go_comment.setVisibility(View.VISIBLE);
		
		// Status 3 is what the sub-order adapter writes once every sub-order is confirmed
		// received. Only then is the button shown: green when IsComment is 0, transparent with the
		// done label otherwise. Any other status hides it.
		if(OrderStatus==3&&item.IsComment==0){
			viewHolder.go_comment.setBackgroundResource(R.color.green);
			viewHolder.go_comment.setText("马上评价");
			viewHolder.go_comment.setTextColor(Color.parseColor("#ffffff"));
		}else if(OrderStatus==3&&item.IsComment!=0){
			viewHolder.go_comment.setBackgroundResource(android.R.color.transparent);
			viewHolder.go_comment.setText("已评价");
			viewHolder.go_comment.setTextColor(Color.parseColor("#4d4d4d"));
		}else{
			viewHolder.go_comment.setVisibility(View.GONE);
		}
		
		// Set on every bind, not only on inflation, because the listener captures this position's
		// item and a recycled row must not keep the previous one.
		viewHolder.go_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent(context,UserCommnetActivity.class);
				mIntent.putExtra("OrderItem", item);
				mIntent.putExtra("OrderInfoFromWeb", mainOrder);
				mIntent.putExtra("SubOrder", mSubOrder);
				context.startActivity(mIntent);
				
			}
		});
		
		viewHolder.product_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent(context,CommonProductDetail2Activity.class);
				mIntent.putExtra("ProductID", item.ProductID);
				context.startActivity(mIntent);				
			}
		});

		return converView;
	}
	
	/**
	 * Replaces the main order and the item list, then redraws. The SubOrder sent by the comment
	 * button stays the one given to the constructor.
	 */
	public void notifyDataSetChanged2(SubOrder mSubOrder,OrderInfoFromWeb mOrderInfoFromWeb) {
		mainOrder=mOrderInfoFromWeb;
		OrderItemList.clear();
		OrderItemList.addAll(mSubOrder.OrderItemList);
		notifyDataSetChanged();
	}
	
	/**
	 * Updates the text only when it differs from the string kept in the view's tag, then stores it
	 * there. A null str throws.
	 */
	private void setText(TextView v,String str){
		if(!str.equals(v.getTag())){
			v.setText(str);
			v.setTag(str);
		}
	}
	
	/**
	 * Same tag-guarded update for the styled price text built with Html.fromHtml.
	 */
	private void setText(TextView v,Spanned str){
		if(!str.equals(v.getTag())){
			v.setText(str);
			v.setTag(str);
		}
	}
}
