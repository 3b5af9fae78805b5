/*
 * Shop screen that loads one shop's data for the ShopID from the intent, then builds a home
 * fragment and a detail fragment from it, with two tabs to switch between them. Views and
 * fragments are created only in the request callback, so initView and function_switch depend on
 * that response having arrived. The cached cart is reset on a fresh start but kept when the
 * activity is recreated, using the IsResume flag stored in the saved-state bundle. Going back with
 * items in the cart asks for confirmation and empties the cart if the user agrees.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.sr.CacheCart;
import com.ralritec.entity.sr.GetNearbyShopUserResponse;
import com.ralritec.fragment.SrShopDetailFragment;
import com.ralritec.fragment.SrShopHomeFragment;
import com.ralritec.util.CacheKit;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.SrTipOrderOptDialog;
import com.cailongwang.R;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class SrShopActivity extends BaseFragmentActivity{
	private SrShopHomeFragment shopHomeFragment;
	private SrShopDetailFragment shopDetailFragment;
	private FragmentManager fragmentManager;  
	private Fragment toFragment,currentFragment;
	
	private Customer mCustomer;
	 
	public TextView select_home,select_detail;
	
	private LinearLayout ly_notice;
    public TextView notice,shopName;
	
	private GetNearbyShopUserResponse mGetNearbyShopUserResponse;
	
	/**
	 * Default used when the intent carries no ShopID; initData overwrites it from the intent.
	 */
	public int ShopID=193;
	private boolean IsResume=false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sr_shop_home);
        // IsResume becomes true only when restoring from a bundle written by onSaveInstanceState.
        if(savedInstanceState!=null){
        	IsResume=savedInstanceState.getBoolean("IsResume",false);
        }
        initData();
        
        GetNearbyShopUser();
	}
	
	  public void initData(){
		  ShopID=this.getIntent().getIntExtra("ShopID", 193);
		  
		  CustomerLoginResponse req=(CustomerLoginResponse)mCache.getAsObject("CustomerLoginResponse");
    	  if(req!=null){
    		  mCustomer=req.Customer;
    	  }
    	  
    	  // The cart is initialised only on first creation, so a recreated activity keeps the cart
    	  // the user already filled.
    	  if(!IsResume){
    		  CacheKit.InitSrCart(this);
    	  }
    }
	
	  public void initView(){
		  // Both fragments receive the same ShopNearbyUser. Only the home fragment is added now;
		  // the detail fragment is added on its first selection, in replaceFragment.
		  shopHomeFragment=new SrShopHomeFragment(mGetNearbyShopUserResponse.ShopNearbyUser);
	      shopDetailFragment=new SrShopDetailFragment(mGetNearbyShopUserResponse.ShopNearbyUser);
	      
	      fragmentManager=this.getSupportFragmentManager();  

		  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
		  fragmentTransaction.add(R.id.fragment_container,shopHomeFragment);  
		  // commitAllowingStateLoss lets this commit proceed even if the response arrives after
		  // the activity's state was saved.
		  fragmentTransaction.commitAllowingStateLoss();  
		  
		  currentFragment=shopHomeFragment;
		  
		  select_home=(TextView)findViewById(R.id.select_home);
		  select_detail=(TextView)findViewById(R.id.select_detail);
		  
		  ly_notice=(LinearLayout)findViewById(R.id.ly_notice);
		  notice=(TextView)findViewById(R.id.notice);
		  shopName=(TextView)findViewById(R.id.shopName);
		  
		  
		  // The notice bar shows only when Note has non-blank text.
		  if(mGetNearbyShopUserResponse.ShopNearbyUser.Note!=null&&!mGetNearbyShopUserResponse.ShopNearbyUser.Note.trim().equals("")){
			  ly_notice.setVisibility(View.VISIBLE);
			  notice.setText(mGetNearbyShopUserResponse.ShopNearbyUser.Note);
		  }else{
			  ly_notice.setVisibility(View.GONE);
		  }
		  
		  shopName.setText(mGetNearbyShopUserResponse.ShopNearbyUser.ShopName);
	  }

	 public void function_switch(View v){
		 // A tab acts only when its fragment isn't already current and currentFragment is set,
		 // which happens after initView. The chosen tab is then drawn bold in #c30d23 and the
		 // other in normal #333333.
		 if(v.getId()==R.id.select_detail){
			 if(currentFragment!=shopDetailFragment&&currentFragment!=null){
				 replaceFragment(shopDetailFragment);
				 
				 select_detail.setTextColor(Color.parseColor("#c30d23"));
				 select_detail.setTypeface(null,Typeface.BOLD);
				 select_home.setTextColor(Color.parseColor("#333333"));
				 select_home.setTypeface(null,Typeface.NORMAL);
			 }
		 }else if(v.getId()==R.id.select_home){
			 if(currentFragment!=shopHomeFragment&&currentFragment!=null){
				 replaceFragment(shopHomeFragment);
				 
				 select_home.setTextColor(Color.parseColor("#c30d23"));
				 select_home.setTypeface(null,Typeface.BOLD);
				 select_detail.setTextColor(Color.parseColor("#333333"));
				 select_detail.setTypeface(null,Typeface.NORMAL);
			 }
		 }
	 }
	  
	 @SuppressLint("HandlerLeak")
	Handler clickHandler=new Handler(){
		  public void handleMessage(Message msg){
			  replaceFragment();
		  };	 
	 };
	  
	  private void replaceFragment(Fragment toFragment){
			this.toFragment=toFragment;
			
			clickHandler.sendEmptyMessage(0);
	  }
	  
	private void replaceFragment(){
		FragmentTransaction trasection = getSupportFragmentManager().beginTransaction();  
		
		// On a fragment's first visit it is added to the container; later visits only hide and
		// show, so each fragment keeps its view. An exception in the add path is caught and
		// ignored, and currentFragment is still set below.
		if(!toFragment.isAdded()){    // 先判断是否被add过  
	  		try{
		          trasection.add(R.id.fragment_container, toFragment); // 隐藏当前的fragment，add下一个到Activity中  
		          trasection.hide(currentFragment);  
		          trasection.show(toFragment);  
		          trasection.commit();
	  		}catch(Exception e){}
		}else {  
		   trasection.hide(currentFragment);  
		   trasection.show(toFragment);  
		   trasection.commit();  
		 }
		   currentFragment = toFragment; 
	}
	  
	  //进店时获取商铺信息
	  public void GetNearbyShopUser(){
	    	HashMap<String,Object> request=new HashMap<String,Object>();
	    	request.put("ShopID", ShopID);
	    	// CustomerID is sent only when a logged-in customer was found in the cache.
	    	if(mCustomer!=null){
	    		request.put("CustomerID", mCustomer.CustomerID);
	    	}
	    	
	    	aq.progress(dialog).transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Product/GetNearbyShopUser", getRequestEntry(request),GetNearbyShopUserResponse.class,new AjaxCallback<GetNearbyShopUserResponse>(){

				@Override
				public void callback(String url,
						GetNearbyShopUserResponse json, AjaxStatus status) {
					if(json!=null){
						if(json.IsError==0){
							json.Recombine();
							
							mGetNearbyShopUserResponse=json;
							
							// All views and fragments are created here, so until this runs the tab
							// handler finds currentFragment null and does nothing.
							initView();
						}
					}
				}
	    		
	    	}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	    	
	  }
	  
	  @Override
	  public void onBackPressed() {
	        CacheCart Carts=(CacheCart)mCache.getAsObject("cache_sr_cart");
	         
	         // With a non-empty cart, back opens a confirmation. Confirming clears and saves the
	         // cart, then performs the normal back; cancelling stays on the screen.
	         if(Carts.list.size()>0){
	        	 //是否返回清空购物车
	       	     SrTipOrderOptDialog s=new SrTipOrderOptDialog(SrShopActivity.this, "返回后，购物车将清空，请确认是否继续退出？",
	             		new SrTipOrderOptDialog.ITipBox(){
	            	         public void cancel(){}
	            	         public void sure(){
	            	        	 Carts.list.clear();
	            	     	     mCache.put("cache_sr_cart",Carts);
		              		     
		              		     SrShopActivity.super.onBackPressed();
	            	         }
	             });
	       		 s.show();
	         }else{
	        	 SrShopActivity.super.onBackPressed();
	         }
	  }
	  
	  public void function_goLookMsg(View v){
			// With no cached token the user is sent to login instead of messages.
			if(mCache.getAsString("token")==null){
				Intent intent=new Intent(SrShopActivity.this,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(this,MsgActivity.class);
				startActivity(intent);
			}
		}
	  
	  @Override
	protected void onSaveInstanceState(Bundle outState){
		// Marks the bundle so the next onCreate skips the cart reset.
		outState.putBoolean("IsResume",true);
	}
}
