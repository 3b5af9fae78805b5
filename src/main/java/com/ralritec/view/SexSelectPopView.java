/*
 * Bottom popup with three choices and a cancel button that dims the host activity while it exists.
 * The constructor sets the activity window's alpha to 0.5. Every close path goes through the
 * handler: message 1 dismisses the popup and message 2 restores full alpha, so the dimming lifts
 * after the window slides away. The three choices call OnSelect1 to OnSelect3 on the ISelect,
 * while cancel and taps above the content only close it. The context must be an Activity, since it
 * is cast to reach its window.
 */
package com.ralritec.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cailongwang.R;

@SuppressLint("HandlerLeak")
public class SexSelectPopView  extends PopupWindow {

	private ISelect iSelect;
	private Context context;
	private View mPopView;
	
	private LinearLayout ly_select_content;
	
	private TextView tx_select_man;
	private TextView tx_select_women;
	private TextView tx_select_bm;
	private TextView cancel;
	
	/**
	 * what 1 dismisses the popup. Any other value restores the activity's alpha to 1. Every close
	 * path posts 1 at once and 2 after 200 ms, and dismiss() posts 2 as well (a tap outside the
	 * window dismisses it directly), so the dimming lifts 200 ms after dismissal.
	 */
	Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				dismiss();
			}else{
				backgroundAlpha(context, 1f);
			}
		};
	};
	
	public SexSelectPopView(Context context,ISelect iSelect) {
		
		this.context = context;
		this.iSelect = iSelect;
		
		// Dimming happens here, at construction, rather than when the popup is shown.
		backgroundAlpha(context, 0.5f);
		
		initView();
		initWindow();
	}

	public void initView(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater.inflate(R.layout.view_sex_select_popview, null);
		
		tx_select_man = (TextView) mPopView.findViewById(R.id.tx_select_man);
		tx_select_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				h.sendEmptyMessage(1);
				h.sendEmptyMessageDelayed(2,200);
				// The callback runs right away, before the queued message 1 dismisses the popup.
				iSelect.OnSelect1();
			}
		});
		tx_select_women = (TextView) mPopView.findViewById(R.id.tx_select_women);
		tx_select_women.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				h.sendEmptyMessage(1);
				h.sendEmptyMessageDelayed(2,200);
				iSelect.OnSelect2();
			}
		});
		tx_select_bm = (TextView) mPopView.findViewById(R.id.tx_select_bm);
		tx_select_bm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				h.sendEmptyMessage(1);
				h.sendEmptyMessageDelayed(2,200);
				iSelect.OnSelect3();
			}
		});
		
		cancel = (TextView) mPopView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				h.sendEmptyMessage(1);
				// Cancel closes the popup without calling any ISelect method.
				h.sendEmptyMessageDelayed(2,200);
			}
		});
		
		ly_select_content = (LinearLayout) mPopView.findViewById(R.id.ly_select_content);
		
		mPopView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				// A touch whose y lies above the top of the content block, in window coordinates,
				// closes the popup the same way a button does. Both branches return false, so the
				// touch still reaches other handlers.
				int[] content_location = new int[2];
				ly_select_content.getLocationInWindow(content_location);
				//在弹出框外面原意
				if(event.getY()<content_location[1]){
					h.sendEmptyMessage(1);
					h.sendEmptyMessageDelayed(2,200);
					return false;
				}
				return false;
			}
		});
	}
	
	/**
	 * The window is not focusable but is outside-touchable, so a touch outside it dismisses it
	 * through dismiss(), which queues the alpha restore.
	 */
	public void initWindow(){
		/* 加载View布局 */
		this.setContentView(mPopView);
		/* 设置宽度 */
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		/* 设置焦点 */
		this.setFocusable(false);
		/* 设置弹出窗体动画效果 */
		this.setAnimationStyle(R.style.AnimBottom);
		/* 设置弹出窗体可点击 */
		this.setOutsideTouchable(true);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Restores alpha 200 ms later on every dismissal, including those that do not go through
		// the handler's message 1.
		h.sendEmptyMessageDelayed(2,200);
	}

	public interface ISelect{
		public void OnSelect1();
		public void OnSelect2();
		public void OnSelect3();
	}
	
	public void toast(String msg){
		// Concatenating with an empty string turns a null msg into the text "null".
		Toast.makeText(context, ""+msg, Toast.LENGTH_SHORT).show();
	}
	
	public void backgroundAlpha(Context context,float bgAlpha)  
    {  
        // Any context that is not an Activity fails this cast with ClassCastException.
        Window win = ((Activity)context).getWindow(); 
        WindowManager.LayoutParams lp = win.getAttributes();  
        lp.alpha = bgAlpha; 
        win.setAttributes(lp);  
    } 
	
}
