/*
 * A bottom popup offers two image sources (camera calls OnSelect1, album calls OnSelect2) plus
 * cancel, and dims the host window to half alpha while it exists. The constructor dims first, then
 * inflates the layout and configures the window. Every button and any touch above the content goes
 * through close(), which posts the dismiss and a delayed alpha restore through the Handler h. The
 * overridden dismiss() schedules the restore as well, so a dismissal from an outside touch also
 * lifts the dimming. The context must be an Activity, because backgroundAlpha casts it.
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

import com.cailongwang.R;

/**
 * 底部弹出的图片来源选择: 1 拍照, 2 相册. 存在期间页面变暗
 */
@SuppressLint("HandlerLeak")
public class PicSelectPopView extends PopupWindow {

	private ISelect iSelect;
	private Context context;
	private View mPopView;

	private LinearLayout ly_select_content;
	private TextView tx_tip;

	/**
	 * Message 1 dismisses the popup; any other what value puts the window alpha back to 1.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dismiss();
			} else {
				backgroundAlpha(context, 1f);
			}
		};
	};

	public PicSelectPopView(Context context, ISelect iSelect) {
		this.context = context;
		this.iSelect = iSelect;
		backgroundAlpha(context, 0.5f);
		initView();
		initWindow();
	}

	/**
	 * The dismiss is posted rather than called directly, so the click or touch handler returns
	 * first; full alpha comes back 200 ms later.
	 */
	private void close() {
		h.sendEmptyMessage(1);
		h.sendEmptyMessageDelayed(2, 200);
	}

	public void initView() {
		mPopView = LayoutInflater.from(context).inflate(R.layout.view_pic_select_popview, null);
		tx_tip = (TextView) mPopView.findViewById(R.id.tx_tip);
		mPopView.findViewById(R.id.tx_select_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				iSelect.OnSelect1();
			}
		});
		mPopView.findViewById(R.id.tx_select_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				iSelect.OnSelect2();
			}
		});
		mPopView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		ly_select_content = (LinearLayout) mPopView.findViewById(R.id.ly_select_content);
		mPopView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch whose y lies above the content block's top in the window counts as a tap
				// outside and closes the popup; returning false leaves the event unconsumed.
				int[] content_location = new int[2];
				ly_select_content.getLocationInWindow(content_location);
				if (event.getY() < content_location[1]) {
					close();
				}
				return false;
			}
		});
	}

	public void initWindow() {
		this.setContentView(mPopView);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Because it is not focusable but is outside-touchable, touches beyond the popup arrive as
		// outside events, and PopupWindow dismisses on them through the override below.
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setOutsideTouchable(true);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		h.sendEmptyMessageDelayed(2, 200);
	}

	public void setTip(String tip) {
		tx_tip.setText(tip);
		tx_tip.setVisibility(View.VISIBLE);
	}

	public interface ISelect {
		public void OnSelect1();

		public void OnSelect2();
	}

	/**
	 * Sets the alpha of the Activity's whole window, so 0.5 dims everything behind the popup and 1
	 * restores it.
	 */
	public void backgroundAlpha(Context context, float bgAlpha) {
		Window win = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.alpha = bgAlpha;
		win.setAttributes(lp);
	}
}
