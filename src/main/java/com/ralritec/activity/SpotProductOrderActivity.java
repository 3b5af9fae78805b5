/*
 * Shows the scanned products the user is about to buy, keeps a running total of the selected ones,
 * and lets the user choose between paying from the account balance (Amount plus Vouchers), Alipay,
 * or both. onCreate runs initView, initData and updateView in that order, because initData writes
 * into views found by initView and updateView needs the total that onDataChange computes.
 * Selection changes flow through onDataChange, which recomputes allCost and enables or disables
 * the confirm button. function_confirm shows a payment breakdown from getPaymentDetail, then
 * InsertMarketOrder posts the order built by initInserOrderReqeust and, when the server returns a
 * sign string, continues the payment in Alipay.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.InsertMarketOrderRequest;
import com.ralritec.entity.InsertMarketOrderResponse;
import com.ralritec.entity.ProductItem;
import com.ralritec.entity.ScannerProduct;
import com.ralritec.entity.ScannerProductList;
import com.ralritec.entity.SmartBoxCode;
import com.ralritec.util.AliPay;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.CListView;
import com.ralritec.view.SelectBoxDialog;
import com.ralritec.view.TipBoxDialog;
import com.ralritec.view.adapter.SpotProductListViewAdapter;
import com.cailongwang.R;

@SuppressLint("HandlerLeak")
public class SpotProductOrderActivity extends BaseActivity {
	private CListView spot_product_list;
	private TextView have_money;
	private TextView need_cost;
	private Button confirm;
	private Button all_select;
	private String token;
	private ScannerProductList mProductList;
	private Customer mCustomer;
	private SmartBoxCode mSmartBoxCode;
	private SpotProductListViewAdapter adapter;
	/**
	 * Other code can post messages here: what 1 only recomputes the total and button states, and
	 * what 2 also redraws the product list.
	 */
	public Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spot_product_order);

		initView();

		initData();

		updateView();
	}

	public void initView() {
		spot_product_list = (CListView) findViewById(R.id.spot_product_list);
		have_money = (TextView) findViewById(R.id.have_Money);
		need_cost = (TextView) findViewById(R.id.need_cost);
		confirm = (Button) findViewById(R.id.confirm);
		all_select = (Button) findViewById(R.id.all_select);

		// 商品列表变化时刷新合计金额
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 1:
					onDataChange();
					break;
				case 2:
					onDataChange();
					adapter.notifyDataSetChanged();
					break;
				}
			}
		};
	}

	public void initData() {
		// The cache must already hold a CustomerLoginResponse, because its Customer is used
		// directly without a null check.
		token = (String) mCache.getAsString("token");

		mProductList = (ScannerProductList) this.getIntent().getSerializableExtra("ScannerProductList");

		mCustomer = (((CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse")).Customer);

		mSmartBoxCode = (SmartBoxCode) mCache.getAsObject("SmartBoxCode");

		// The available amount is the balance plus vouchers, and getPaymentDetail and the
		// confirm-button rule use the same sum.
		have_money.setText(Html.fromHtml(
				"可用金额:&nbsp;&nbsp;<font color=\"#ff6800\">" + String.format("%.2f", mCustomer.Amount + mCustomer.Vouchers) + "</font>"));

	}

	/**
	 * Alipay starts selected only when the balance cannot cover the total. For example, a balance
	 * of 20 and a total of 30 selects Alipay with tag "1" and PaymentType 2. The "0"/"1" tag set
	 * here is what function_SwitchChargeMothod later flips.
	 */
	public void updateView() {
		adapter = new SpotProductListViewAdapter(this, mProductList.ProductList);
		spot_product_list.setAdapter(adapter);
		onDataChange();
		Button btn_ali_pay = (Button) findViewById(R.id.btn_ali_pay);
		RelativeLayout ly_AliPay = (RelativeLayout) findViewById(R.id.ly_AliPay);
		if (mCustomer.Amount + mCustomer.Vouchers >= allCost) {
			ly_AliPay.setTag("0");
			PaymentType = -1;
			btn_ali_pay.setBackgroundResource(R.drawable.ali_no_select);
		} else {
			ly_AliPay.setTag("1");
			PaymentType = 2;
			btn_ali_pay.setBackgroundResource(R.drawable.ali_selected);
		}
	}

	private int PaymentTypeFromAmount = 1;// 余额支付状态，1：进行支付，0：不进行支付
	private int PaymentType = 2;// 支付宝支付类型，2：支付宝支付，-1：不进行支付

	/**
	 * Flips the tapped payment row's tag between "1" and "0" and repaints the button inside it
	 * that is tagged "pay_switch". The balance row and the Alipay row use different drawables. The
	 * new tag is then mapped to PaymentTypeFromAmount (1/0) or PaymentType (2/-1), and the confirm
	 * button is re-evaluated.
	 */
	public void function_SwitchChargeMothod(View v) {
		Button btn = (Button) ((RelativeLayout) v).findViewWithTag("pay_switch");
		if (((String) v.getTag()).equals("1")) {
			if (btn.getId() == R.id.btn_amount_pay)
				btn.setBackgroundResource(R.drawable.setting_rect_no_select);
			else
				btn.setBackgroundResource(R.drawable.ali_no_select);
			v.setTag("0");
		} else {
			if (btn.getId() == R.id.btn_amount_pay)
				btn.setBackgroundResource(R.drawable.setting_rect_selected);
			else
				btn.setBackgroundResource(R.drawable.ali_selected);
			v.setTag("1");
		}
		String tag = (String) v.getTag();
		switch (v.getId()) {
		case R.id.ly_AmountPay:
			PaymentTypeFromAmount = tag.equals("1") ? 1 : 0;
			break;
		case R.id.ly_AliPay:
			PaymentType = tag.equals("1") ? 2 : -1;
			break;
		}
		onUnEnoughMoney();
	}

	/**
	 * Confirm is enabled when Alipay is on, or when balance payment is on and the balance covers
	 * allCost. A zero or negative total always disables it, whatever the payment choice.
	 */
	public void onUnEnoughMoney() {
		if ((PaymentType == 2)
				|| (((mCustomer.Amount + mCustomer.Vouchers) >= allCost) && PaymentTypeFromAmount == 1)) {
			confirm.setClickable(true);
			confirm.setBackgroundResource(R.drawable.selector_btn_ff6800_gray);
		} else {
			confirm.setClickable(false);
			confirm.setBackgroundResource(R.color.gray);
		}
		if (allCost <= 0) {
			confirm.setClickable(false);
			confirm.setBackgroundResource(R.color.gray);
		}
	}

	public void function_onClickAllSelect(View v) {
		// onDataChange sets the tag to "1" only when every product is selected, so tapping in that
		// state deselects all, and otherwise it selects all.
		if (((String) v.getTag()).equals("1")) {
			for (ScannerProduct product : mProductList.ProductList) {
				product.IsSelected = false;
			}
		} else {
			for (ScannerProduct product : mProductList.ProductList) {
				product.IsSelected = true;
			}
		}
		adapter.notifyDataSetChanged();
		onDataChange();
	}

	public void function_confirm(View v) {
		if (mSmartBoxCode == null) {
			toast("身份验证过期，请重新扫描二维码");
		} else {
			new SelectBoxDialog(this, new SelectBoxDialog.ISelectBox() {
				@Override
				public void sure() {
					InsertMarketOrder();
				}

				@Override
				public void cancel() {
				}
			}).show("支付明细", getPaymentDetail()).setSelectButton("取消", "确认支付");
		}
	}

	/**
	 * Takes the total first from the balance and then from Alipay, and each share is prefixed with
	 * ';'. For example, a total of 30, a balance of 20 and both methods on give
	 * "余额支付:20.00;支付宝支付:10.00". The leading ';' is then removed, so the result is empty when
	 * neither branch applies.
	 */
	private String getPaymentDetail() {
		String PaymentDetail = "";

		double temp = allCost;

		if (PaymentTypeFromAmount == 1 && (mCustomer.Amount + mCustomer.Vouchers) != 0 && temp != 0) {
			if (temp > mCustomer.Amount + mCustomer.Vouchers) {
				PaymentDetail += ";余额支付:" + String.format("%.2f", mCustomer.Amount + mCustomer.Vouchers);
				temp = temp - (mCustomer.Amount + mCustomer.Vouchers);
			} else {
				PaymentDetail += ";余额支付:" + String.format("%.2f", temp);
				temp = 0;
			}
		}

		if ((PaymentType == 2) && temp != 0) {
			PaymentDetail += ";支付宝支付:" + String.format("%.2f", temp);
		}

		if (PaymentDetail.contains(";")) {
			if (PaymentDetail.charAt(0) == ';') {
				PaymentDetail = PaymentDetail.substring(1);
			}
		}
		return PaymentDetail;
	}

	/**
	 * Holds the cost of the selected products, and it is only current after onDataChange has run
	 * since the last change.
	 */
	public double allCost = 0;

	public void onDataChange() {
		allCost = 0;
		boolean isAllSelected = true;
		for (ScannerProduct pr : mProductList.ProductList) {
			if (pr.IsSelected == true) {
				// Each line contributes Cost times Num, so 2 items at 3.5 add 7.0.
				allCost += pr.Cost * pr.Num;
			} else
				isAllSelected = false;
		}
		need_cost.setText(Html
				.fromHtml("合计:&nbsp;&nbsp;<b><font color=\"#ff6800\">￥" + String.format("%.2f", allCost) + "</font></b>"));
		if (isAllSelected) {
			all_select.setBackgroundResource(R.drawable.spot_selected);
			all_select.setTag("1");
		} else {
			all_select.setBackgroundResource(R.drawable.spot_no_select);
			all_select.setTag("0");
		}
		// Uses the same enable rule as onUnEnoughMoney, so a change in the selection also updates
		// whether the user can pay.
		if ((PaymentType == 2)
				|| (((mCustomer.Amount + mCustomer.Vouchers) >= allCost) && PaymentTypeFromAmount == 1)) {
			confirm.setClickable(true);
			confirm.setBackgroundResource(R.drawable.selector_btn_ff6800_gray);
		} else {
			confirm.setClickable(false);
			confirm.setBackgroundResource(R.color.gray);
		}
		if (allCost <= 0) {
			confirm.setClickable(false);
			confirm.setBackgroundResource(R.color.gray);
		}
	}

	public void InsertMarketOrder() {
		// The request copies allCost and the selected items at this moment, so it must be built
		// after the last onDataChange.
		InsertMarketOrderRequest request = initInserOrderReqeust();
		aq.progress(dialog).transformer(new GsonTransformer())
				.ajax("http://203.0.113.10:8088/MarketBox/InsertMarketOrder?token=" + token,
				getRequestEntry(request), InsertMarketOrderResponse.class,
				new AjaxCallback<InsertMarketOrderResponse>() {
					@Override
					public void callback(String url, InsertMarketOrderResponse object, AjaxStatus status) {
						// A null object means no usable response, and a nonzero IsError shows the
						// server's message. In both cases the user stays on this screen.
						if (object == null || object.IsError != 0) {
							if (object != null)
								toast(object.ErrorMessage + "");
							else
								toast("网络异常，请稍候重试");
							return;
						}
						// A sign string means part of the order is still due in Alipay. Without
						// one, the order is treated as paid and the user goes straight to the
						// success dialog.
						if (object.SignString != null) {
							new AliPay(new AliPay.IAlipay() {
								@Override
								public void onAlipaySuccess() {
									new TipBoxDialog(SpotProductOrderActivity.this, new TipBoxDialog.ITipBox() {
										@Override
										public void sure() {
											MyOrderActivity.goUserSpotOrderAct(SpotProductOrderActivity.this);
											finish();
										}
									}).show(null, "支付成功");
								}

								@Override
								public void onAlipayFailed() {
									// When Alipay does not report success, the user is asked
									// whether payment finished. Confirming opens the order list,
									// and the other choice offers to dial customer service. Every
									// path here finishes this activity.
									new SelectBoxDialog(SpotProductOrderActivity.this, new SelectBoxDialog.ISelectBox() {
										@Override
										public void sure() {
											MyOrderActivity.goUserSpotOrderAct(SpotProductOrderActivity.this);
											finish();
										}

										@Override
										public void cancel() {
											new SelectBoxDialog(SpotProductOrderActivity.this, new SelectBoxDialog.ISelectBox() {
												@Override
												public void sure() {
													Intent phoneIntent = new Intent("android.intent.action.DIAL",
															Uri.parse("tel:4000000000"));
													// The dial intent is started with a new-task flag
													// because finish() runs right after it.
													phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(phoneIntent);
													finish();
												}

												@Override
												public void cancel() {
													finish();
												}
											}).show(null, "客服电话：4000000000\r\n是否拨打?");
										}
									}).show(null, "是否完成支付？").setSelectButton("遇到问题", "完成");
								}
							}).pay(SpotProductOrderActivity.this, object.SignString);
						} else {
							new TipBoxDialog(SpotProductOrderActivity.this, new TipBoxDialog.ITipBox() {
								@Override
								public void sure() {
									MyOrderActivity.goUserSpotOrderAct(SpotProductOrderActivity.this);
									finish();
								}

							}).show(null, "支付成功");
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	/**
	 * IsCoinPay and IsVoucherPay are fixed at 0 and 1. PaymentType is set only when Alipay is
	 * chosen, so -1 is never sent. Only selected products become ProductItems, and each production
	 * date is converted with Utils.time2ServerDate.
	 */
	public InsertMarketOrderRequest initInserOrderReqeust() {
		InsertMarketOrderRequest request = new InsertMarketOrderRequest();
		request.CustomerID = mCustomer.CustomerID;
		request.IsCoinPay = 0;
		request.IsVoucherPay = 1;
		if (PaymentType != -1)
			request.PaymentType = PaymentType;
		request.PaymentTypeFromAmount = PaymentTypeFromAmount;
		request.ProductAmount = allCost;
		request.SmartBoxID = mSmartBoxCode.SmartBoxID;
		request.Soure = 2;
		for (ScannerProduct sp : mProductList.ProductList) {
			if (sp.IsSelected) {
				ProductItem item = new ProductItem();

				item.Amount = sp.Cost;
				item.Count = sp.Num;
				item.Price = sp.Price;
				item.MarketProductID = sp.ProductID;
				item.ProductionDate = Utils.time2ServerDate(sp.ProductionDate);
				item.Weight = sp.Weight;
				item.PrintNo = sp.PrintNo;

				request.ProductList.add(item);
			}
		}
		return request;
	}

	@Override
	public void onBackPressed() {
		// Leaving discards the scanned list, so the default back action runs only after the user
		// confirms.
		new SelectBoxDialog(SpotProductOrderActivity.this, new SelectBoxDialog.ISelectBox() {

			@Override
			public void sure() {
				SpotProductOrderActivity.super.onBackPressed();
			}

			@Override
			public void cancel() {

			}
		}).show("提示", "返回后，已扫描商品列表将清空，请确认是否继续退出？");
	}
}
