/*
 * Serializable product entity holding catalog, pricing, stock, delivery and shop fields, plus
 * helpers that turn them into display values. DeliveryDateMode drives two methods:
 * getDefaultDeliveryDate computes the next allowed delivery day, and getDeliveryDateRule renders
 * the rule as text. getDeliveryDate puts the formatted DeliveryTime in front of that rule text.
 * getPrGroups and getSpecification format specification sizes, and getPrice chooses between the
 * product's own Price and the first ProductPriceList entry.
 */
package com.ralritec.entity;

import android.annotation.SuppressLint;

import com.ralritec.entity.sr.HistoryWord;
import com.ralritec.util.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class Product implements Serializable{
	private static final long serialVersionUID = 4137155064753090363L;
	public int ProductID;
	public String ProductName;
	public String Info;
	public int ShopID;
	public int IsRecommend;
	public int IsSpecial;
	public int IsHot;
	public int IsNew;
	public int IsSupportCoupon;
	public int Type;
	
	public int Sales;

	public String Keywords;
	public String Thumbnail;
	public int SortNo;
	public String EndTime;
	public String StartTime;
	public List<ProductPrice> ProductPriceList;
	private double Specification;
	public String UnitRate;
	public String Description;
	public String Album;
	public double Price;
	
	public int Status;
	public String DeliveryTime;
	public String DeliveryFee;
	public String ErpNo;
	public int ProductCategoryID;
	public int ShipFeeID;
	public int Temperature;
	public String SubTitle;
	public List<ProductGroups> ProductGroups;
	public int BrandID;
	/**限购量 -1 不限购*/
	public int Limit;
	/**剩余库存 -1 不限*/
	public int Stock;
	public int Level;
	public int CommentCount;
	public int DiscountID;
	/**团购状态*/
	public int GroupPurchaseStatus;
	public int AllowPointCondition;
	public String CategoryName;
	public int IsWeight;
	
	public String OriginPlace;
	public int WarehouseID;
	public int CityID;
	
	public String DeliveryDateMode;
	public String DefaultDeliveryDate;
	
	public int IntervalDay;
	
	public String ShopName;
	public ShopWeb Shop;
	
	/**选定的配送时间 本地专用*/
	public long SelectDeliveryDate=0;
	/**商品选择的数量*/
	public int SelectNum=1;
	
	/**返回星期几，周一为1，周日为7*/
	public int getWeekDay(Calendar cal ){
		// Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting one gives Monday=1
		// through Saturday=6 and Sunday=0, which is remapped to 7; a Sunday gives 1-1=0, then 7.
		int s = (cal.get(Calendar.DAY_OF_WEEK) - 1);
		if (s==0){
			s=7;
		}
		return s;
	}
	
	/**获取默认送货时间*/
	public Calendar getDefaultDeliveryDate(){
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		// Mode "[0]" means every day, so the default is tomorrow. Any other mode is parsed from
		// the text between "=" and "]" as a comma list: for a mode like "[W=1,3]", temp is "1,3"
		// and the list holds "1" and "3".
		if (DeliveryDateMode.equals("[0]")){
			//天天配送
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}else{
			String temp = DeliveryDateMode.substring(DeliveryDateMode.indexOf("=")+1, DeliveryDateMode.indexOf("]"));
	          String[] dateLs = temp.split(",");
	          List<String> dataList = Arrays.asList(dateLs);
	          // The letters are tested with contains on the whole mode string, so D wins over W
	          // and W over M if several appear.
	          if (DeliveryDateMode.contains("D")){
	        	  //指定日期
	        	  String datestr =  dateLs[0];
	        	  // D mode takes the first listed value as a yyyy-MM-dd date. If parsing fails,
	        	  // the exception is swallowed and cal keeps the current time.
	        	  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        	  try {
					Date date = sdf.parse(datestr);
					cal.setTime(date);
				} catch (Exception e) {
				}
	          }else if (DeliveryDateMode.contains("W")){
	        	  //指定星期
	        	  for (int i=0;i<7;i++){
	        		  cal.add(Calendar.DAY_OF_MONTH, 1);
	        		  if (dataList.contains(getWeekDay(cal)+"")){
	        			  break;
	        		  }
	        	  }
	          }else if (DeliveryDateMode.contains("M")){
	        	  //指定每月日期
	        	  for (int i=0;i<31;i++){
	        		  cal.add(Calendar.DAY_OF_MONTH, 1);
	        		  // The day of month is zero-padded to match two-digit entries: the 5th
	        		  // becomes "05", so an entry written "5" never matches. With no match at all,
	        		  // cal ends 31 days ahead.
	        		  String dd = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
	        		  if (dataList.contains(dd)){
	        			  break;
	        		  }
	        	  }
	          }
		}
		
		return cal;
	}
	
	public List<HistoryWord> getPrGroups(){
		List<HistoryWord> ls = new ArrayList<HistoryWord>();
		// Builds one entry per group, with Type holding the group's ProductID and Word the
		// specification followed by UnitRate, for example "500" + "g". ProductGroups must be
		// non-null here.
		for (ProductGroups p:ProductGroups){
			HistoryWord w = new HistoryWord();
			w.Type = p.ProductID;
			w.Word = p.getSpecification()+p.UnitRate;
			ls.add(w);
		}
		// With no groups, the product itself becomes the single entry, so the result is never
		// empty.
		if (ls.size() == 0){
			HistoryWord w = new HistoryWord();
			w.Type = ProductID;
			w.Word = getSpecification()+UnitRate;
			ls.add(w);
		}
		return ls;
	}
	
	public String getDeliveryDate(){
		String s="";
		try {
			// Any exception from the date conversion or from rule parsing is swallowed, leaving an
			// empty string.
			s = Utils.serverDate2DateString(DeliveryTime)+"起  "+getDeliveryDateRule();
		} catch (Exception e) {
		}
		return s;
	}
	
	
	public String getDeliveryDateRule(){
		String str = "";
		// temp is computed before the "[0]" check; for "[0]", indexOf("=") is -1, so temp is "[0",
		// which that branch never uses. A mode that matches none of the letters yields "".
		String temp = DeliveryDateMode.substring(DeliveryDateMode.indexOf("=")+1, DeliveryDateMode.indexOf("]"));
		 if(DeliveryDateMode.equals("[0]")){
			 str = "天天配送";
		 }else if (DeliveryDateMode.contains("D")){
			 str = temp+"配送";
		}else if (DeliveryDateMode.contains("W")){
			str = "每周"+temp + "配送";
		}else if (DeliveryDateMode.contains("M")){
			str = "每月"+temp + "配送";
		}
		return str;
	}
	
	public List<String> getAlbumList(){
		List<String> list;
		// A null Album gives an empty ArrayList; otherwise the comma-split values come back as a
		// fixed-size list backed by the array, so adding to it throws.
		if (Album==null){
			list = new ArrayList<String>();
		}else{
			String[] ret = Album.split(",");
			list = Arrays.asList(ret);
		}
		return list;
	}

	public String getSpecification() {
		// Whole numbers print without a decimal part: 500.0 becomes "500", while 0.5 stays "0.5".
		return (Specification%1==0)?(long)Specification+"":Specification+"";
	}

	public void setSpecification(double specification) {
		Specification = specification;
	}
	
	/**
	 * 根据商品类型和价格列表选择显示的价格
	 */
	public String getPrice() {
		
		// Types 2 and 3 always show the product's own Price. Other types show the first
		// ProductPriceList entry when it differs from Price, else Price, always with two decimals:
		// Price 10 with a first entry of 8.5 gives "8.50". ProductPriceList must be non-null for
		// those other types.
		if (Type==2||Type==3){
			return String.format("%.2f", Price);
		}else{
			if (ProductPriceList.size()==0||(ProductPriceList.size()>0&&ProductPriceList.get(0).Price ==
					Price)){
				return String.format("%.2f", Price);
			}else{
				return String.format("%.2f", ProductPriceList.get(0).Price);
			}
		}
		
	}

	public void setPrice(double price) {
		Price = price;
	}
}
