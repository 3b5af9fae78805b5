/*
 * Address picker that shows the current position's address and nearby points of interest, and
 * suggests places matching typed text. The reverse-geocode response is cached with its fetch time
 * and reused for ten minutes; otherwise a location fix starts a new geocoder request. Nearby POIs
 * from parse and typed suggestions both fill the one list the adapter shows. updateView refreshes
 * the header from the geocode result. Suggestions need that result for its city code, and
 * function_Location1 returns it to the caller.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.ralritec.entity.BDPoisItem;
import com.ralritec.entity.Location2AddrResponse;
import com.ralritec.entity.PlaceSuggestionResponse;
import com.ralritec.entity.PlaceSuggestionResult;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.LocationUtils;
import com.ralritec.view.adapter.SrSelectAddrAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class SrSelectAddrActivity extends BaseActivity {
	   private RelativeLayout title1;
	   private TextView addrName;
	   private TextView addr;
	   private TextView title2;
	   private ListView addrList;
	   private EditText search_editor;
	   /**
	    * Ten minutes in milliseconds: 10*60*1000 = 600000.
	    */
	   private long intervalTime=10*60*1000;
	   
	   private Location2AddrResponse mLocation2AddrResponse;
	   private SrSelectAddrAdapter adapter;
	   private List<PlaceSuggestionResult> list=new ArrayList<PlaceSuggestionResult>();
	   
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_sr_select_addr);
	        // initView must come first here, because initData can call parse straight away, and
	        // parse ends in updateView, which uses the views and the adapter.
	        initView();
	        initData();
	    }
	   
	   public void initData(){
		   mLocation2AddrResponse=(Location2AddrResponse)mCache.getAsObject("cache_sr_location");
		   
		   // Example: a response cached at time T is reused until T+600000 ms. After that, or when
		   // nothing is cached, a fresh location fix is requested.
		   if(mLocation2AddrResponse!=null&&(mLocation2AddrResponse.updateTime+intervalTime)>System.currentTimeMillis()){
		   	 parse();
		   }else{
				LocationUtils core=new LocationUtils(this, new LocationUtils.OnLocationListener(){
					   @Override
					   public void onReceiveLocation(BDLocation location) {
						  Location2Addr(location);
					   }
				   });	
			   core.start();
		   }
	   }
	   
	   
	   public void initView(){
		   title1=(RelativeLayout)findViewById(R.id.title1);
		   addrName=(TextView)findViewById(R.id.addrName);
		   addr=(TextView)findViewById(R.id.addr);
		   title2=(TextView)findViewById(R.id.title2);
		   addrList=(ListView)findViewById(R.id.addrList);
		 
		   adapter=new SrSelectAddrAdapter(this, list);
		   addrList.setAdapter(adapter);
		   
		   search_editor=(EditText)findViewById(R.id.search_editor);
		   search_editor.setOnEditorActionListener(searchAction);

		   search_editor.addTextChangedListener(new TextWatcher(){

			   @Override
			   public void onTextChanged(CharSequence arg0, int arg1, int arg2,
			   	     int arg3) {

			   }

			   @Override
			   public void beforeTextChanged(CharSequence arg0, int arg1,
			   	   int arg2, int arg3) {

			   }

			   @Override
			   public void afterTextChanged(Editable v) {
			   	  String str =v.toString();
			   	  // A trimmed length of at least 3 hides both headers and requests suggestions,
			   	  // passing the untrimmed text. Clearing the field shows the headers again. One or
			   	  // two characters change nothing.
			   	  if (str.trim().length() >= 3) {
			   		  title1.setVisibility(View.GONE);
			   		  title2.setVisibility(View.GONE);
			   		  PlaceSuggestion(str);
			   	  }else if (str.trim().length() == 0 ) {
			   		  title1.setVisibility(View.VISIBLE);
			   		  title2.setVisibility(View.VISIBLE);
			   	  }
			   	  }
			   	 });
		   
		   
	   }
	   
	   public void updateView(){
		    // Province, district and street are joined with no separator.
		    addrName.setText(mLocation2AddrResponse.result.addressComponent.province+mLocation2AddrResponse.result.addressComponent.district+mLocation2AddrResponse.result.addressComponent.street);
		    addr.setText(mLocation2AddrResponse.result.formatted_address);
		    adapter.notifyDataSetChanged();
		
	   }
	   
	   public void parse(){
		   list.clear();
		   // Each POI becomes a PlaceSuggestionResult, with lat taken from point.y and lng from
		   // point.x, plus the geocode's city and district. This lets POIs and typed suggestions
		   // share one item type in the adapter.
		   for(BDPoisItem item:mLocation2AddrResponse.result.pois){
			   PlaceSuggestionResult res=new PlaceSuggestionResult();
			   res.name=item.name;
			   res.addr=item.addr;
			   
			   com.ralritec.entity.BDLocation ll=new com.ralritec.entity.BDLocation();
			   ll.lat=item.point.y;
			   ll.lng=item.point.x;
			   res.location=ll;
			   
			   res.city=mLocation2AddrResponse.result.addressComponent.city;
			   res.district=mLocation2AddrResponse.result.addressComponent.district;
			   list.add(res);
		   }
		   // DuplicateRemove compares items through List.contains, so which items count as
		   // duplicates depends on PlaceSuggestionResult.equals.
		   DuplicateRemove(list);
		   
		   updateView();
	   }
	   
	   TextView.OnEditorActionListener searchAction=new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					// The search key sends the raw text with no length check, unlike the text
					// watcher.
					PlaceSuggestion(v.getText().toString());
					
					hideInputMethod(v);	
			    }
				return false;
			}
			 
		 };
		 
		 public void PlaceSuggestion(String name){
			 // Without a geocode result there is no city code to use as the region, so nothing is
			 // requested.
			 if(mLocation2AddrResponse!=null){
				 String req="region="+mLocation2AddrResponse.result.cityCode+"&query="+Uri.encode(name);
				 
				 aq.transformer(new GsonTransformer())
				 .ajax("http://api.map.baidu.com/place/v2/suggestion?output=json&ak=YOUR_BAIDU_AK&"+req, PlaceSuggestionResponse.class, new AjaxCallback<PlaceSuggestionResponse>(){

					@Override
					public void callback(String url,
							PlaceSuggestionResponse json, AjaxStatus status) {
						if(json!=null){
							if(json.status==0){
								list.clear();
								// Filtering before addAll means only suggestions that pass
								// PlaceSuggestionRemove reach the adapter's list.
								PlaceSuggestionRemove(json.result);
								list.addAll(json.result);
								updateView();
							}
						}
					}
					 
				 });
			 }
		 }
		 
		 private void Location2Addr(BDLocation location){
			  // The geocoder location is built as "latitude,longitude".
			  String req=location.getLatitude()+","+location.getLongitude();
		    	
		    	aq.transformer(new GsonTransformer())
		      			.ajax("http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&output=json&pois=1&location="+req, Location2AddrResponse.class,new AjaxCallback<Location2AddrResponse>(){

		       				@Override
		       				public void callback(String url, Location2AddrResponse json, AjaxStatus status) {
		       					
		       					if(json!=null){
		       						if(json.status==0){
		       							// This timestamp is what the ten-minute check in initData
		       							// compares against, so it must be set before caching.
		       							json.updateTime=System.currentTimeMillis();
		       							mCache.put("cache_sr_location",json);
		       							mLocation2AddrResponse=json;
		       							parse();
		       						}
		       					}
		       				}
		       			 });
		    	
		    }
		 
	   /**
	    * Returns the whole geocode response under "data" with result code 1 and closes. Does
	    * nothing until a successful response exists.
	    */
	   public void function_Location1(View v){
		   if(mLocation2AddrResponse!=null){
			   if(mLocation2AddrResponse.status==0){
				  Intent intent=new Intent();
				  intent.putExtra("data", mLocation2AddrResponse);
				  setResult(1,intent);
				  finish();
			   }
		   }
	   }
	   
	   /**
	    * Removes, in place, every result whose city does not contain 成都. Matches are gathered in
	    * temp first so the list isn't changed while it is being iterated.
	    */
	   public void PlaceSuggestionRemove(List<PlaceSuggestionResult> list){
		   List<PlaceSuggestionResult> temp=new ArrayList<PlaceSuggestionResult>();
		   for(PlaceSuggestionResult r:list){
			   if(!r.city.contains("成都")){
				   temp.add(r);
			   }
		   }
		   list.removeAll(temp);
	   }
	   
	   /**
	    * Keeps the first occurrence of each item in its original order, then refills the same list
	    * so the adapter's reference stays valid.
	    */
	   public void DuplicateRemove(List<PlaceSuggestionResult> list){
		   List<PlaceSuggestionResult> temp=new ArrayList<PlaceSuggestionResult>();
		   for(PlaceSuggestionResult r:list){
			   if(!temp.contains(r)){
				   temp.add(r);
			   }
		   }
		   list.clear();
		   list.addAll(temp);
	   }
	   
}
