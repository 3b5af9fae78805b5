/*
 * Hosts the four bottom tabs of the app, swapping one fragment at a time into a shared container
 * and showing a cart-count badge on the cart tab. onCreate builds the tabs and fragments, then
 * fires four background requests whose successful responses are stored in ACache under fixed keys.
 * Cart and personal tabs open LoginActivity when no token is cached, and onActivityResult later
 * replays onClick to finish or roll back the switch. currentRadioButton, preRadioButton and
 * isOtherActivityBack are shared state that onClick, onActivityResult, onLogout and WhichFragment
 * set before calling one another.
 */
package com.ralritec;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.ralritec.activity.LoginActivity;
import com.ralritec.activity.UserFavoriteActivity;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetAdPageListResponse;
import com.ralritec.entity.GetCartAllProductCountResponse;
import com.ralritec.entity.GetChinaRegionListResponse;
import com.ralritec.entity.GetHotSearchListResponse;
import com.ralritec.entity.sr.CacheAddr;
import com.ralritec.entity.sr.GetTopNearbyProductCategoryListResponse;
import com.ralritec.fragment.CartFragment;
import com.ralritec.fragment.CategoryFragment;
import com.ralritec.fragment.HomeFragment;
import com.ralritec.fragment.NewPersonalCenterFragment;
import com.ralritec.log.CLog;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.SystemBarTintManager;
import com.ralritec.util.Utils;
import com.ralritec.view.BadgeView2;
import com.ralritec.view.ScannerSelectDialog;
import com.cailongwang.R;

@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity implements View.OnClickListener {


    /**
     * Set in onCreate to the most recent instance of this activity.
     */
    public static MainActivity mainActivity;
    private RadioButton main_tab_home, main_tab_car, main_tab_personal, main_tab_catagory;
    private Button main_tab_car1;

    private HomeFragment homeFragment;
    private CartFragment cartFragment;
    private CategoryFragment catagoryFragment;
    private NewPersonalCenterFragment newPersonalCenterFragment;
    /**
     * currentFragemnt is what the container shows now; newFragment is the pending target that
     * replaceFragment(Fragment) sets and the handler message applies later.
     */
    private Fragment currentFragemnt, newFragment;
    // 当前选择的变迁item

    private RadioButton currentRadioButton;
    /**
     * Tab to fall back to when login does not return 0; onClick copies currentRadioButton into it
     * only after a switch has actually been requested.
     */
    private RadioButton preRadioButton;
    /**
     * True only while onActivityResult or onLogout runs, letting onClick redo a switch to the tab
     * that is already current.
     */
    private boolean isOtherActivityBack = false;
    private AQuery aq;
    // 防止多次点击
    Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            replaceFragment();
        }

    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /** 设置成为默认状态栏颜色 */
        setTranslucentStatus(this, true);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.green);// 通知栏所需颜色

        setContentView(R.layout.activity_main);
        initView();
        mACache = ACache.get(this);
        aq = new AQuery(this);
        mainActivity = this;
        // Each request stores its response under the given key only on success, so a failed
        // request leaves any earlier cached value in place.
        cacheOnStart("Basic/GetAdPageList", "GetAdPageList", GetAdPageListResponse.class);
        cacheOnStart("Product/GetHotSearchList", "GetHotSearchListResponse", GetHotSearchListResponse.class);
        cacheOnStart("Basic/GetChinaRegionList", "GetChinaRegionListResponse", GetChinaRegionListResponse.class);
        cacheOnStart("Product/GetTopNearbyProductCategoryList", "GetTopNearbyProductCategoryListResponse", GetTopNearbyProductCategoryListResponse.class);
        // 附近: 选中地址 (读取处都认为它已存在)
        if (mACache.getAsObject("cache_sr_addr") == null) mACache.put("cache_sr_addr", new CacheAddr());
    }

    /** 首页广告、热搜、地区、附近分类: 启动时取一次并缓存 */
    private <T extends BaseResponse> void cacheOnStart(String path, final String key, Class<T> type) {
        aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/" + path, type, new AjaxCallback<T>() {
            @Override
            public void callback(String url, T response, AjaxStatus status) {
                // A null response or one flagged IsError is simply dropped.
                if (response != null && response.IsError == 0) {
                    mACache.put(key, response);
                    // Only the ad list notifies the home fragment; initView has already built
                    // homeFragment before any of these requests start.
                    if (response instanceof GetAdPageListResponse) homeFragment.onAdsCached();
                }
            }
        });
    }

    private ACache mACache;

    private void initView() {
        // bottom tabs
        main_tab_home = (RadioButton) findViewById(R.id.main_tab_home);
        main_tab_car = (RadioButton) findViewById(R.id.main_tab_car);
        main_tab_personal = (RadioButton) findViewById(R.id.main_tab_personal);
        main_tab_catagory = (RadioButton) findViewById(R.id.main_tab_catagory);
        main_tab_car1 = (Button) findViewById(R.id.main_tab_car1);
        // 设置监听
        main_tab_home.setOnClickListener(this);
        main_tab_car.setOnClickListener(this);
        main_tab_personal.setOnClickListener(this);
        main_tab_catagory.setOnClickListener(this);
        // 设置fragment
        homeFragment = new HomeFragment();
        cartFragment = new CartFragment();
        catagoryFragment = new CategoryFragment();
        newPersonalCenterFragment = new NewPersonalCenterFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, homeFragment);
        fragmentTransaction.commit();
        // 默认选中第一个
        currentFragemnt = homeFragment;
        currentRadioButton = preRadioButton = main_tab_home;

        buyNumView = new BadgeView2(this, main_tab_car1);
        buyNumView.setTextColor(Color.WHITE);
        buyNumView.setBadgeBackgroundColor(Color.parseColor("#c30d23"));
        // Badge offset: a quarter of the screen is one tab's width, and half the gap between that
        // and the cart icon's width lands on the icon's edge. Example: a 1080 px screen gives 270,
        // a 90 px icon gives (270 - 90) / 2 = 90 px, which is converted to dip and moved 8 further
        // left.
        int w = (Utils.getScreenWidth(this) / 4);
        // The bitmap is decoded only to read its width and is recycled right after.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_navigation_car_2);
        int width = bitmap.getWidth();// 图片宽度
        bitmap.recycle();
        w = (w - width) / 2;
        buyNumView.setBadgeMargin(Utils.px2dip(this, w) - 8, 2);
        buyNumView.setTextSize(10);

    }

    @Override
    public void onClick(View v) {
        // Clicking the tab already shown does nothing, except while onActivityResult or onLogout
        // replays that same tab on purpose.
        if (currentRadioButton.getId() == v.getId()) {// 点击同一个按钮不处理,但是在Activity后台归来时,需要
            if (!isOtherActivityBack) {
                return;
            }
        }
        // Updated before the login check, so that when the login screen opens, onActivityResult
        // still knows which tab was asked for.
        currentRadioButton = (RadioButton) v;

        switch (v.getId()) {
            case R.id.main_tab_home:
                replaceFragment(homeFragment);

                break;
            case R.id.main_tab_catagory:
                replaceFragment(catagoryFragment);

                break;
            case R.id.main_tab_car:
                // Without a cached token the login screen opens and the method returns before
                // preRadioButton is updated, so the earlier tab stays the fallback.
                if (mACache.getAsString("token") == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, LOGIN_REQUEST_CODE);
                    return;
                }
                replaceFragment(cartFragment);
                break;
            case R.id.main_tab_personal:
                if (mACache.getAsString("token") == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, LOGIN_REQUEST_CODE);
                    return;
                }
                replaceFragment(newPersonalCenterFragment);

                break;

            default:
                break;
        }
        // Reached only once a switch was requested, making this tab the fallback for the next
        // login attempt.
        preRadioButton = currentRadioButton;
    }

    /**
     * 替换Fragement
     *
     * @param toFragment
     */
    private void replaceFragment(Fragment toFragment) {
        // Only the latest target is kept; two quick clicks queue two messages that both read the
        // same newFragment, and the second finds nothing left to do.
        newFragment = toFragment;
        clickHandler.sendEmptyMessage(0);
    }

    /**
     * 替换Fragement
     */
    private void replaceFragment() {
        // Fragments are added on first use and afterwards only hidden and shown, so each keeps its
        // views and state across tab switches.
        if (newFragment != currentFragemnt) {
            FragmentTransaction trasection = getSupportFragmentManager().beginTransaction();
            // On a first visit the add, the hide of the old fragment and the show all go in one
            // transaction.
            if (!newFragment.isAdded()) {
                try {
                    trasection.add(R.id.fragment_container, newFragment);
                    trasection.hide(currentFragemnt);
                    trasection.show(newFragment);
                    trasection.commit();
                } catch (Exception e) {
                }
            } else {
                trasection.hide(currentFragemnt);
                trasection.show(newFragment);
                trasection.commit();
            }
            // Recorded so the next swap knows which fragment to hide.
            currentFragemnt = newFragment;
        }
    }

    /**
     * Request code for every login launch from this activity, including the one in onTokenExpire.
     */
    public static final int LOGIN_REQUEST_CODE = 8;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Held true for the whole method so that the onClick calls below may re-open the current
        // tab; reset at the end.
        isOtherActivityBack = true;
        // Keeps only the low 16 bits; for example 0x10008 becomes 8 and matches
        // LOGIN_REQUEST_CODE.
        requestCode &= 0xffff;// 首页Fragment发起的请求, 高位带有Fragment序号
        CLog.e(requestCode + ":" + resultCode);
        if (requestCode == LOGIN_REQUEST_CODE)// 从登录返回来的
        {
            // A result of 0 replays currentRadioButton: onClick switches if a token is now cached,
            // or opens login again otherwise.
            if (resultCode == 0) {
                onClick(currentRadioButton);
            } else {
                // Any other result clears the login-related cache entries and returns to
                // preRadioButton, using home instead when that tab would again need a login.
                mACache.remove("token");
                mACache.remove("CartProductNum");
                mACache.remove("CartProductAllMoney");
                mACache.remove(UserFavoriteActivity.Cache_GetFavoriteShopList);
                mACache.remove(UserFavoriteActivity.Cache_GetFavoriteProductList);
                if (preRadioButton == main_tab_car || preRadioButton == main_tab_personal) {
                    preRadioButton = main_tab_home;

                }
                // Re-checks the fallback tab, because the tab that was tapped became checked on
                // the click even though no switch happened.
                preRadioButton.setChecked(true);
                onClick(preRadioButton);
            }
        }else if(requestCode == HomeFragment.SCAN_REQUEST_CODE&&resultCode == RESULT_OK)// 未扫码就返回(扫码绑定成功时为0)
        {
			// A RESULT_OK from the scan request opens the scanner choice dialog.
			ScannerSelectDialog  mScannerSelectDialog = new ScannerSelectDialog(this);
			mScannerSelectDialog.show();
        }
       
          
        isOtherActivityBack = false;
    }

    /**
     * Replays the current tab with home as the fallback. If no token is cached, the cart or
     * personal tab reopens login, and a non-zero result from it lands on home.
     */
    public void onLogout() {
        isOtherActivityBack = true;
        preRadioButton = main_tab_home;
        onClick(currentRadioButton);
        isOtherActivityBack = false;
    }

  

    @Override
    protected void onResume() {


        // Starts the count request, then draws the badge at once from the cached count; the
        // request's callback redraws it when fresh numbers arrive.
        asynCartNum();
        updateCartNum();
        // Refreshes the personal tab label, since login state may have changed while another
        // activity was in front.
        onNoLogin();


        super.onResume();
    }

    public void onNoLogin() {
        if (mACache.getAsString("token") == null) {
            main_tab_personal.setText("登录/注册");
        } else {
            main_tab_personal.setText("个人中心");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WhichFragment(intent);

    }

    /**
     * Opens the tab chosen by the WhichFragment extra: 0 is home, 1 cart, 3 personal, and any
     * other value does nothing. The extra is reset to -1, so a later read of this intent finds no
     * tab. preRadioButton is preset before onClick; for cart and personal it is home, the fallback
     * if login does not return 0.
     */
    public void WhichFragment(Intent intent) {
        int tag = intent.getIntExtra("WhichFragment", -1);
        switch (tag) {
            case 0:
                intent.putExtra("WhichFragment", -1);
                main_tab_home.setChecked(true);
                preRadioButton = main_tab_car;
                onClick(main_tab_home);

                break;

            case 1:
                intent.putExtra("WhichFragment", -1);
                main_tab_car.setChecked(true);
                preRadioButton = main_tab_home;
                onClick(main_tab_car);

                break;
            case 3:
                intent.putExtra("WhichFragment", -1);
                main_tab_personal.setChecked(true);
                preRadioButton = main_tab_home;
                onClick(main_tab_personal);
                break;
        }

    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Two back releases within 800 ms exit. For example, presses at 1000 and 1500 ms exit
            // on the second, while 1000 and 1900 ms only show the hint again and restart the
            // window.
            if (secondTime - firstTime > 800) {
                toast("再按一次退出程序");
                firstTime = secondTime;
                return true;
            } else {
                // Once AQuery's file cache is above 30,000,000 bytes, it is trimmed toward
                // 10,000,000 in the background before the activity finishes.
                long triggerSize = 30000000L;
                long targetSize = 10000000L;
                AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
                finish();
            }
        }
        return super.onKeyUp(keyCode, event);

    }

    public void toast(String msg) {
        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
    }

	/*-------------------------购物车-----------------------*/

    public void asynCartNum() {
        // With no token, nothing is requested. Otherwise the customer ID comes from the cached
        // login response. Success stores the count and total and redraws the badge, an error
        // response goes to onTokenExpire, and no response shows a network toast.
        final String token = mACache.getAsString("token");
        if (token != null) {
            CustomerLoginResponse res = (CustomerLoginResponse) mACache.getAsObject("CustomerLoginResponse");
            Customer mCustomer = res.Customer;
            aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/GetCartAllProductCount/" + mCustomer.CustomerID + "?token=" + token, GetCartAllProductCountResponse.class, new AjaxCallback<GetCartAllProductCountResponse>() {
                @Override
                public void callback(String url, GetCartAllProductCountResponse response, AjaxStatus status) {
                    if (response != null && response.IsError == 0) {
                        mACache.put("CartProductNum", response.Number);
                        mACache.put("CartProductAllMoney", response.TotalAmount);
                        updateCartNum();
                    } else if (response != null) {
                        onTokenExpire(response);
                    } else {
                        toast("网络异常,请稍候重试");
                    }
                }
            });
        }
    }

    private Integer CartProductNum = 0;
    private BadgeView2 buyNumView;

    public void updateCartNum() {
        // A missing cache entry counts as 0 and hides the badge. Counts above 99 show as 99 so the
        // badge stays at two digits; for example, 150 shows 99 and 7 shows 7.
        CartProductNum = (Integer) mACache.getAsObject("CartProductNum");
        CartProductNum = CartProductNum == null ? 0 : CartProductNum;
        if (CartProductNum != 0) {

            if (CartProductNum > 99) {
                buyNumView.setText("99");
            } else {
                buyNumView.setText("" + CartProductNum);
            }
            buyNumView.setBadgePosition(2);
            buyNumView.show();
        } else {
            buyNumView.hide();
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops AQuery's in-memory bitmap cache to give back memory.
        BitmapAjaxCallback.clearCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels AQuery's pending requests as the activity is destroyed.
        aq.ajaxCancel();

    }

    @Override
    protected void onSaveInstanceState(Bundle out) {

    }

    /**
     * Only ErrorCode "E0008" opens login under LOGIN_REQUEST_CODE, so its result flows through
     * onActivityResult; any other code shows the server's ErrorMessage.
     */
    public void onTokenExpire(BaseResponse response) {
        if (response.ErrorCode.equals("E0008")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, LOGIN_REQUEST_CODE);

        } else {
            toast("" + response.ErrorMessage);
        }
    }

    /**
     * Sets or clears the translucent status flag on the window attributes; onCreate sets it so the
     * tint from SystemBarTintManager can colour the area behind the status bar.
     */
    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
