/*
 * Shows a full-width image whose drawable id, height-to-width ratio and optional title come from
 * the launching intent, sizing the view to the screen width.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralritec.util.Utils;
import com.cailongwang.R;

public class AboutShowImageActivity extends BaseActivity{

    private TextView title;
    private ImageView v_e_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_show_image);
        initView();
    }
    public void initView(){
        String stitle = getIntent().getStringExtra("title");
        int id_image_show = getIntent().getIntExtra("id", R.drawable.e_about);
        double rate =  getIntent().getDoubleExtra("rate",2.440625);
        v_e_about = (ImageView)findViewById(R.id.v_e_about);
        v_e_about.setBackgroundResource(id_image_show);
        int w = Utils.getScreenWidth(this);
        // Height is width times rate, so a 1080-pixel screen with the default rate gets (int)(1080
        // * 2.440625) = 2635 pixels.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w,(int)(w*rate));
        v_e_about.setLayoutParams(p);
        v_e_about.postInvalidate();

        title = (TextView)findViewById(R.id.title);
        // A missing or empty title extra leaves the layout's own title text in place.
        if(!TextUtils.isEmpty(stitle)){
            title.setText(stitle);
        }
    }
}
