/*
 * Collects a review of one purchased product and sends it to the server. It shows the order item,
 * loads the product's extra comment fields, lets the user attach photos, and posts everything as
 * one JSON request. onCreate binds the views, reads the OrderItem and SubOrder extras plus the
 * cached token and customer, fills the product header, then fetches the field list. Each picked
 * photo is shown at once and uploaded, and the returned URL is stored in the grid adapter, whose
 * upload string is sent on submit. Submitting requires the field list to have loaded first.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetCommentFieldListByProductResponse;
import com.ralritec.entity.OrderItem;
import com.ralritec.entity.SubOrder;
import com.ralritec.entity.UploadImageResponse;
import com.ralritec.log.CLog;
import com.ralritec.net.HttpMultipartPost2;
import com.ralritec.net.IAsynDealDo;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.CGridView;
import com.ralritec.view.CListView;
import com.ralritec.view.adapter.CommentFieldListAdapter;
import com.ralritec.view.adapter.SrCommentBluePrintGridAdapter;
import com.cailongwang.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

@SuppressLint("SdCardPath")
public class UserCommnetActivity extends BaseContactActivity2{

	private TextView product_name,product_num,product_price,product_spec;
	private ImageView product_img;
	private EditText content;
	private CGridView comment_blueprint;
	private CListView comment_field_list;
	
	private SrCommentBluePrintGridAdapter adapter;
	private CommentFieldListAdapter mFieldListAdapter;
	
	private String token;
	private int ProductID;		//商品ID
	
	private Customer mCustomer;
	private OrderItem mOrderItem;
	private SubOrder mSubOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_comment);
		initView();
		initData();
		initViewData();
		
		GetCommentFieldListByProduct();
	}

	public void initView() {
		product_img = (ImageView) findViewById(R.id.product_img);
		product_name = (TextView) findViewById(R.id.product_name);
		product_num = (TextView) findViewById(R.id.product_num);
		product_price = (TextView) findViewById(R.id.product_price);
		product_spec = (TextView) findViewById(R.id.product_spec);
		comment_field_list = (CListView) findViewById(R.id.comment_field_list);
		content = (EditText) findViewById(R.id.content);
		comment_blueprint = (CGridView) findViewById(R.id.comment_blueprint);
	}

	public void initData() {
		mOrderItem = (OrderItem) getIntent().getSerializableExtra("OrderItem");
		mSubOrder = (SubOrder) getIntent().getSerializableExtra("SubOrder");
		// Both extras are read here, and the product ID taken from the order item is sent with the
		// field request and with the comment.
		ProductID = mOrderItem.ProductID;
		token = mCache.getAsString("token");
		// Needs a cached CustomerLoginResponse; its Customer supplies the CustomerID sent on
		// submit.
		mCustomer = ((CustomerLoginResponse)mCache.getAsObject("CustomerLoginResponse")).Customer;
	}
	
	public void initViewData(){
		aq.id(product_img).image(mOrderItem.Thumbnail);
		product_name.setText(mOrderItem.ProductName);
		product_num.setText("*"+mOrderItem.Quantity);
		product_price.setText("￥"+mOrderItem.getUnitPrice());
		product_spec.setText("/"+mOrderItem.getSpecification()+mOrderItem.UnitRate);
		adapter = new SrCommentBluePrintGridAdapter(this);
		comment_blueprint.setAdapter(adapter);
	}

	public void GetCommentFieldListByProduct() {
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Comment/GetCommentFieldListByProduct?productID="+ProductID, GetCommentFieldListByProductResponse.class,
				new AjaxCallback<GetCommentFieldListByProductResponse>() {
					@Override
					public void callback(String url,
							GetCommentFieldListByProductResponse object, AjaxStatus status) {
						// When the response is null or IsError is not 0, mFieldListAdapter stays
						// null, and function_onSubmit treats that as not loaded.
						if(object != null && object.IsError == 0){
							mFieldListAdapter = new CommentFieldListAdapter(UserCommnetActivity.this, object.CommentFieldList);
							comment_field_list.setAdapter(mFieldListAdapter);
						}
					}
				});
	}

	@Override
	public void onContactSuccess(Bitmap b) {
		// The bitmap is added to the grid before the upload; its URL is added only once the upload
		// response parses.
		adapter.addImage(b); //获取本地选定的
		upload();
	}
	
	public void upload() {
		// Uploads the file at this fixed path rather than the bitmap passed in, so the picker must
		// have written the image there.
		String filepath = "/sdcard/contact.jpg";
		File file = new File(filepath);
		if(file.exists()){
			 HttpMultipartPost2 post = new HttpMultipartPost2(this, filepath, "http://203.0.113.10:8088/System/UploadImage?token="+token,  new IAsynDealDo(){
	                 
	                 @Override
	                 public void dealDo(Object obj) {
	                    try {
	                    	// Any parse error or null response is caught and logged, and then no
	                    	// URL is added.
	                    	UploadImageResponse res = new Gson().fromJson(obj+"",UploadImageResponse.class);
	                    	adapter.addUrl(res.FileUrl);
						} catch (Exception e) {
							CLog.e("upload image fail");
						}
	                 }
	          });
			 post.execute();
		}else{
			Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
		}
           
	}

	public void function_onSubmit(View v){
		// Without the field list the comment is not sent; the fetch is retried and the user must
		// tap again.
		if (mFieldListAdapter == null) {
			toast("网络异常，请稍候重试");
			GetCommentFieldListByProduct();
			return;
		}
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("Content", content.getText().toString());
		// Photo URLs come from the grid adapter's upload string.
		request.put("Picture", adapter.getUploadString());
		request.put("SubOrderID", mSubOrder.SubOrderID);
		request.put("ProductID", ProductID);
		request.put("FieldContentList",
				mFieldListAdapter.getFieldContent());
		aq.transformer(new GsonTransformer())
				.progress(dialog)
				.ajax("http://203.0.113.10:8088/Comment/InsertComment?token=" + token,
						getRequestEntry(request),
						BaseResponse.class, new AjaxCallback<BaseResponse>() {
							@Override
							public void callback(
									String url,
									BaseResponse object,
									AjaxStatus status) {
								if (object == null) {
									toast("网络异常，请稍候重试");
								} else if (object.IsError != 0) {
									toast("" + object.ErrorMessage);
								} else {
									toast("评价成功");
									// Returns result code 1 and sets the cache_xs_order_change
									// flag before closing.
									setResult(1);
									mCache.put("cache_xs_order_change", true);
									
									finish();
								}
							}
						}.header("Content-Type",
								"application/json;charset=UTF-8")
								.method(AQuery.METHOD_POST));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 1 from the image viewer removes the photo at the index extra, which defaults
		// to 1 when missing; every other result goes to the base class.
		if (requestCode == SHOW_IMAGE_REQUEST_CODE 
				&& resultCode == 1) {
			int index = data.getIntExtra("index",1);
			adapter.delete(index);	
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
