/*
 * Serializable sub-order with status, amounts, delivery, shop and its OrderItemList, plus helpers
 * for display and refund selection. Item counts are summed on first use and cached in private
 * fields that start at -1. Selection helpers read and write each item's SrSelected flag (1
 * selected, 0 not) and combine it with IsRefund, IsComment and the item Status to decide which
 * items can be refunded.
 */
package com.ralritec.entity;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.ralritec.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubOrder implements Serializable {

	private static final long serialVersionUID = 2405145787943782136L;
	public int SubOrderID;
	public String OrderNo;
	/**0 未付款 1 待商家发货 2 已发货(配送中) 3 订单完成 4 订单取消 10 商家接单 90 退款中 91 已退货 92 商家取消订单*/
	public int Status;
	public String Remark;
	public double OrderAmount;
	/**运费*/
	public Double Freight;
	/**实际支付费用*/
	public double ActualOrderAmount;
	public String DeliveryTime;
	public String DeliveryDate;
	public String CreateTime;
	public String Account;
	/** 0 自提, 1 配送*/
	public int DeliveryType;
	public String ReceiveName;
	public int DeliveryMode;
	public String ShopName;
	public String ShopLogo;
	public int ShopID;
	/**订单商品列表*/
	public List<OrderItem> OrderItemList;
	/**下单人地址*/
	public OrderAddress OrderAddress;
	public String ShopMobile;
	/**订单来源，微信 1 ，app  2*/
	public int Soure;
	/**服务备注*/
	public String ServiceRemark;
	
	/**
	 * Copies this SubOrderID into the SubOrderID of every item.
	 */
	public void InitSubOrderID2OrderItem(){
		for (OrderItem item:OrderItemList){
			item.SubOrderID = SubOrderID;
		}
	}
	
	/**
	 * -1 marks the total as not yet computed. After the first call the cached sum is returned even
	 * if OrderItemList changes later; ActualQuantity values 2 and 3 give 5.
	 */
	private int ActualProductNum=-1;
	
	public int getActualProductNum() {
		if (ActualProductNum==-1){
			ActualProductNum=0;
			for (OrderItem i:OrderItemList){
				ActualProductNum = ActualProductNum+i.ActualQuantity;
			}
		}
		return ActualProductNum;
	}
	
	private int ProductNum=-1;
	
	/**
	 * Uses the same caching as getActualProductNum but sums Quantity instead of ActualQuantity.
	 */
	public int getSubOrderProductNum() {
		if (ProductNum==-1){
			ProductNum=0;
			for (OrderItem i:OrderItemList){
				ProductNum = ProductNum+i.Quantity;
			}
		}
		return ProductNum;
	}
	
	
	public SpannableString getSrOrderDesc(Context context) {
		String s1 ="购买了";
		// Requires at least one item, because only the first item's name goes into the text.
		s1 += OrderItemList.get(0).ProductName;
		int l1 = s1.length();
		s1 +="等商品";
		
	
		SpannableString sp = new SpannableString(s1);
	
		// The spans cover indices 3 to l1, the product name after the three-character prefix,
		// making it bold, 13dp and #333333; the trailing suffix keeps the default style.
		sp.setSpan(new AbsoluteSizeSpan(Utils.dip2px(context,13)),3,l1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 3, l1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 3,
				l1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
	
	public String getOrderStatus(){
		String s="";
		// Status codes not listed here, such as 5, fall to default and give "".
		switch (Status) {
		case 0:
			s="未支付";
			break;
		case 1:
			s="等待商家接单";
			break;
		case 2:
			s="已配送";
			break;
		case 3:
			s="交易完成";
			break;
		case 4:
			s="交易关闭";
			break;
		case 10:
			s="商家已接单";
			break;
		case 90:
			s="退款中";
			break;
		case 91:
			s="已退款";
			break;
		case 92:
			s="商家取消订单";
			break;
		default:
			break;
		}
		return s;
	}
	
	/**客户端专用*/
	public boolean IsAllSelected(){
		// True unless some refundable item (IsRefund 1) is unselected. Items that can't be
		// refunded are ignored, and an empty list gives true.
		boolean bb = true;
		for (OrderItem item:OrderItemList){
			if (item.SrSelected==0 && item.IsRefund==1){
				bb=false;
				break;
			}
		}
		return bb;
	}
	
	/**客户端专用*/
	public boolean IsAllCanRefund(){
		// Stricter than IsAllSelected: every item must be selected, refundable and not yet
		// commented (IsComment not 1). An empty list gives true.
		boolean bb = true;
		for (OrderItem item:OrderItemList){
			if (item.SrSelected==0 || item.IsRefund==0 || item.IsComment ==1){
				bb=false;
				break;
			}
		}
		return bb;
	}
	
	/**客户端专用*/
	public boolean HasSelected(){
		// True as soon as one item has SrSelected 1; an empty list gives false.
		boolean bb =false;
		for (OrderItem item:OrderItemList){
			if (item.SrSelected==1){
				bb=true;
				break;
			}
		}
		return bb;
	}
	
	/**客户端专用*/
	public void SetAllSelected(){
		// Selects exactly the refundable items and clears all others, so IsAllSelected returns
		// true afterwards.
		for (OrderItem item:OrderItemList){
			if (item.IsRefund==1){
				item.SrSelected =1;
			}else{
				item.SrSelected=0;
			}
		}
	}
	
	/**客户端专用*/
	public void SetAllNoSelected(){
		for (OrderItem item:OrderItemList){
			item.SrSelected=0;
		}
	}
	
	/**客户端专用*/
	public List<Integer> getSelectedItem(){
		// Collects the OrderItemID of each selected item, in list order.
		List<Integer> list = new ArrayList<Integer>();
		for (OrderItem item:OrderItemList){
			if (item.SrSelected==1){
				list.add(item.OrderItemID);
			}
		}
		return list;
	}
	
	public boolean IsAllRefund(){
		// True only if every item is refundable, not commented and has an item Status outside 1 to
		// 3. An empty list gives true.
		boolean bb = true;
		for (OrderItem item:OrderItemList){
			if (item.IsComment ==1 || item.IsRefund ==0 || item.Status==1 || item.Status == 2 || item.Status==3){
				bb=false;
				break;
			}
		}
		return bb;
	}
	
	public boolean HasRefund(){
		// Exact negation of IsAllRefund's per-item test, so this is true when at least one item
		// would pass it.
		boolean bb = false;
		for (OrderItem item:OrderItemList){
			if (item.IsComment!=1&&item.IsRefund !=0 && !(item.Status==1 || item.Status==2 || item.Status==3) ){
				bb = true;
				break;
			}
		}
		return bb;
	}
	
	public boolean HasRefund2(){
		// Looser than HasRefund: only IsRefund == 1 is checked, ignoring comments and item status.
		boolean bb = false;
		for (OrderItem item:OrderItemList){
			if (item.IsRefund==1 ){
				bb = true;
				break;
			}
		}
		return bb;
	}


}
