/*
 * Implements the recycled-row view-holder pattern for list adapters. getHolder either inflates a
 * new row layout and attaches the holder to it as the view's tag, or takes the existing holder
 * back out of a recycled row's tag and updates its position. Each child view is looked up once
 * through findViewById and then cached in a SparseArray keyed by view id, so later binds of the
 * same row skip the tree search. The setters return the holder itself so an adapter can chain
 * calls while filling a row, and getConvertView returns the inflated root for the adapter to hand
 * back.
 */
package com.ralritec.view.adapter.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * 自定义ViewHolder
 */
public class BaseViewHolder {


    /**
     * Cache from view id to the child view found in this row; getView fills it on first request,
     * and it lives as long as the row view it belongs to.
     */
    private SparseArray<View> mVArray;

    private View mConvertView;

    /**
     * Adapter position most recently bound to this row; it is overwritten on reuse, so it reflects
     * the current data item rather than the first one shown.
     */
    private int mPosition;

    private Context mContext;

    /**
     * Caller-owned extra data, kept apart from the View tag, which holds the holder itself.
     */
    private Object mTag;

    protected BaseViewHolder(Context context, int layoutId, ViewGroup parent, int position) {
        mContext = context;
        this.mPosition = position;
        this.mVArray = new SparseArray<View>();
        // attachToRoot is false, so the row gets layout params suited to parent but is not added
        // to it; the list adds the returned view itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder as the view's tag is what lets getHolder recover it when this view
        // comes back as a convertView.
        mConvertView.setTag(this);
    }

    public static BaseViewHolder getHolder(Context context, View convertView, int layoutId, ViewGroup parent, int position) {
        BaseViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a fresh layout is inflated.
        // Otherwise layoutId is not checked: the recycled row keeps whatever layout it was built
        // with, and the cast throws ClassCastException if its tag is not a BaseViewHolder.
        if (convertView == null) {
            viewHolder = new BaseViewHolder(context, layoutId, parent, position);
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag();
            viewHolder.mPosition = position;
        }

        return viewHolder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object mTag) {
        this.mTag = mTag;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;

    }

    /**
     * Searches the row only on the first request for an id and caches the result. The unchecked
     * cast means the caller's expected type must match the real view class, or a
     * ClassCastException appears at the caller's assignment.
     */
    public <T extends View> T getView(int viewId) {
        View view = mVArray.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mVArray.put(viewId, view);
        }
        return (T) view;

    }

    public BaseViewHolder setText(int viewId, String test) {
        TextView tv = getView(viewId);
        tv.setText(test);
        return this;
    }

    public BaseViewHolder setTextBg(int viewId, int id) {
        TextView tv = getView(viewId);
        tv.setBackgroundResource(id);
        return this;
    }

    public BaseViewHolder setText(int viewId, Spanned test) {
        TextView tv = getView(viewId);
        tv.setText(test);
        return this;
    }

    public BaseViewHolder setTextSize(int viewId, int dimens) {
        TextView tv = getView(viewId);
        // The int is read as scaled pixels, so 14 gives 14sp multiplied by the user's font-size
        // setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimens);

        return this;

    }

    public BaseViewHolder setImageVisible(int viewId, int visible) {
        ImageView iv = getView(viewId);
        iv.setVisibility(visible);
        return this;
    }

    public BaseViewHolder setVisiable(int viewId, int visiable) {
        View v = getView(viewId);
        v.setVisibility(visiable);
        return this;
    }

    public boolean Isvisiable(int viewId) {
        View v = getView(viewId);
        // isShown is true only when this view and every ancestor are VISIBLE, so it can return
        // false even right after setVisiable(View.VISIBLE).
        return v.isShown();
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        ImageView v = getView(viewId);
        v.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setOnclick(int viewId, View.OnClickListener onClickListener) {
        View v = getView(viewId);
        v.setOnClickListener(onClickListener);
        return this;
    }

    public BaseViewHolder setTextDrawable(int viewId, int resId, int gravity) {
        TextView v = getView(viewId);

        // -1 is the value that clears all four compound drawables instead of loading a resource.
        if (resId == -1) {

            v.setCompoundDrawables(null, null, null, null);

        }else {
            Drawable d = mContext.getResources().getDrawable(resId);
            // setCompoundDrawables draws nothing for a drawable that has no bounds, so the bounds
            // are set to its minimum size first.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            // Only the four plain Gravity constants match. A combined value such as
            // LEFT|CENTER_VERTICAL falls through and leaves the existing drawables unchanged.
            switch (gravity) {

                case Gravity.LEFT:
                    v.setCompoundDrawables(d, null, null, null);
                    break;
                case Gravity.RIGHT:
                    v.setCompoundDrawables(null, null, d, null);
                    break;
                case Gravity.TOP:
                    v.setCompoundDrawables(null, d, null, null);
                    break;
                case Gravity.BOTTOM:
                    v.setCompoundDrawables(null, null, null, d);
                    break;
            }
        }

        return this;
    }

    /**
     * Typed shortcuts over getView for callers that need the widget itself rather than a chained
     * setter.
     */
    public RatingBar getMRatingBar(int viewId) {
        return getView(viewId);

    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }


}
