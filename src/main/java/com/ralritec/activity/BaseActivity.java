/*
 * Base Activity with no title bar and a translucent status bar tinted green, giving subclasses an
 * AQuery, a cache, a Gson instance and a progress dialog, all built in onCreate. Its request
 * helpers wrap a map or object as a JSON entity under "%entity", or flatten a map into a query
 * string. A back press sets RESULT_OK, calls the overridable onBackHook, then finishes. onDestroy
 * clears the shared bitmap cache and cancels pending AQuery requests.
 */
package com.ralritec.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ralritec.MainActivity;
import com.ralritec.entity.BaseResponse;
import com.ralritec.log.CLog;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.SystemBarTintManager;
import com.ralritec.view.ProgressDialog;
import com.cailongwang.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * 用于扩展组件使用的统一activity
 *
 */

public class BaseActivity extends Activity {
    public ACache mCache;
    protected AQuery aq;
    protected GsonTransformer transformer = new GsonTransformer();
    protected Gson gson = new Gson();
    protected ProgressDialog dialog;
    protected SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before any content view, so subclasses call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTranslucentStatus(this, true);
        tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // set the status bar tint color
        tintManager.setStatusBarTintResource(R.color.green);//通知栏所需颜色
        // These helpers exist only after this point, so subclasses must not touch them before
        // super.onCreate.
        aq = new AQuery(this);
        mCache = ACache.get(this);
        dialog = ProgressDialog.createDialog(this);
    }

    public void function_goBack(View v) {
        onBackPressed();
    }

    public void toast(String msg) {
        // Concatenating with an empty string makes a null message show as "null".
        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
    }
    public void toast2(final String msg)
    {
        LayoutInflater inflater = getLayoutInflater();
        // msg is shown in the custom view_toast layout, centred and offset 10 pixels down.
        View toastRoot = inflater.inflate(R.layout.view_toast, null);
        TextView message = (TextView)toastRoot.findViewById(R.id.message);
        message.setText(msg);
        Toast toastStart = new Toast(this);
        toastStart.setGravity(Gravity.CENTER, 0, 10);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(toastRoot);
        toastStart.show();
    }
    @Override
    public void onBackPressed() {
        // The result is set before the hook and before super finishes the activity, so the hook
        // can replace it with its own setResult.
        setResult(RESULT_OK);
        onBackHook();
        super.onBackPressed();
    }

    /**
     * Empty by default; subclasses override it to act on back presses.
     */
    public void onBackHook() {

    }

    /**
     * Returns a map whose "%entity" value is the request as UTF-8 JSON, which AQuery posts as the
     * body. The return value is null if UTF-8 is unsupported.
     */
    public Map<String, Object> getRequestEntry(Map<String, Object> request) {
        StringEntity entity;
        try {
            entity = new StringEntity(gson.toJson(request), HTTP.UTF_8);
            CLog.e("request::::" + gson.toJson(request));
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("%entity", entity);

        return map;
    }

    /**
     * Builds "&k1=v1&k2=v2" in map iteration order without URL encoding, then drops the first '&';
     * {id=5} gives "id=5". An empty map makes substring(1) throw.
     */
    public String getResquestString(Map<String, Object> request) {

        String str_request = "";
        for (String key : request.keySet()) {
            str_request += "&" + key + "=" + request.get(key);
        }
        return str_request.substring(1);
    }
    public void hideInputMethod(View v){
        InputMethodManager imm=(InputMethodManager)this.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * The overload for any object that Gson can serialize; everything else matches the map
     * version.
     */
    public Map<String, Object> getRequestEntry(Object request) {
        StringEntity entity;
        try {
            entity = new StringEntity(gson.toJson(request), HTTP.UTF_8);
            CLog.e("request::::" + gson.toJson(request));
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("%entity", entity);

        return map;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BitmapAjaxCallback.clearCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapAjaxCallback.clearCache();
        // ajaxCancel stops outstanding AQuery requests once the activity is gone.
        aq.ajaxCancel();
    }
    public void function_goHome(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity and finishes everything above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    public void goHome(int Which){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WhichFragment",Which);
        startActivity(intent);
    }
    /**
     * E0008 is the expired-token code: the user is asked to log in again and "token" is removed
     * from the given cache, not necessarily the field. Other codes show ErrorMessage.
     */
    public void onTokenExpire(BaseResponse response,ACache mCache){
        if (response.ErrorCode.equals("E0008")) {
            toast("Token过期,请重新登录");
            mCache.remove("token");
        } else {
            toast("" + response.ErrorMessage);
        }
    }



    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only this bit changes; the other window flags are kept, and the flag needs API 19.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
