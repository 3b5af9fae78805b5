/*
 * Runs a product scanner that builds a shopping list from printed codes and hands it to the order
 * screen. Each decode goes through parse, then the duplicate and expiry checks, then addProduct
 * and updateView. Codes typed into the input dialog and fetched by GetPrintProduct face the same
 * checks. productList is shared by the adapter, the totals in onDataChange and the swipe-delete
 * handler, so every change is followed by a list refresh and a recount. After each toast, message
 * 0 on mHandler calls onResume two seconds later to resume scanning, and onPause cancels it.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.GetPrintProductResponse;
import com.ralritec.entity.ScannerProduct;
import com.ralritec.entity.ScannerProductList;
import com.ralritec.log.CLog;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.ScanInputDialog;
import com.ralritec.view.ScanListView;
import com.ralritec.view.ScanToastView;
import com.ralritec.view.adapter.ScanProductAdapter;
import com.ralritec.view.swipemenulistview.SwipeMenu;
import com.ralritec.view.swipemenulistview.SwipeMenuCreator;
import com.ralritec.view.swipemenulistview.SwipeMenuItem;
import com.ralritec.view.swipemenulistview.SwipeMenuListView;
import com.cailongwang.R;
import com.google.zxing.BaseScannerProductActivity;
import com.google.zxing.Result;
import com.google.zxing.ViewfinderView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class ScannerProductActivity extends BaseScannerProductActivity {

    /**
     * 缓存-二维码商品
     */
    public static final String Cache_ScannerProduct = "ScannerProduct";

    // Sets up the list, its swipe-to-delete menu, the total views and the handler. It must run
    // before any decode, because handleDecode uses adapter, scan_result and mHandler.
    public void initView2() {
        scan_result = (LinearLayout) findViewById(R.id.scan_result);

        product_list = (ScanListView) findViewById(R.id.product_list);

        // Product侧滑
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xc3,
                        0x0d, 0x23))); // 背景色
                // The delete button is 80 dp wide, converted to pixels for this screen.
                deleteItem.setWidth(Utils.dip2px(getBaseContext(), 80));// 宽
                // set a icon
                deleteItem.setIcon(R.drawable.cart_delete); // 图标
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        product_list.setMenuCreator(creator);
        product_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0: // delete
                        // Index 0 is the only menu item, the delete button built above. After the
                        // row is removed the list is redrawn and the totals recounted, which hides
                        // the result panel once the list is empty.
                        productList.remove(position);
                        adapter.notifyDataSetChanged();// 更新视图
                        onDataChange();// 刷新信息
                        break;
                }
            }

        });

        adapter = new ScanProductAdapter(this, productList);

        product_list.setAdapter(adapter);

        txt_all_num = (TextView) findViewById(R.id.txt_all_num);

        txt_all_price = (TextView) findViewById(R.id.txt_all_price);

        // Message 0 re-enters onResume to restart scanning after a toast, 1 recomputes totals, and
        // 2 recomputes totals and redraws the list after a manual entry.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // 手动调整onResume
                        onResume();
                        break;
                    case 1:
                        // 刷新信息
                        onDataChange();
                        break;
                    case 2:
                        onDataChange();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        final int hight = Utils.getScreenHeight(this);
        final int bottomH = Utils.dip2px(this, 106);
        // 设置列表最大高度
        viewfinderView.setICameraOpenListener(new ViewfinderView.ICameraOpen() {
            @Override
            public void onOpen(int bottom) {
                int location[] = new int[2];
                viewfinderView.getLocationInWindow(location);
                // The list's max height leaves bottomH below it. With a 1920 px screen, bottom
                // 1000, top 100 and bottomH 318 px, maxH = 502.
                int maxH = hight - bottom - location[1] - bottomH;
                // 记录Y坐标
                ToastY = (bottom - location[1]) / 2 + location[1];
                product_list.setMaxHeight(maxH);
            }

        });
    }

    // Rows in add order. Standard items share one row per ProductID, with Num counting copies;
    // non-standard items get one row each, kept unique by PrintNo.
    private List<ScannerProduct> productList = new ArrayList<ScannerProduct>();

    private TextView txt_all_num;// 商品数量

    private TextView txt_all_price; // 商品价格

    private ScanListView product_list;

    private ScanProductAdapter adapter;

    private LinearLayout scan_result;

    public Handler mHandler;

    // 扫描初始化
    public void initData() {

    }

    /**
     * 连续扫描失败的次数,达到三次时转为手动输入
     */
    private int ErrorCount = 0;

    // Vertical toast position, set when the camera opens; it stays 0 until then.
    private int ToastY = 0;

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        // IsCanScan comes from the base class; while it is false a decoded result is ignored
        // entirely.
        if (IsCanScan) {
            super.handleDecode(result, barcode);
            String ret = result.getText();
            CLog.e(ret);
            ScannerProduct product = parse(ret);
            // The third bad code in a row opens manual input; earlier ones show a toast and resume
            // scanning after 2000 ms. ErrorCount resets only on a successful add, so after three
            // failures each further bad code also opens the dialog.
            if (product == null) {
                // 错误二维码
                ErrorCount++;
                if (ErrorCount >= 3) {
                    // 强制人工输入
                    closeCamera();
                    function_input(null);
                } else {
                    // 错误二维码
                    closeCamera();
                    // Toast 方案
                    ScanToastView
                            .makeText2(this, R.drawable.no, "错误二维码,重试或手动输入",
                                    4000, ToastY).show();
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }
            } else {
                /**
                 * 1非标商品不可重复扫码 2过期商品不可添加 3标准商品重复扫码时数量+1
                 */
                if (product.IsStandard != 1 && isRepeat(product.PrintNo)) {
                    // The repeat check runs before the expiry check, so an expired non-standard
                    // duplicate is reported as a duplicate.
                    closeCamera();
                    ScanToastView
                            .makeText2(this, R.drawable.no, "非标商品,请逐个扫码",
                                    4000, ToastY).show();
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                } else if (!isExpire(product.ProductionDate,
                        product.ValidDays)) {
                    // isExpire returns true while the item is still in date, so this branch
                    // handles expired items.
                    closeCamera();
                    // Toast 方案
                    ScanToastView.makeText2(this, R.drawable.no, "过期商品,请放回柜中",
                            4000, ToastY).show();
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    // ok开始
                    ErrorCount = 0;
                    closeCamera();
                    // 二维码扫描成功
                    scan_result.setVisibility(View.VISIBLE);
                    // addProduct must come before updateView, which redraws and recounts from
                    // productList.
                    addProduct(product);
                    updateView();
                }

            }
        }
    }

    // Redraws the list and totals, confirms with a toast, and posts message 0 so scanning resumes
    // 2000 ms later.
    public void updateView() {
        adapter.notifyDataSetChanged();
        onDataChange();
        // 加载成功
        ScanToastView.makeText2(this, R.drawable.ok, "商品信息加载成功!", 4000, ToastY)
                .show();
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    // For a standard item, each standard row with the same ProductID gets Num + 1 and the new bean
    // is dropped. A row is only added when none matched, so there is at most one such row:
    // scanning ProductID 7 three times gives one row with Num 3. Non-standard items are always
    // appended.
    public void addProduct(ScannerProduct product) {
        // 逐步扫描
        if (product.IsStandard == 1) {
            boolean isFind = false;
            for (ScannerProduct pr : productList) {
                if (pr.IsStandard == 1 && pr.ProductID == product.ProductID) {
                    pr.Num++;
                    isFind = true;
                }
            }
            if (!isFind) {
                productList.add(product);
            }
        } else {
            productList.add(product);
        }
    }

    // Hands the current list to the order screen in a ScannerProductList extra and finishes, so
    // the scan list is not kept here.
    public void function_ScanOver(View v) {
        // 扫码完毕
        Intent intent = new Intent(this, SpotProductOrderActivity.class);
        ScannerProductList mProductList = new ScannerProductList();
        mProductList.ProductList = productList;
        intent.putExtra("ScannerProductList", mProductList);
        startActivity(intent);
        finish();
    }

    /**
     * 格式: [前缀#]商品ID;商品名称;价格;重量;成本;生产日期(yyyy/MM/dd hh:mm:ss);保质天数;是否标准(1为标准);编码
     */
    public ScannerProduct parse(String ret) {
        // Any prefix up to '#' is dropped, e.g. "p#5;name;3.5;0.2;2.0;..." gives ProductID 5,
        // Price 3.5, Weight 0.2 and Cost 2.0. A missing field, a bad number or a date that does
        // not parse throws and yields null, which handleDecode counts as an error.
        ScannerProduct bean = new ScannerProduct();
        try {
            String rets[] = null;
            if (ret.contains("#")) {
                rets = ret.split("#")[1].split(";");
            } else {
                rets = ret.split(";");
            }
            bean.ProductID = Integer.parseInt(rets[0]); // 商品ID
            bean.ProductName = rets[1]; // 商品名称
            // The name field is passed through Utils.decodeUnicode before it is stored.
            bean.ProductName = Utils.decodeUnicode(bean.ProductName.toString());
            bean.Price = Double.parseDouble(rets[2]);
            bean.Weight = Double.parseDouble(rets[3]);
            bean.Cost = Double.parseDouble(rets[4]);
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            // ProductionDate is kept as epoch milliseconds, the form isExpire takes.
            bean.ProductionDate = format.parse(rets[5]).getTime();
            bean.ValidDays = Integer.parseInt(rets[6]);// 有效天数
            bean.IsStandard = Integer.parseInt(rets[7]);
            bean.PrintNo = rets[8];// 编码
            // Each parsed code counts as one item.
            bean.Num = 1;
        } catch (Exception e) {
            bean = null;
        }
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView2 runs first so the handler and adapter exist before initData and any callback.
        initView2();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending message 0 is dropped on pause, so the handler does not call onResume while the
        // activity is in the background.
        mHandler.removeMessages(0);
    }

    /**
     * 更新商品数据
     */
    public void onDataChange() {
        // Sums Num over all rows and Cost times Num for the price. Rows (Num 2, Cost 1.5) and (Num
        // 1, Cost 3.0) show 3 items and 6.00, while an empty list hides the result panel.
        int num = 0;
        double price = 0;
        for (ScannerProduct product : productList) {
            num += product.Num;
            // 成本
            price += product.Cost * product.Num;
        }
        if (num == 0) {
            scan_result.setVisibility(View.GONE);
        } else {
            scan_result.setVisibility(View.VISIBLE);
            txt_all_num.setText(Html.fromHtml("价格:&nbsp;<font color=\"#C30D23\">"
                    + num + "</font>&nbsp;件"));
            txt_all_price
                    .setText(Html
                            .fromHtml("价格:&nbsp;<b><font color=\"#C30D23\">￥"
                                    + String.format("%.2f", price)
                                    + "</font></b>"));
        }
    }

    /**
     * 手动输入事件
     */
    public void function_input(View v) {
        // 自定义Dialog
        ScanInputDialog inputDialog = new ScanInputDialog(this,
                new ScanInputDialog.ISelectBox() {

                    @Override
                    public void sure(String code) {
                        // A confirmed code is looked up on the server by print number.
                        GetPrintProduct(code);
                    }

                    @Override
                    public void cancel() {
                    }
                });
        // Whenever the dialog is dismissed, onResume is called to restart scanning.
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // 手动调整onResume
                onResume();
            }
        });
        inputDialog.show();
    }

    public void GetPrintProduct(String code) {
        // The code is URI-encoded so any characters in it pass intact as a query parameter.
        String url = "http://203.0.113.10:8088/MarketBox/GetPrintProduct?printNo=" + Uri.encode(code);
        AjaxCallback<GetPrintProductResponse> cb = new AjaxCallback<GetPrintProductResponse>() {
            @Override
            public void callback(String url, GetPrintProductResponse response,
                                 AjaxStatus status) {
                // A null response and a nonzero IsError get the same prompt, and nothing is added.
                if (response == null || response.IsError != 0) {
                    toast("请输入正确的编码号");
                } else {
                    ScannerProduct bean = new ScannerProduct();
                    // The server's PrintProduct is copied into a ScannerProduct so it faces the
                    // same repeat and expiry checks as a scanned code.
                    bean.corverFromPrintProduct(response.PrintProduct);
                    if (bean.IsStandard != 1 && isRepeat(bean.PrintNo)) {
                        // 提示,只能逐个扫码
                        ScanToastView.makeText2(ScannerProductActivity.this,
                                R.drawable.no, "非标商品,不可重复输入", 4000, ToastY)
                                .show();
                        mHandler.sendEmptyMessageDelayed(0, 2000);
                        return;
                    } else if (!isExpire(bean.ProductionDate, bean.ValidDays)) {
                        closeCamera();
                        // Toast 方案
                        ScanToastView.makeText2(ScannerProductActivity.this,
                                R.drawable.no, "过期商品,请放回柜中", 4000, ToastY).show();
                        mHandler.sendEmptyMessageDelayed(0, 2000);
                        return;
                    }
                    addProduct(bean);
                    // Message 2 recounts and redraws on the handler; ErrorCount is left unchanged
                    // on this path.
                    mHandler.sendEmptyMessage(2);
                }
            }

        };

        // GET
        aq.transformer(new GsonTransformer()).progress(dialog).ajax(url,
                GetPrintProductResponse.class, cb);
    }

    // Same hand-off as function_ScanOver: the list goes to the order screen and this activity
    // finishes.
    public void function_submit(View v) {
        // 开始购买
        Intent intent = new Intent(this, SpotProductOrderActivity.class);
        // 现场开单
        ScannerProductList list = new ScannerProductList();
        list.ProductList = productList;
        intent.putExtra("ScannerProductList", list);
        startActivity(intent);
        finish();
    }

    // Compares code with the PrintNo of every row; returns true on the first match and false for
    // an empty list.
    public boolean isRepeat(String code) {
        for (ScannerProduct pr : productList) {
            if (pr.PrintNo.equals(code)) {
                return true;
            }
        }
        return false;
    }

    // Returns true while the item is still within its shelf life. Produced at any time on day D
    // with ValidDays 3, expire falls at midnight of day D+4, so the result is true through day D+3
    // and false from D+4 on.
    public boolean isExpire(long time, long ValidDays) {
        // 时间归零到0点
        Calendar pr = Calendar.getInstance();
        pr.setTime(new Date(time));
        // Calendar fields 11 to 14 are hour of day, minute, second and millisecond, so both dates
        // are cut to local midnight.
        pr.set(11, 0);
        pr.set(12, 0);
        pr.set(13, 0);
        pr.set(14, 0);

        Calendar cur = Calendar.getInstance();
        cur.setTime(new Date());
        cur.set(11, 0);
        cur.set(12, 0);
        cur.set(13, 0);
        cur.set(14, 0);

        // One day is added so the last day of shelf life still counts; alldays is long, so the
        // millisecond product is computed in long and cannot overflow int.
        long alldays = ValidDays + 1;

        long expire = pr.getTimeInMillis() + alldays * 1000 * 60 * 60 * 24;

        // Strictly greater: once today's midnight equals expire, the item is out of date.
        if (expire > cur.getTimeInMillis()) {
            return true;
        }
        return false;
    }
}
