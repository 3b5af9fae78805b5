/*
 * Lets a logged-in customer view and edit their profile, loading the customer from the cached
 * login response and filling the views in onCreate. Each edit (sex popup, email dialog, date
 * picker, new pick code) changes only the views and user_info_sex, then calls onChangeValidator.
 * That method shows the save button only while some value differs from the cached customer.
 * Submitting reads the views back, posts them, caches the returned response and closes the screen.
 * A new face image follows its own chain: onContactSuccess starts upload, and UpdateCustomerLogo
 * posts the returned URL before the face view is refreshed.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetCustomerPickCodeResponse;
import com.ralritec.entity.UploadImageResponse;
import com.ralritec.net.HttpMultipartPost2;
import com.ralritec.net.IAsynDealDo;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.CommonDatePickerDialog2;
import com.ralritec.view.EmailInputDialog;
import com.ralritec.view.RoundImageView2;
import com.ralritec.view.SexSelectPopView;
import com.cailongwang.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SdCardPath")
public class UserInfoUpdateActivity extends BaseContactActivity2 {
	/**
	 * Cached login response. UpdateCustomerLogo changes its Customer and writes it back to the
	 * cache, then points mCustomer at it again.
	 */
	private CustomerLoginResponse mCustomerLoginResponse;

	
	private RoundImageView2 personal_face_icon;
	private TextView user_info_phone;
	private TextView user_info_email;
	private TextView user_info_birthday;
	private TextView user_info_takepassword;
	private TextView save;
	/**
	 * Decoded once in onCreate and passed to every face load as the preset bitmap.
	 */
	private Bitmap defaultBtp;

	private TextView tx_sex;

	// -1:保密 0：男 1：女
	private int user_info_sex = -1;
	
	// 由于点击监听与对话框消失的onDismiss之间速度不一样，所以用这个变量处理
	private long dissmissTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_info);
		defaultBtp = BitmapFactory.decodeResource(getResources(),R.drawable.default_face);
		// The order matters: initView finds the views, initData loads mCustomer, and only then can
		// updateView write the customer into the views.
		initView();
		initData();
		updateView();
	}

	public void initView() {
		save = (TextView) findViewById(R.id.save);

		personal_face_icon = (RoundImageView2) findViewById(R.id.personal_face_icon);
		user_info_phone = (TextView) findViewById(R.id.user_info_phone);
		user_info_email = (TextView) findViewById(R.id.user_info_email);
		user_info_birthday = (TextView) findViewById(R.id.user_info_birthday);
		user_info_takepassword = (TextView) findViewById(R.id.user_info_takepassword);
	    tx_sex=(TextView) findViewById(R.id.tx_sex);
	    

	}

	private String token;
	private Customer mCustomer;

	/**
	 * Requires a cached CustomerLoginResponse; if there is none, reading its Customer throws. The
	 * token is read once here and appended to every request URL below.
	 */
	public void initData() {
		token = mCache.getAsString("token");
		mCustomerLoginResponse = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		mCustomer = mCustomerLoginResponse.Customer;
	}

	@Override
	public void onContactSuccess(Bitmap bm) {
		super.onContactSuccess(bm);
		// Starts the image upload once the base activity reports a picked image. The bitmap itself
		// is not used, because upload reads a file from a fixed path.
		upload();
	}

	/** Shows the customer's logo, reloading it only when it changed. */
	public void updateFace() {
		// A null Logo becomes "" so that the equals check below and the stored tag are never null.
		if (mCustomer.Logo==null) {
			mCustomer.Logo = "";
		}
		// The view's tag records the last URL requested, so a repeated call with the same Logo
		// does nothing. After a logo update the URL differs and the image is fetched again.
		if (mCustomer.Logo.equals(personal_face_icon.getTag()) == false) {
		// AQuery arguments: no memory cache, file cache on, width scaled to 60 dp, default_face as
		// the fallback resource, defaultBtp as the preset, and a fade animation.
		aq.id(personal_face_icon)
		.image(mCustomer.Logo+ "", false,true,Utils.dip2px(this, 60),
				R.drawable.default_face, defaultBtp,
				R.anim.fade);
			personal_face_icon.setTag(mCustomer.Logo+"");
			personal_face_icon.postInvalidate();
		}
	}

	public void updateView() {

		updateFace();

		user_info_phone.setText(mCustomer.Account);
		user_info_email.setText(""+Utils.getNullString(mCustomer.Email));
		user_info_birthday.setText(Utils.serverDate2DateString(mCustomer.Birthday));		
		user_info_takepassword.setText(mCustomer.PickCode);
		
		// Seeds the editable sex from the cached customer so that onChangeValidator starts out
		// equal. Any value other than 0 or 1 falls to the default label.
		user_info_sex = mCustomer.Sex;
		switch (mCustomer.Sex) {
		case 0:
			tx_sex.setText("男");
			break;
		case 1:
			tx_sex.setText("女");
			break;
		default:
			tx_sex.setText("保密");
			break;
		}
	}

	public void function_selectSex(View v){
		// 防止快速点击，做一个延时处理
		if(System.currentTimeMillis()-dissmissTime>=500){
			// Select1, Select2 and Select3 map to 0, 1 and -1, matching the codes kept in
			// user_info_sex.
			SexSelectPopView popView =	new SexSelectPopView(UserInfoUpdateActivity.this, new SexSelectPopView.ISelect() {
					@Override
					public void OnSelect3() {
					user_info_sex = -1;
					tx_sex.setText("保密");
				}
					@Override
					public void OnSelect2() {
					user_info_sex = 1;
					tx_sex.setText("女");
				}
					@Override
					public void OnSelect1() {
					user_info_sex = 0;
					tx_sex.setText("男");
				}
				});
				popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					// Records the dismissal time for the 500 ms guard and re-checks the save
					// button, whether or not an option was chosen.
					dissmissTime= System.currentTimeMillis();
					onChangeValidator();
				}
				});
				popView.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);	
		}
		
	}
	
	
	public void function_inputEmail(View v) {
		new EmailInputDialog(UserInfoUpdateActivity.this,
				new EmailInputDialog.ISelectBox() {
					@Override
					public void sure(String code) {
						String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
							
						// An invalid entry only shows a toast and leaves the displayed email
						// unchanged.
						if(!code.matches(emailRegex)){
							toast("请输入有效邮箱");
						}else {
							user_info_email.setText(code);
							onChangeValidator();
						}
						
					}

					@Override
					public void cancel() {
					}
				}).show();

	}

	public void function_upload(View v) {
		// Passes "-1" to addpic2 in the base activity; the picked image comes back through
		// onContactSuccess.
		String ext[] = { "-1"};
	    this.addpic2(ext[0]);
	}

	public void function_dataSelect(View v) {
		//将DateString转为毫秒  
		long defaultDate=638467200000L;
		// Opens the picker at the saved birthday when there is one, otherwise at the fixed default
		// timestamp above.
		if (TextUtils.isEmpty(mCustomer.Birthday)==false) {
			defaultDate = Utils.serverDate2Time(mCustomer.Birthday);
		}
		
		new CommonDatePickerDialog2(this, defaultDate, new CommonDatePickerDialog2.ICustomerDatePicker() {
					@Override
					public void sure(Calendar c) {
				
						// Only the displayed text changes; UpdateCustomerInfo later parses this
						// text back into a date.
						user_info_birthday.setText(Utils.toDateString(c
								.getTimeInMillis()));
						onChangeValidator();
					}

					@Override
					public void cancel() {
					}

				}).show();
	}

	public void function_getPickCode(View v) {
		GetCustomerPickCode();
	}

	public void function_submit(View v) {
		UpdateCustomerInfo();
	}

	/** 跳转到修改密码 */
	public void function_goModifyPassword(View v) {
		Intent intent = new Intent(UserInfoUpdateActivity.this,
				UserModifyPasswordActivity.class);
		startActivity(intent);
	}
	
	


	// ========================网络请求====================================
	public void upload() {
		// upload expects the image at this fixed path. When the file is absent it shows a toast
		// and sends no request.
		String filePath = "/sdcard/contact.jpg";
		File file = new File(filePath);
		if (file.exists()) {
			HttpMultipartPost2 post = new HttpMultipartPost2(this, filePath,
					"http://203.0.113.1:8088/System/UploadImage" + "?token=" + token,

					new IAsynDealDo() {
						@Override
						public void dealDo(Object result) {
							try {
								// The response text is parsed as UploadImageResponse, and its
								// FileUrl is kept in Logo for UpdateCustomerLogo to send. Any
								// exception here is caught, and the logo is then left as it was.
								UploadImageResponse res = new Gson()
										.fromJson(result + "",
												UploadImageResponse.class);
								// logo上传成功
								Logo = res.FileUrl;
								UpdateCustomerLogo();
							} catch (Exception e) {
							}
						}
					});
			post.execute();
		} else {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
		}
	}


	private String Logo;

	public void UpdateCustomerLogo() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("Logo", Logo);
		aq.transformer(new GsonTransformer()).ajax(
				"http://203.0.113.1:8088/Customer/UpdateCustomerLogo" + "?token=" + token,
				getRequestEntry(request), CustomerLoginResponse.class,
				new AjaxCallback<CustomerLoginResponse>() {
					@Override
					public void callback(String url,
							CustomerLoginResponse response, AjaxStatus status) {
						// The returned Logo is copied into the cached response and saved only when
						// IsError is 0. updateFace then sees a new URL and reloads; on failure
						// nothing changes.
						if (response != null && response.IsError == 0) {
							// 将最新的url数据，更新到个人页面
							mCustomerLoginResponse.Customer.Logo = response.Customer.Logo;
							mCache.put("CustomerLoginResponse",
									mCustomerLoginResponse);
							mCustomer = mCustomerLoginResponse.Customer;
							updateFace();
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8")
						.method(AQuery.METHOD_POST));
	}

	public void GetCustomerPickCode() {
		Map<String, Object> request = new HashMap<String, Object>();
		// Asks the server for a 6-character pick code. On success the code is written into the
		// view; it now differs from the cached code, so the save button appears.
		request.put("Length", 6);
		aq.transformer(new GsonTransformer())
				.progress(dialog)
				.ajax("http://203.0.113.1:8088/Customer/GetCustomerPickCode" + "?token=" + token,
						getRequestEntry(request),
						GetCustomerPickCodeResponse.class,
						new AjaxCallback<GetCustomerPickCodeResponse>() {
							@Override
							public void callback(String url,
									GetCustomerPickCodeResponse response,
									AjaxStatus status) {
								if (response != null && response.IsError == 0) {

									// 更新新的取货码
									user_info_takepassword
											.setText(response.PickCode);
									onChangeValidator();
								}
							}
						}
								.header("Content-Type",
										"application/json;charset=UTF-8")
								.method(AQuery.METHOD_POST));
	}

	/** 更新用户的邮箱，生日以及取货码 */
	public void UpdateCustomerInfo() {
		// Values come from the views, not from mCustomer, so unsaved edits are what gets sent.
		// NickName is the only field taken from the cached customer.
		String Mobile=user_info_phone.getText().toString();
		String Email = user_info_email.getText().toString();
		String PickCode = user_info_takepassword.getText().toString();
		String birthday = user_info_birthday.getText().toString();

		Map<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("NickName",""+Utils.getNullString(mCustomer.NickName));
		request.put("Mobile", Mobile);
		request.put("Sex", user_info_sex);
		request.put("Email", Email);
		//注意：是将日期字符串转为server（js）能直接读取的format的字符串
		request.put("Birthday", Utils.time2ServerDate(Utils.DateString2Time(birthday)));
		// Province, city, district and community are always sent as these fixed IDs.
		request.put("ProvinceID", 28);
		request.put("CityID", 255);
		request.put("DistrictID", 2278);
		request.put("CommunityID", 67);
		request.put("PickCode", PickCode);
		aq.transformer(new GsonTransformer())
				.progress(dialog)
				.ajax("http://203.0.113.1:8088/Customer/UpdateCustomerInfo" + "?token=" + token,
						getRequestEntry(request),
						CustomerLoginResponse.class,
						new AjaxCallback<CustomerLoginResponse>() {
							@Override
							public void callback(String url,
									CustomerLoginResponse response,
									AjaxStatus status) {
								// On success the returned response replaces the cached login data,
								// so screens that read the cache see the new values, and this
								// screen closes. On failure the screen stays open with the edits
								// in place.
								dialog.dismiss();
								if (response != null && response.IsError == 0) {
									mCache.put("CustomerLoginResponse", response);
									toast("提交成功");
									finish();
								} else {
									toast("提交失败，请稍候重试");
								}
							}
						}
								.header("Content-Type",
										"application/json;charset=UTF-8")
								.method(AQuery.METHOD_POST));
	}
	
	
	public void onChangeValidator() {
		String Email = user_info_email.getText().toString();
		String PickCode = user_info_takepassword.getText().toString();
		String birthday = user_info_birthday.getText().toString();
		// True only when email, pick code, birthday text (formatted as in updateView) and sex all
		// match the cached customer, which hides save. Entering the original email again after
		// changing it hides the button again.
		boolean IsEnable = Email.equals(mCustomer.Email)
				&& PickCode.equals(mCustomer.PickCode)&&birthday.equals(Utils.serverDate2DateString(mCustomer.Birthday))&&user_info_sex==mCustomer.Sex;
		if (IsEnable) {
			save.setVisibility(View.GONE);
		} else {
			save.setVisibility(View.VISIBLE);
		}
	}
}
