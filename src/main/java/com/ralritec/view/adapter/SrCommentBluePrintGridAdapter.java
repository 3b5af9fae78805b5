/*
 * Builds a grid of up to five picked images followed by an add tile. The list starts with one
 * placeholder bean whose index is -2. getView renders the placeholder as a button that calls the
 * host's addpic2, and any other bean as an image tile. A tap on an image tile opens
 * ImageShowActivity for a result, passing the bean's index. addImage inserts before the
 * placeholder and drops it once five images exist. delete restores the placeholder and renumbers
 * the beans from 1. addUrl attaches an upload url to the newest bean, and getUploadString joins
 * the urls. The Context must be an Activity of type BaseContactActivity2.
 */
package com.ralritec.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.ralritec.activity.BaseContactActivity2;
import com.ralritec.activity.ImageShowActivity;
import com.ralritec.entity.BluePrintBean;
import com.ralritec.util.ACache;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class SrCommentBluePrintGridAdapter extends BaseAdapter {

    private LayoutInflater         mInflater;
    /**
     * After each addImage or delete the list holds images followed by the placeholder, or exactly
     * five images with no placeholder.
     */
    private List<BluePrintBean> list = new ArrayList<BluePrintBean>();
    private Context                context;
    /**
     * The most recently added bean, kept so addUrl can attach its upload url.
     */
    private BluePrintBean bean;
    private AQuery                 aq;
    /**
     * Filled once in the constructor; its width sizes every tile.
     */
    private DisplayMetrics metric = new DisplayMetrics();

    public SrCommentBluePrintGridAdapter(Context context) {

        this.context = context;
        mInflater = LayoutInflater.from(context);
        aq = new AQuery(context);
        BluePrintBean bean2 = new BluePrintBean();
        // Index -2 marks the add tile, which getView and delete look for.
        bean2.index = -2;
        list.add(bean2);
        ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (list.get(position).index == -2) {
            return getView2(position, convertView, parent);
        }
        else {
            return getView1(position, convertView, parent);
        }
    }

    public View getView1(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The add tile's view has no ViewHolder tag (null fails instanceof), so a recycled add
        // tile is never reused as an image tile.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_sr_comment_blueprint_grid_item1, null);
            viewHolder.blueprint_img = ((ImageView) convertView.findViewById(R.id.blueprint_img));
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int width = metric.widthPixels;
        // Three tiles per row at a 0.62 aspect: with a 1080px screen and 55dp equal to 165px, w =
        // (1080 - 165) / 3 = 305 and the height is (int)(305 * 0.62) = 189.
        int w = (width - Utils.dip2px(context, 55)) / 3;
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, (int) (w * 0.62));
        viewHolder.blueprint_img.setLayoutParams(p);
        final BluePrintBean item = list.get(position);
        aq.id(viewHolder.blueprint_img).image(item.bitmap);
        viewHolder.blueprint_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, ImageShowActivity.class);
                // The index is the bean's 1-based position, which delete expects back.
                mIntent.putExtra("index", item.index);

                // The bitmap goes to the viewer through ACache under a fixed key rather than as an
                // intent extra.
                ACache.get(context).put("SHOW_IMAGE_CACHE_NAME", item.bitmap);
                ((BaseContactActivity2) context).startActivityForResult(mIntent, BaseContactActivity2.SHOW_IMAGE_REQUEST_CODE);
            }
        });

        return convertView;
    }

    public View getView2(int position, View convertView, ViewGroup parent) {
        // The add tile is inflated fresh on every call and given no tag, so it never takes part in
        // recycling.
        View view = mInflater.inflate(R.layout.view_sr_comment_blueprint_grid_item2, null);
        Button add = (Button) view.findViewById(R.id.add);
        int width = metric.widthPixels;
        int w = (width - Utils.dip2px(context, 55)) / 3;
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, (int) (w * 0.62));
        add.setLayoutParams(p);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseContactActivity2) context).addpic2(null);
            }
        });
        return view;
    }

    public void addImage(Bitmap bm) {
        bean = new BluePrintBean();
        bean.bitmap = bm;
        bean.index = list.size();//序号从1开始,用于更新或删除此下标
        // Inserting at size - 1 places the new image just before the placeholder; for example [P]
        // becomes [A(1), P].
        list.add(list.size() - 1, bean);
        // Adding the fifth image gives [A, B, C, D, E, P]; removing index 5 drops the placeholder
        // and caps the grid at five images.
        if (list.size() == 6) {
            list.remove(5);
        }
        notifyDataSetChanged();
    }

    /**
     * The index is 1-based. For example, deleting 2 from [A, B, C, D, E] first appends a
     * placeholder, then removes B, giving [A, C, D, E, P], renumbered 1 to 4.
     */
    public void delete(int index) {
        try {
            // A size of 5 with no placeholder at the end means the grid is full and needs its add
            // tile back.
            if (list.size() == 5 && list.get(4).index != -2) {
                BluePrintBean bean = new BluePrintBean();
                bean.index = -2;
                list.add(bean);
                list.remove(index - 1);
            }
            else {
                list.remove(index - 1);
            }
            // Renumbering keeps each image's index equal to its position plus one, so later
            // deletes and viewer results match.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).index != -2) {
                    list.get(i).index = i + 1;
                }
            }
            notifyDataSetChanged();
        }
        catch (Exception e) {
        }
    }

    public void addUrl(String url) {
        // Must follow addImage: before any image is added, bean is null.
        bean.url = url;
    }

    public String getUploadString() {
        String content = "";
        // At most the first five entries are read; entries whose url is null, such as the
        // placeholder if its url is unset, are skipped.
        int size = 5;
        if (list.size() <= 5) {
            size = list.size();
        }
        for (int i = 0; i < size; i++) {
            BluePrintBean item = list.get(i);
            if (item.url != null) {// 图片是否添加成功
                content += "," + item.url;
            }
        }
        if (content.length() != 0) {
            // The leading comma is dropped, so urls a and b build ",a,b" and return "a,b"; with no
            // urls the result is "".
            content = content.substring(1);
        }
        return content;
    }

    /**
     * Caches an image tile's view; its presence as the tag tells getView1 the view can be reused.
     */
    class ViewHolder {

        ImageView blueprint_img;
    }

}
