package com.ralritec.view.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left under the finger to show the buttons the SwipeMenuCreator put in
 * their menu. One row is open at a time; a touch anywhere but on its buttons only closes it.
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private float mDownX, mDownY;
	private int mStartScrollX;
	private MenuRow mTouchRow, mOpenRow;
	private boolean mSwiping, mBlocked;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
			mBlocked = mOpenRow != null
					&& (mOpenRow != mTouchRow || mDownX < mOpenRow.getRight() - mOpenRow.getScrollX());
			if (mBlocked) {
				mOpenRow.smoothScrollTo(0);
				mOpenRow = null;
			}
		}
		if (mBlocked) {
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && !mSwiping && mTouchRow != null
				&& mTouchRow.mMenuView.getChildCount() > 0) {
			float dx = Math.abs(ev.getX() - mDownX);
			if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - mDownY)) {
				// From here the row follows the finger; the list and its rows get a cancel.
				mSwiping = true;
				mStartScrollX = mTouchRow.getScrollX();
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		if (mSwiping) {
			int menuWidth = mTouchRow.mMenuView.getWidth();
			int x = Math.max(0, Math.min(menuWidth, mStartScrollX + (int) (mDownX - ev.getX())));
			mTouchRow.scrollTo(x, 0);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				boolean open = x > menuWidth / 2;
				mTouchRow.smoothScrollTo(open ? menuWidth : 0);
				mOpenRow = open ? mTouchRow : null;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/** A row: the adapter's view, with the menu buttons laid out just past its right edge. */
	class MenuRow extends ViewGroup {

		View mContentView;
		LinearLayout mMenuView;
		SwipeMenu mMenu;
		int mPosition;

		MenuRow(View contentView, SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			mMenu = menu;
			mMenuView = new LinearLayout(getContext());
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView button = new ImageView(getContext());
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setImageDrawable(item.icon);
				button.setBackgroundDrawable(item.background);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scrollTo(0, 0);
						mOpenRow = null;
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
						}
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView);
			setContentView(contentView);
		}

		void setContentView(View contentView) {
			if (mContentView != null) {
				removeView(mContentView);
			}
			mContentView = contentView;
			addView(contentView);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			mContentView.measure(widthMeasureSpec,
					getChildMeasureSpec(heightMeasureSpec, 0, mContentView.getLayoutParams().height));
			int height = mContentView.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(mContentView.getMeasuredWidth(), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			mContentView.layout(0, 0, width, height);
			mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
		}

		void smoothScrollTo(int x) {
			ObjectAnimator.ofInt(this, "scrollX", x).setDuration(200).start();
		}
	}

	/** Wraps each row of the caller's adapter in a MenuRow whose menu the creator fills. */
	class MenuAdapter implements WrapperListAdapter {

		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = (MenuRow) convertView;
			if (row == null) {
				SwipeMenu menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new MenuRow(mAdapter.getView(position, null, parent), menu);
			} else {
				View contentView = mAdapter.getView(position, row.mContentView, parent);
				if (contentView != row.mContentView) {
					row.setContentView(contentView);
				}
				// A recycled row comes back closed.
				row.scrollTo(0, 0);
				if (row == mOpenRow) {
					mOpenRow = null;
				}
			}
			row.mPosition = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
