/*
 * Lets the user rate and review one ordered item, with optional photos. The order item arrives as
 * the "data" extra, and the token and customer come from mCache. Each photo delivered through
 * onContactSuccess is added to the grid adapter and uploaded at once. The URL the server returns
 * is stored back in the adapter, and getUploadString later joins those URLs into the comment
 * request. A successful post returns result code 1 to the caller and closes the screen. A result
 * from the image viewer removes a photo from the grid.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.OrderItem;
import com.ralritec.entity.UploadImageResponse;
import com.ralritec.log.CLog;
import com.ralritec.net.HttpMultipartPost2;
import com.ralritec.net.IAsynDealDo;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.CGridView;
import com.ralritec.view.adapter.SrCommentBluePrintGridAdapter;
import com.cailongwang.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SdCardPath")
public class SrCommentActivity extends BaseContactActivity2 {
	//图片
	private ImageView product_img;
	//商品名称
	private TextView product_name;
	//商品规格
	private TextView product_spec;
	//商品价格
	private TextView product_price;
	//商品数量
	private TextView product_num;
	//评分
	private RatingBar level;
	//评语
	private TextView content;
	//展示相册
	private CGridView comment_blueprint;
	//条目适配器
	private SrCommentBluePrintGridAdapter adapter;
	//缺省图
	private Bitmap defaultBtp;
	//当前用户
	private Customer mCustomer;
	//当前订单条目
	private OrderItem mOrderItem;
	//当前令牌
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initViewData, which reads mOrderItem, and initView must run
		// before it, because it fills the views found there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sr_product_comment);
		initData();
		initView();
		initViewData();
	}
	public void initData() {
		token=mCache.getAsString("token");
		// The cached login response must be present, since its Customer supplies the CustomerID
		// sent with the comment.
		mCustomer=((CustomerLoginResponse)mCache.getAsObject("CustomerLoginResponse")).Customer;
		mOrderItem=(OrderItem) getIntent().getSerializableExtra("data");
		defaultBtp=BitmapFactory.decodeResource(getResources(), R.drawable.default_130x130);
	}
	public void initView() {
		product_img=(ImageView) findViewById(R.id.product_img);
		product_name=(TextView) findViewById(R.id.product_name);
		product_price=(TextView) findViewById(R.id.product_price);
		product_spec=(TextView) findViewById(R.id.product_spec);
		product_num=(TextView) findViewById(R.id.product_num);
		level=(RatingBar) findViewById(R.id.level);
		content=(EditText) findViewById(R.id.content);
		comment_blueprint=(CGridView) findViewById(R.id.comment_blueprint);
		//调整评分星条样式
		Drawable d= getResources().getDrawable(R.drawable.sr_comment_ratingbar3);
		// The rating bar's height is fixed to the star drawable's intrinsic height, placed to the
		// right of v1 with a 5dp left and 10dp top margin, so the stars are not stretched or
		// clipped.
		RelativeLayout.LayoutParams p=new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, d.getIntrinsicHeight());
		p.addRule(RelativeLayout.RIGHT_OF,R.id.v1);
		p.setMargins(Utils.dip2px(this, 5), Utils.dip2px(this, 10), 0, 0);
		level.setLayoutParams(p);
	}
	public void initViewData() {
		// AQuery loads the thumbnail with file caching but no memory caching, at a target width of
		// 70dp. It shows defaultBtp while loading and the default drawable on failure.
		aq.id(product_img).image((mOrderItem.Thumbnail)+"",false,true,Utils.dip2px(this, 70),R.drawable.default_130x130,defaultBtp,-1);
		product_name.setText(mOrderItem.ProductName);
		product_price.setText("￥"+mOrderItem.getUnitPrice());
		product_spec.setText("/"+mOrderItem.getSpecification()+mOrderItem.UnitRate);
		product_num.setText("* "+mOrderItem.ActualQuantity);
		adapter =new SrCommentBluePrintGridAdapter(this);
		comment_blueprint.setAdapter(adapter);
	}
	@Override
	public void onContactSuccess(Bitmap bm) {
		// The bitmap is shown right away, but its URL only reaches the adapter once the upload
		// callback succeeds. A comment submitted before that will not include the photo.
		adapter.addImage(bm);
		upload();
	}
	/**
	 * 执行文件上传
	 */
	public void upload(){
		// Uploads the image file at this fixed path, where the captured photo is expected to be
		// written, as a multipart post that carries the token.
		String filePath="/sdcard/contact.jpg";
		File file=new File(filePath);
		if(file.exists()){
			IAsynDealDo dealDo=new IAsynDealDo() {
				@Override
				public void dealDo(Object result) {
					try {
						// The raw result is parsed as JSON. A parse error or missing response is
						// only logged, so the photo stays in the grid without a URL.
						UploadImageResponse res=new Gson().fromJson(result +"", UploadImageResponse.class);
						adapter.addUrl(res.FileUrl);
					} catch (Exception e) {
						CLog.e("upload image fail");
					}					
				}
			};
			HttpMultipartPost2 post=new HttpMultipartPost2(this, filePath, "http://203.0.113.10:8088/System/UploadImage?token="+token, dealDo);
			post.execute();
		} else {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
		}
	}
	public void function_onSubmit(View v){
		String str_content=content.getText().toString();
		// Content must be non-empty and at most 100 characters. For example, 101 characters is
		// rejected with a toast and nothing is sent.
		if(str_content.equals("")){
			toast("评论内容不能为空!");
		}else if(str_content.length()>100){
			toast("请输入100字以内!");
		}
		else {
			// Casting truncates the rating, so 3.5 stars is sent as 3.
			int star=(int) level.getRating();
			String pics=adapter.getUploadString();
			InsertShopComment(str_content, pics, star);
		}
	}
	public void InsertShopComment(String content,String pics,int star){
		// The comment fields are nested under a "ShopComment" key and posted as JSON. Title is
		// always empty and Status is always 2.
		Map<String, Object> request=new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("Title", "");
		request.put("Content", content);
		request.put("Picture", pics);
		request.put("SubOrderID", mOrderItem.SubOrderID);
		request.put("OrderItemID", mOrderItem.OrderItemID);
		request.put("Star", star);
		request.put("NearbyProductID", mOrderItem.ProductID);
		request.put("Status", 2);
		Map<String, Object> request2=new HashMap<String, Object>();
		request2.put("ShopComment", request);
		aq.progress(dialog).transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Nearby/InsertShopComment?token="+token,
				getRequestEntry(request2), BaseResponse.class,new AjaxCallback<BaseResponse>(){
			@Override
			public void callback(String url, BaseResponse response, AjaxStatus status) {
				// A null response means the request or the Gson transform failed. IsError 0 is
				// success, and any other value shows the server's message while keeping the screen
				// open.
				if(response==null){
					toast("网络异常，请稍候重试");
				} else if(response.IsError==0){
					toast("提交成功");
					setResult(1);
					finish();
				} else {
					toast(response.ErrorMessage);
				}
			}
		}.header("Content-Type","application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the image viewer removes the photo at the returned "index", which is
		// 1 if the extra is missing. All other results go to the base class, which handles photo
		// capture.
		if(requestCode==SHOW_IMAGE_REQUEST_CODE&&resultCode==1){
			int index=data.getIntExtra("index",1);
			adapter.delete(index);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
