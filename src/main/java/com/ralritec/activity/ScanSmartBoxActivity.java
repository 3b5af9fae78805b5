/*
 * Scans a code that binds the logged-in customer to a box and, once the server accepts it, opens
 * that box's product screen. onCreate reads the token and customer from the cache, then sizes the
 * panel below the viewfinder and builds the handler. handleDecode parses the scanned text. A bad
 * code or a failed request shows a toast and posts message 0, which restarts the camera two
 * seconds later. On success the parsed SmartBoxCode is cached under Cache_SmartBoxCode, and its
 * SmartBoxID goes to the next activity before this one finishes.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.ReceivePushMessageResponse;
import com.ralritec.entity.SmartBoxCode;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.SpannableUtils;
import com.ralritec.util.Utils;
import com.ralritec.view.ScanToastView;
import com.cailongwang.R;
import com.google.zxing.BaseScannerSmartBoxActivity;
import com.google.zxing.Result;
import com.google.zxing.ViewfinderView;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ScanSmartBoxActivity extends BaseScannerSmartBoxActivity {

    /**
     * 缓存-二维码信息
     */
    public static final String Cache_SmartBoxCode = "SmartBoxCode";

    private LinearLayout scan_show;

    private TextView txt_scan;

    /**
     * Vertical position for scan toasts, set when the camera opens; it stays 0 if a toast is shown
     * before that.
     */
    private int ToastY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCache and viewfinderView are used straight after super.onCreate, so they must be ready
        // by then.
        initData();
        initView2();
    }

    public void initView2() {
        scan_show = (LinearLayout) findViewById(R.id.scan_show);
        txt_scan = (TextView) findViewById(R.id.txt_scan);
        final int hight = Utils.getScreenHeight(this);
        viewfinderView.setICameraOpenListener(new ViewfinderView.ICameraOpen() {
            @Override
            public void onOpen(int bottom) {
                int location[] = new int[2];
                viewfinderView.getLocationInWindow(location);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scan_show.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                // The panel height is the screen height minus bottom minus the viewfinder's window
                // top, e.g. 1920 - 1000 - 100 = 820 px. ToastY is then set halfway between that
                // top and bottom, here (1000 - 100) / 2 + 100 = 550.
                lp.height = hight - bottom - location[1];
                // 记录Y坐标
                ToastY = (bottom - location[1]) / 2 + location[1];
                scan_show.setLayoutParams(lp);

                txt_scan.setText(new SpannableUtils()
                        .words("扫描", "e菜店", "二维码")
                        .colors("#ffffff", "#c30b23", "#ffffff")
                        .wordsSize(14, 15, 14).getSString());
            }

        });
        // Message 0 is the only one handled. Both failure paths post it 2000 ms after closing the
        // camera, while the 4000 ms toast is still showing.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        restartCamera();
                        break;
                }
            }

        };
    }

    public Handler mHandler;
    public String token;
    public Customer mCustomer;

    public void initData() {
        token = mCache.getAsString("token");
        // Needs a CustomerLoginResponse in the cache; if none is stored, reading Customer from the
        // null cast throws here.
        mCustomer = ((CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse")).Customer;
        // 使用Smart绑定
        viewfinderView.IsSmartBind = true;
    }

    private SmartBoxCode mBoxCode;

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        super.handleDecode(result, barcode);
        String ret = result.getText();
        // A null result means the text did not fit the expected layout; the camera is closed in
        // both branches before the toast or the request.
        mBoxCode = parse(ret);
        if (mBoxCode == null) {
            closeCamera();
            // 错误
            ScanToastView.makeText2(this, R.drawable.no, "错误二维码,请重试", 4000, ToastY).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            closeCamera();
            ReceivePushMessage();
        }
    }

    public void function_about_e(View v) {
        Intent intent = new Intent(this, AboutShowImageActivity.class);
        intent.putExtra("title", "帮助");
        intent.putExtra("id", R.drawable.e_scan);
        intent.putExtra("rate", 2.253125);
        startActivity(intent);
    }

    /**
     * 二维码发送服务器
     */
    public void ReceivePushMessage() {

        // The body carries the customer ID plus CodeID and Registration_ID from the last parse, so
        // mBoxCode must be non-null here, as handleDecode ensures.
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("CustomerID", mCustomer.CustomerID);
        request.put("CodeID", mBoxCode.CodeID);
        request.put("Registration_ID", mBoxCode.Registration_ID);

        AjaxCallback<ReceivePushMessageResponse> cb = new AjaxCallback<ReceivePushMessageResponse>() {
            @Override
            public void callback(String url, ReceivePushMessageResponse response, AjaxStatus status) {
                // A null response and any nonzero IsError are both treated as a failed bind and
                // lead to a camera restart.
                if (response == null || response.IsError != 0) {
                    // 绑定失败
                    ScanToastView.makeText2(ScanSmartBoxActivity.this, R.drawable.no, "绑定失败,请重试", 4000, ToastY).show();
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    // 绑定成功
                    // 缓存二维码信息
                    mCache.put(Cache_SmartBoxCode, mBoxCode);
                    // The box code is cached before leaving so later screens can read it by
                    // Cache_SmartBoxCode, and finish removes the scanner from the back stack.
                    Intent intent = new Intent(ScanSmartBoxActivity.this,
                            SmartHouseProductActivity.class);
                    intent.putExtra("SmartBoxID", mBoxCode.SmartBoxID);
                    startActivity(intent);
                    finish();
                }
            }

        };

        String url = "http://203.0.113.10:8088/MarketBox/ReceivePushMessage?token=" + token;
        // Sent as a POST with a JSON content type and a progress dialog; GsonTransformer turns the
        // reply into ReceivePushMessageResponse.
        aq.progress(dialog).transformer(new GsonTransformer()).ajax(url, getRequestEntry(request),
                ReceivePushMessageResponse.class, cb.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
    }

    /**
     * 解析二维码
     */
    public SmartBoxCode parse(String ret) {
        SmartBoxCode bean = new SmartBoxCode();
        try {
            // Only the text between the first and second '#' is used, e.g. "X#abc;12;reg" gives
            // CodeID "abc", SmartBoxID 12 and Registration_ID "reg".
            String[] rets = ret.split("#")[1].split(";");
            bean.CodeID = rets[0];
            bean.SmartBoxID = Integer.parseInt(rets[1]);
            bean.Registration_ID = rets[2];
            // isFirst is set true and startTime is the parse time in milliseconds.
            bean.isFirst = true;
            bean.startTime = System.currentTimeMillis();
        } catch (Exception e) {
            // Null text, no '#', fewer than three fields or a non-numeric second field all throw
            // and yield null.
            bean = null;
        }
        return bean;
    }
}
