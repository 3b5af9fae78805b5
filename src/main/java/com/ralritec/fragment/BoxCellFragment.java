/*
 * Shows the sale cells of one smart box in a list and asks the server to open a cell's door when
 * the user taps it. A tap first checks the cache for the agreement marker. Without the marker, the
 * agreement text is fetched and shown, and confirming stores the marker and goes on to OpenDoor.
 * OpenDoor sends the request only when the cached SmartBoxCode is under 30 minutes old and has
 * this fragment's SmartBoxID; otherwise it opens ScanSmartBoxActivity.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.ScanSmartBoxActivity;
import com.ralritec.entity.BoxSaleList;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetNewsByTitleReponse;
import com.ralritec.entity.ReceivePushMessageResponse;
import com.ralritec.entity.SmartBoxCode;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.ProgressDialog;
import com.ralritec.view.SpotUserAgreementDialog;
import com.ralritec.view.adapter.BoxCellGridAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The lint check is suppressed because of the two-argument constructor. When the framework
 * re-creates the fragment it calls the no-argument one, which gives an empty cell list and
 * SmartBoxID 0.
 */
@SuppressLint("ValidFragment")
public class BoxCellFragment extends BaseFragment{
	
	private ListView product_grid;
	private BoxCellGridAdapter adapter;
	private boolean isFirst=true;
	private ACache mCache;
	private AQuery aq;
	private String token;
	private Customer mCustomer;
	private SmartBoxCode mBoxCode;
	protected ProgressDialog dialog;
	private List<BoxSaleList> mBoxSaleList;
	/**
	 * The box the listed cells belong to; OpenDoor compares it with the SmartBoxID of the scanned
	 * code.
	 */
	private int SmartBoxID;
	public BoxCellFragment(){
		this.mBoxSaleList=new ArrayList<BoxSaleList>();
	}
	public BoxCellFragment(List<BoxSaleList> mBoxSaleList,int SmartBoxID){
		this.mBoxSaleList=mBoxSaleList;
		this.SmartBoxID=SmartBoxID;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_box_cell, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run before initData, because initData hands the adapter to product_grid.
		initView(view);
		initData1();
		initData();
	}
	public void initView(View view){
		product_grid=(ListView) view.findViewById(R.id.product_grid);
		dialog = ProgressDialog.createDialog(getActivity());
	}
	public void initData1(){
		aq = new AQuery(getActivity());
		mCache = ACache.get(getActivity());
		token = mCache.getAsString("token");
		// Requires a CustomerLoginResponse in the cache; if it is absent the cast yields null and
		// reading Customer throws NullPointerException.
		mCustomer=((CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse")).Customer;
	}
	public void initData(){
		adapter=new BoxCellGridAdapter(getActivity(), mBoxSaleList,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The tag of the clicked view must be a BoxSaleList, or the cast throws
						// ClassCastException.
						BoxSaleList box=(BoxSaleList) v.getTag();
						// Only the presence of this entry matters, not its value: OnConfirm stores
						// false, and that still counts as accepted.
						Object o = mCache.getAsObject("cache_spot_user_agreement");
						if (o == null) {
							isFirst = true;
						} else {
							isFirst = false;
						}
						if (isFirst) {
							GetNewsByTitle(box);
						}else {
							OpenDoor(box);
						}
						
						
					}
				});
		product_grid.setAdapter(adapter);
	}
	public void OpenDoor(BoxSaleList box){
		
		mBoxCode=(SmartBoxCode) mCache.getAsObject("SmartBoxCode");
		if (mBoxCode==null) {
			Intent intent=new Intent(getActivity(), ScanSmartBoxActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_bottom_in,
					R.anim.push_bottom_out);
		}else{
			// seconds left of the 30-minute validity of the scanned code
			long countDownTime=1800L-(System.currentTimeMillis()-mBoxCode.startTime)/1000L;
			// Example: a code scanned 10 minutes ago leaves 1800 - 600 = 1200 seconds and goes on.
			// One scanned 1800.5 seconds ago gives 1800 - 1800 = 0 after integer division and asks
			// for a new scan.
			if (countDownTime<=0) {
				Intent intent=new Intent(getActivity(), ScanSmartBoxActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_bottom_out);
			}else{
				// A still-valid code from another box is refused and the user is sent to scan
				// again, so the request below goes out only when both IDs match.
				if (SmartBoxID!=mBoxCode.SmartBoxID) {
					toast("绑定信息与开柜信息不一致，请重新扫描!");
					Intent intent=new Intent(getActivity(), ScanSmartBoxActivity.class);
				    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    startActivity(intent);
				}else{
					// The door is named by customer, scanned code, push registration and cell; the
					// map goes through getRequestEntry as the POST parameters.
					HashMap<String, Object> request=new HashMap<String, Object>();
					request.put("CustomerID", mCustomer.CustomerID);
					request.put("CodeID", mBoxCode.CodeID);
					request.put("Registration_ID", mBoxCode.Registration_ID);
					request.put("BoxCellID", box.BoxCellID);
					aq.progress(dialog).transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/MarketBox/OpenBoxPushMessage?token="+token, getRequestEntry(request),
							ReceivePushMessageResponse.class, new AjaxCallback<ReceivePushMessageResponse>() {
								@Override
								public void callback(String url, ReceivePushMessageResponse response,
										AjaxStatus status) {
									// A missing response and a non-zero IsError both show the same
									// failure toast; AjaxStatus is not inspected.
									if (response==null||response.IsError!=0) {
										toast("网络异常，请稍后重试!");
									}else{
										toast("柜门已开请尽快选购!");
									}
								}
							}.header("Content-Type",
									"application/json;charset=UTF-8").method(AQuery.METHOD_POST));
						
				}
			}	
		}	
	}
	/**
	 * Fetches the agreement text by title and shows it in SpotUserAgreementDialog. The tapped cell
	 * is kept so that confirming opens its door without a second tap.
	 */
	public void GetNewsByTitle(final BoxSaleList box){
		aq.progress(dialog).transformer(new GsonTransformer()).ajax(
				"http://203.0.113.10:8088/Basic/GetNewsByTitle?title=现场购买协议",GetNewsByTitleReponse.class,new AjaxCallback<GetNewsByTitleReponse>() {
					@Override
					public void callback(String url,
							GetNewsByTitleReponse reponse, AjaxStatus status) {
						if (reponse==null) {
							toast("网络异常");
						}else if(reponse.IsError!=0){
							toast(""+reponse.ErrorMessage);
						}else{
							SpotUserAgreementDialog mDialog=new SpotUserAgreementDialog(getActivity(),
									reponse.News.Info, new SpotUserAgreementDialog.OnClick() {
										
										// Cancelling stores nothing, so the next tap fetches and
										// shows the agreement again.
										@Override
										public void onCancel() {
											
										}
										
										@Override
										public void OnConfirm() {//记住用户已阅读此协议
											mCache.put("cache_spot_user_agreement", false);
											OpenDoor(box);
										}
									});
							mDialog.show();
						}
					}
				});
	}
	public void toast(String msg){
		Toast.makeText(getActivity(), ""+msg, Toast.LENGTH_SHORT).show();
	}
}
