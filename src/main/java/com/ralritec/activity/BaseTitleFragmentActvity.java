/*
 * Puts a TitleBar above every content view by wrapping both in a vertical LinearLayout, so
 * subclasses get the bar just by calling setContentView. The resource-id overload inflates the
 * layout and passes it to the View overload, which builds a new TitleBar on each call. The left
 * button goes back through function_goBack, and the other bar callbacks do nothing unless
 * overridden.
 */
package com.ralritec.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralritec.view.business.TitleBar;

public class BaseTitleFragmentActvity extends BaseFragmentActivity implements TitleBar.onTitleBarClickListenr {

    private TitleBar mTitleBar;
    protected Context mContext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = BaseTitleFragmentActvity.this;
    }

    @Override
    public void setContentView(View view) {
        mTitleBar = new TitleBar(this);
        mTitleBar.setOnTilteBarClickListenr(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(mTitleBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The title bar is sized to its content and the content view fills the height below it.
        linearLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        super.setContentView(linearLayout);
    }

    public void setContentView(int layoutResID) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // The layout is inflated without a parent, so its root's own layout params are dropped and
        // the wrapper's match-parent sizes apply instead.
        View view = mInflater.inflate(layoutResID, null);
        setContentView(view);
    }
    /**
     * mTitleBar exists only after setContentView, so call the title setters after it.
     */
    protected void setReturnStyleTitle(int resid) {
        mTitleBar.setBtnLeftVisibility(View.VISIBLE);
        mTitleBar.setTvCenterText(resid);
    }

    protected void setReturnStyleTitle(CharSequence charSequence) {
        mTitleBar.setBtnLeftVisibility(View.VISIBLE);
        mTitleBar.setTvCenterText(charSequence);
    }

    @Override
    public void onBtnRightClick(View v) {

    }

    @Override
    public void onBtnLeftClick(View v) {
        // The left button acts like a back press, so the activity finishes with this class's
        // RESULT_OK rule.
        function_goBack(v);
    }

    @Override
    public void onLayoutRigthClick(View v) {

    }

    @Override
    public void onLayoutLeftClick(View v) {

    }

    @Override
    public void onTextRightClick(View v) {

    }

    @Override
    public void onTextLeftClick(View v) {

    }

}
