/*
 * Search screen that switches between shop search (type 2) and product search (type 3), saves each
 * query to a cached history, and sends it with the cached selected location to a nearby-shops or
 * nearby-products endpoint. initData must run before initView, because the history view is filled
 * from the cached word list. The searchType field is shared by the switcher animation, the
 * history-word click listener and Search. Search uses it to pick which result layout to show and
 * which request to send. Results are written into the same lists the adapters were built on, so
 * notifyDataSetChanged is enough to redraw them.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.sr.CacheAddr;
import com.ralritec.entity.sr.CacheHistoryWords;
import com.ralritec.entity.sr.GetNearbyProductPageListResponse;
import com.ralritec.entity.sr.GetNearbyShopUserPageListResponse;
import com.ralritec.entity.sr.HistoryWord;
import com.ralritec.entity.sr.NearbyProduct;
import com.ralritec.entity.sr.ShopNearbyUser;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.SrHistoryWord;
import com.ralritec.view.adapter.SrSearchProductAdapter;
import com.ralritec.view.adapter.SrSearchShopAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SrSearchActivity extends BaseActivity {
	private SrHistoryWord history_words;
	private CacheHistoryWords mCacheHistoryWords;
	private List<HistoryWord> mWordsList;
	private CacheAddr CAddr;
	private SrSearchProductAdapter productAdater;
	private ListView productList;
	private SrSearchShopAdapter shopAdapter;
	private ListView shopList;
	
	private LinearLayout ly1,ly2,ly3;
	    private TextView switcher;
	    /**
	     * Starts at 3, so the screen opens in product mode; every branch elsewhere handles only
	     * the values 2 and 3.
	     */
	    private int searchType=3;//2:店铺;3:商品
	    private EditText search_editor;
		
	    /**
	     * The adapters keep these exact list instances, so results must be cleared and refilled in
	     * place, never reassigned.
	     */
	    private List<NearbyProduct> mProductList=new ArrayList<NearbyProduct>();
	    private List<ShopNearbyUser> mShopList=new ArrayList<ShopNearbyUser>();
	    
	   
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_sr_search);
	        initData();
	        initView();
	        
	    }
	    
	    public void initData(){
	    	// Read later by both request builders, which take SelectedAddr's longitude and
	    	// latitude from it.
	    	CAddr=(CacheAddr)mCache.getAsObject("cache_sr_addr");
	    	
	    	mCacheHistoryWords=(CacheHistoryWords)mCache.getAsObject("cache_sr_history_words");
	    	// With no cached history, an empty CacheHistoryWords is created so the addHistoryWord
	    	// and cache write in Search always have an object.
	    	if(mCacheHistoryWords==null){
	    		mCacheHistoryWords=new CacheHistoryWords();
	    	}
	    	mWordsList=mCacheHistoryWords.list;
	    }
	    
	    private void initView() {
	    	history_words=(SrHistoryWord)findViewById(R.id.history_words);
	    	// Tapping a saved word restores the mode it was searched in, copies the word into the
	    	// editor and runs the search again. A word with any other type keeps the current mode.
	    	// switcher is assigned a few lines below, which is fine because this only runs on a
	    	// tap after initView has finished.
	    	history_words.addClickListener(new SrHistoryWord.IOnClick(){

				@Override
				public void onClick(HistoryWord word) {
					if(word.Type==2){
						searchType=2;
						switcher.setText("店铺");
					}else if(word.Type==3){
						searchType=3;
						switcher.setText("商品");
					}
					search_editor.setText(word.Word);
					Search(word.Word);
				}
	    		
	    	});
	    	history_words.addWords(mWordsList);
	    	
	    	switcher=(TextView)findViewById(R.id.switcher);
	    	
	    	search_editor=(EditText)findViewById(R.id.search_editor);
	    	search_editor.setOnEditorActionListener(searchAction);
	    	ly1=(LinearLayout)findViewById(R.id.ly1);
	    	ly2=(LinearLayout)findViewById(R.id.ly2);
	    	ly3=(LinearLayout)findViewById(R.id.ly3);
	    	
	    	
	    	shopList=(ListView)findViewById(R.id.shopList);
	    	 shopAdapter=new SrSearchShopAdapter(this, mShopList);
	    	shopList.setAdapter(shopAdapter);
	    	
	    	productList=(ListView)findViewById(R.id.productList);
	    	 productAdater=new SrSearchProductAdapter(this, mProductList);
	    	productList.setAdapter(productAdater);
	 }
	
	 TextView.OnEditorActionListener searchAction=new TextView.OnEditorActionListener(){

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action starts a query. Returning false leaves the
			// editor's default handling of the action in place.
			if (actionId == EditorInfo.IME_ACTION_SEARCH){
				String searchKeywords=v.getText().toString().trim();
                hideInputMethod(v);
                Search(searchKeywords);
			}
			return false;
		}
		 
	 };
	 
	
	 /**
	  * Toggles the mode behind a fade. The mode, the label and the hint change in onAnimationEnd,
	  * while the label is faded out, and then the fade-in plays. Example: in mode 3, the end
	  * handler sets 2, shows the label 店铺 and the shop hint.
	  */
	 public void function_switch(View v){
		
		 Animation out = AnimationUtils.loadAnimation(this, R.anim.set_fade_out);  
		 Animation in = AnimationUtils.loadAnimation(this, R.anim.set_fade_in);  
		
		
		 Animation.AnimationListener amimListener=new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(searchType==3){
					searchType=2;
					switcher.setText("店铺");
					search_editor.setHint("搜索你喜爱的店铺");
				}else if(searchType==2){
					searchType=3;
					switcher.setText("商品");
					search_editor.setHint("搜索你喜爱的食材");
				}
				switcher.startAnimation(in);
			}
			 
		 };
		 out.setAnimationListener(amimListener);
		 
		 switcher.startAnimation(out);
		
		 
	 }
	 
	
	 public void function_search(View v){
		 String searchKeywords=search_editor.getText().toString().trim();
		 Search(searchKeywords);
	 }
	 
	 /**
	  * Callers pass trimmed text, so empty or blank input does nothing. Otherwise ly1 is hidden,
	  * ly3 is shown for products or ly2 for shops, the query and its type go into history, and the
	  * request is sent.
	  */
	 public void Search(String searchKeywords){
		 if(!searchKeywords.equals("")){
			 if(searchType==3){
				 ly1.setVisibility(View.GONE);
				 ly2.setVisibility(View.GONE);
				 ly3.setVisibility(View.VISIBLE);
		 }else if(searchType==2){
			 ly1.setVisibility(View.GONE);
			 ly2.setVisibility(View.VISIBLE);
			 ly3.setVisibility(View.GONE);
		 }
			
			 HistoryWord  word=new HistoryWord();
			 word.Type=searchType;
			 word.Word=searchKeywords;
			 mCacheHistoryWords.addHistoryWord(word);
			 
			 // Writing the whole history back at once lets the next initData on this screen see
			 // the new word.
			 mCache.put("cache_sr_history_words", mCacheHistoryWords);
			 
			 if(searchType==2){
				 GetNearbyShopUserPageList(searchKeywords);
			 }else if(searchType==3){
				 GetNearbyProductPageList(searchKeywords);
			 }
		 }
	 }
	 
	 //获取周边商品信息
	 public void GetNearbyProductPageList(String word){
		 HashMap<String,Object> request=new HashMap<String,Object>();
		 // Location is sent as "longitude,latitude". Only page 1, with up to 100 items, is ever
		 // requested.
		 request.put("Location", CAddr.SelectedAddr.Longitude+","+CAddr.SelectedAddr.Latitude);
		 request.put("PageIndex", 1);
		 request.put("PageSize", 100);
		 request.put("ProductName", word);
		
		 // The progress dialog is shown while the request runs, and GsonTransformer maps the JSON
		 // body onto the response class. A null body or a nonzero IsError leaves the previous
		 // results on screen.
		 aq.progress(dialog)
          .transformer(new GsonTransformer())
          .ajax("http://203.0.113.10:8088/Nearby/GetNearbyProductPageList",getRequestEntry(request),GetNearbyProductPageListResponse.class,new AjaxCallback<GetNearbyProductPageListResponse>(){

			@Override
			public void callback(String url, GetNearbyProductPageListResponse json,
					AjaxStatus status) {
				
				if(json!=null){
					if(json.IsError==0){
					    // Clearing and refilling in place keeps the adapter's reference to
					    // mProductList valid.
					    mProductList.clear();
					    mProductList.addAll(json.ProductPageList.getEntity());
					    productAdater.notifyDataSetChanged();
					}
				}
			}
	        			   
	         }.header("Content-Type", "application/json;charset=UTF-8")
	          .method(AQuery.METHOD_POST));
	 }
	 
	//获取店铺附近商户列表【分页】
	public void GetNearbyShopUserPageList(String searchKeywords){
		HashMap<String,Object> request=new HashMap<String,Object>();
		request.put("Location", CAddr.SelectedAddr.Longitude+","+CAddr.SelectedAddr.Latitude);
		// The shop search always sends ProductCount 0, with the same first-page, 100-item paging
		// as the product search.
		request.put("ProductCount", 0);
		request.put("PageIndex", 1);
		request.put("PageSize", 100);
		request.put("ShopName", searchKeywords);
		
		aq.progress(dialog)
          .transformer(new GsonTransformer())
          .ajax("http://203.0.113.10:8088/Product/GetNearbyShopUserPageList",getRequestEntry(request),GetNearbyShopUserPageListResponse.class,new AjaxCallback<GetNearbyShopUserPageListResponse>(){

			@Override
			public void callback(String url,
					GetNearbyShopUserPageListResponse json, AjaxStatus status) {
				if(json!=null){
					if(json.IsError==0){
						// Same in-place replacement as the product callback, so shopAdapter keeps
						// seeing mShopList.
						mShopList.clear();
						mShopList.addAll(json.ShopNearbyUserPageList.getEntity());
						shopAdapter.notifyDataSetChanged();
					}
				}
			}
			 
		 }.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
}
