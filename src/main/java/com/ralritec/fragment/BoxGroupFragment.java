/*
 * Shows a group of market boxes as two doors side by side and asks the server to open the chosen
 * door when its button is pressed. updateView binds the first two MarketBox entries to the left
 * and right buttons through their view tags. A press checks the cache for the agreement marker
 * and, if it is absent, goes through GetNewsByTitle and its dialog. It then calls OpenDoor, which
 * accepts only a cached SmartBoxCode under 30 minutes old with the same SmartBoxID before posting
 * the open request.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.ScanSmartBoxActivity;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetNewsByTitleReponse;
import com.ralritec.entity.MarketBox;
import com.ralritec.entity.MarketBoxGroup;
import com.ralritec.entity.ReceivePushMessageResponse;
import com.ralritec.entity.SmartBoxCode;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.ProgressDialog;
import com.ralritec.view.SpotUserAgreementDialog;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The lint check is suppressed because of the two-argument constructor. When the framework
 * re-creates the fragment it calls the no-argument one, which gives an empty group and SmartBoxID
 * 0.
 */
@SuppressLint("ValidFragment")
public class BoxGroupFragment extends BaseFragment {
	private MarketBoxGroup mMarketBoxGroup;
	private RelativeLayout door_left, door_right;
	private Button btn_left, btn_right;
	private TextView left_door_name, right_door_name;
	private boolean isFirst = true;
	private AQuery aq;
	private ACache mCache;
	private Customer mCustomer;
	private SmartBoxCode mBoxCode;
	private String token;
	protected ProgressDialog dialog;
	private int SmartBoxID;
	/**
	 * Gives an empty box list so that updateView's loop has something to walk when no group is
	 * passed in.
	 */
	public BoxGroupFragment() {
		this.mMarketBoxGroup = new MarketBoxGroup();
		this.mMarketBoxGroup.MarketBoxList = new ArrayList<MarketBox>();
	}
	public BoxGroupFragment(MarketBoxGroup mMarketBoxGroup,int SmartBoxID) {
		this.mMarketBoxGroup = mMarketBoxGroup;
		this.SmartBoxID=SmartBoxID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragemt_box_group, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run before updateView, which writes to the buttons and text views that
		// initView finds.
		initData();
		initView(view);
		updateView();
	}

	public void initData() {
		aq = new AQuery(getActivity());
		mCache = ACache.get(getActivity());
		token = mCache.getAsString("token");
		// Requires a CustomerLoginResponse in the cache; if it is absent the cast yields null and
		// reading Customer throws NullPointerException.
		mCustomer = ((CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse")).Customer;
	}

	public void initView(View rootView) {
		int w;
		// Each door gets half of the screen width left after one margin of Utils.dip2px(15), and a
		// height 1.69 times that width. For example, width 1080 and margin 45 give w_door 517 and
		// h_door (int) 873.73 = 873.
		int margin = Utils.dip2px(getActivity(), 15);
		w = Utils.getScreenWidth(rootView.getContext());
		int w_door = (w - margin) / 2;
		int h_door = (int) (1.69 * w_door);
		door_left = (RelativeLayout) rootView.findViewById(R.id.door_left);
		// The cast needs door_left's parent to be a LinearLayout. Only the height is changed; the
		// width stays as the layout defines it.
		LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) door_left
				.getLayoutParams();
		p1.height = h_door;
		door_left.setLayoutParams(p1);
		door_right = (RelativeLayout) rootView.findViewById(R.id.door_right);
		LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) door_right
				.getLayoutParams();
		p2.height = h_door;
		door_right.setLayoutParams(p2);

		btn_left = (Button) rootView.findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads the MarketBox that updateView stored as this button's tag. Any cached
				// value under the agreement key counts as accepted, including the false that
				// OnConfirm stores.
				MarketBox box = (MarketBox) btn_left.getTag();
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
		btn_right = (Button) rootView.findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same flow as the left button, using the box bound to the right door.
				MarketBox box = (MarketBox) btn_right.getTag();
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
		left_door_name = (TextView) rootView.findViewById(R.id.left_door_name);
		right_door_name = (TextView) rootView
				.findViewById(R.id.right_door_name);
		dialog = ProgressDialog.createDialog(getActivity());
	}

	public void updateView() {
		// The counter gives the first box to the left door and the second to the right door.
		// Further boxes are walked over but never shown, and with only one box the right door's
		// views are left untouched.
		List<MarketBox> list = mMarketBoxGroup.MarketBoxList;
		int i = 1;
		for (MarketBox box : list) {
			if (i == 1) {
				left_door_name.setText(box.Description);
				btn_left.setTag(box);
			} else if (i == 2) {
				right_door_name.setText(box.Description);
				btn_right.setTag(box);
			}
			i++;
		}
	}

	/**
	 * Reads SmartBoxCode from the cache again on every call, so a code scanned after this fragment
	 * was built is picked up.
	 */
	public void OpenDoor(MarketBox box) {
		mBoxCode = (SmartBoxCode) mCache.getAsObject("SmartBoxCode");
		if (mBoxCode == null) {
			Intent intent = new Intent(getActivity(),
					ScanSmartBoxActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_bottom_in,
					R.anim.push_bottom_out);
		} else {
			// seconds left of the 30-minute validity of the scanned code
			long countDownTime = 1800L
					- (System.currentTimeMillis() - mBoxCode.startTime) / 1000L;
			if (countDownTime <= 0) {
				Intent intent = new Intent(getActivity(),
						ScanSmartBoxActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_bottom_out);
			} else {
				// A still-valid code from another box is refused and the user is sent to scan
				// again, so the request below goes out only when both IDs match.
				if (SmartBoxID!=mBoxCode.SmartBoxID) {
					toast("绑定信息与开柜信息不一致，请重新扫描!");
					Intent intent=new Intent(getActivity(), ScanSmartBoxActivity.class);
				    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    startActivity(intent);
				}else{
					HashMap<String, Object> request = new HashMap<String, Object>();
					request.put("CustomerID", mCustomer.CustomerID);
					request.put("CodeID", mBoxCode.CodeID);
					request.put("Registration_ID", mBoxCode.Registration_ID);
					// The door is named by MarketBoxID together with the customer, code and push
					// registration IDs.
					request.put("MarketBoxID", box.MarketBoxID);
					aq.progress(dialog)
							.transformer(new GsonTransformer())
							.ajax("http://203.0.113.10:8088/MarketBox/OpenBoxPushMessage?token=" + token,
									getRequestEntry(request),
									ReceivePushMessageResponse.class,
									new AjaxCallback<ReceivePushMessageResponse>() {
										@Override
										public void callback(String url,
												ReceivePushMessageResponse response,
												AjaxStatus status) {
											// A missing response and a non-zero IsError both show
											// the same failure toast; AjaxStatus is not inspected.
											if (response == null
													|| response.IsError != 0) {
												toast("网络异常，请稍后重试!");
											} else {
												toast("柜门已开请尽快选购!");
											}
										}
									}.header("Content-Type",
											"application/json;charset=UTF-8")
											.method(AQuery.METHOD_POST));
				}
			}
		}

	}

	public void toast(String msg) {
		Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fetches the agreement text by title and shows it in SpotUserAgreementDialog. The pressed box
	 * is kept so that confirming opens its door without a second press.
	 */
	public void GetNewsByTitle(final MarketBox box) {
		aq.progress(dialog)
				.transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088/Basic/GetNewsByTitle?title=现场购买协议",
						GetNewsByTitleReponse.class,
						new AjaxCallback<GetNewsByTitleReponse>() {

							@Override
							public void callback(String url,
									GetNewsByTitleReponse reponse,
									AjaxStatus status) {
								if (reponse == null) {
									toast("网络异常");
								} else if (reponse.IsError != 0) {
									toast("" + reponse.ErrorMessage);
								} else {
									SpotUserAgreementDialog mDialog = new SpotUserAgreementDialog(
											getActivity(), reponse.News.Info,
											new SpotUserAgreementDialog.OnClick() {

												@Override
												public void onCancel() {

												}

												@Override
												public void OnConfirm() {// 记住用户已阅读此协议
													mCache.put(
															"cache_spot_user_agreement",
															false);
													OpenDoor(box);
												}
											});
									mDialog.show();
								}
							}
						});
	}
}
