/*
 * Shows MarketOrderWeb orders: each row has the order number, creation time, a styled total and a
 * nested CListView of the order's items. For the nested list a new inner adapter is made on every
 * bind and given the row's position; it reads the items from listAll at that position, so inner
 * and outer lists share the same data. Thumbnails load through AQuery with one shared placeholder
 * bitmap, and a tag on each ImageView stops reloading the same URL.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.entity.MarketOrderItem;
import com.ralritec.entity.MarketOrderWeb;
import com.ralritec.util.SpannableUtils;
import com.ralritec.util.Utils;
import com.ralritec.view.CListView;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class UserSpotOrderListAdatper extends BaseAdapter {
    /**
     * The empty initial list is replaced by the constructor's argument, which is kept by
     * reference.
     */
    private List<MarketOrderWeb> listAll = new ArrayList<MarketOrderWeb>();
    private Context context;
    private LayoutInflater mInflater;
    private AQuery aq;
    private Bitmap defaultBtp;

    public UserSpotOrderListAdatper(Context context, List<MarketOrderWeb> listAll) {
        this.context = context;
        aq = new AQuery(context);
        mInflater = LayoutInflater.from(context);
        this.listAll = listAll;
        defaultBtp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_130x130);
    }

    @Override
    public int getCount() {
        return listAll.size();
    }

    // Overrides
    @Override
    public Object getItem(int position) {
        return listAll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder;
        final MarketOrderWeb item = listAll.get(position);
        if (converView == null) {
            viewHolder = new ViewHolder();
            converView = mInflater.inflate(R.layout.view_spot_order_item, null);
            viewHolder.spot_order_tile = (TextView) converView
                    .findViewById(R.id.spot_order_tile);
            viewHolder.spot_order_date = (TextView) converView
                    .findViewById(R.id.spot_order_date);
            viewHolder.product_list = (CListView) converView
                    .findViewById(R.id.product_list);
            viewHolder.spot_order_amount = (TextView) converView
                    .findViewById(R.id.spot_order_amount);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }
        viewHolder.spot_order_tile.setText("订单编号: " + item.OrderNo);
        viewHolder.spot_order_date.setText("下单时间: " + Utils.serverDate2DateString("yyyy-MM-dd HH:mm:ss", item.CreateTime));
        // Settings follow the order of the words: the label gets 13, #7c7c7c and normal, the
        // amount 15, #fd6c03 and bold. OrderAmount is printed as it stands, unlike item amounts.
        viewHolder.spot_order_amount.setText(new SpannableUtils().words("总价: ", "￥" + item.OrderAmount)
                .wordsSize(13, 15)
                .colors("#7c7c7c", "#fd6c03")
                .styles(Typeface.NORMAL, Typeface.BOLD)
                .getSString());
        // A new inner adapter per bind keeps a recycled row from showing the previous order's
        // items.
        int pp = position;
        SpotOrderListProductAdapter part = new SpotOrderListProductAdapter();
        part.setParentPosition(pp);
        viewHolder.product_list.setAdapter(part);
        return converView;
    }

    class SpotOrderListProductAdapter extends BaseAdapter {
        /**
         * Row index into listAll; it must be set before the nested list uses the adapter, or index
         * 0 is read.
         */
        int ParentPosition;

        public void setParentPosition(int ParentPosition) {
            this.ParentPosition = ParentPosition;
        }

        @Override
        public int getCount() {
            // The count comes from the parent order's MarketOrderItems, which must be non-null.
            return listAll.get(ParentPosition).MarketOrderItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listAll.get(ParentPosition).MarketOrderItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 viewHolder;
            final MarketOrderItem item = (MarketOrderItem) getItem(position);
            if (convertView == null) {
                viewHolder = new ViewHolder2();
                convertView = mInflater.inflate(R.layout.view_item_spot_order_product_item, null);
                convertView.setTag(viewHolder);
                viewHolder.pro_diver = convertView.findViewById(R.id.pro_diver);
                viewHolder.pro_img = (ImageView) convertView.findViewById(R.id.pro_img);
                viewHolder.pro_name = (TextView) convertView.findViewById(R.id.pro_name);
                viewHolder.pro_price = (TextView) convertView.findViewById(R.id.pro_price);
                viewHolder.pro_num = (TextView) convertView.findViewById(R.id.pro_num);
            } else {
                viewHolder = (ViewHolder2) convertView.getTag();
            }
            // 商品图片
            if (item.Thumbnail == null) {
                item.Thumbnail = "";
            }
            if (!item.Thumbnail.equals(viewHolder.pro_img.getTag())) {
                // Same AQuery options as the order rows, with a 64dp target width.
                aq.id(viewHolder.pro_img).image(item.Thumbnail + "", false, true, Utils.dip2px(context, 64),
                        R.drawable.default_130x130, defaultBtp, AQuery.FADE_IN);
                viewHolder.pro_img.setTag(item.Thumbnail);
            }
            // The divider is hidden above the first item, so separators appear only between items.
            if (position == 0) {
                viewHolder.pro_diver.setVisibility(View.GONE);
            } else {
                viewHolder.pro_diver.setVisibility(View.VISIBLE);
            }
            viewHolder.pro_name.setText(item.ProductName);
            // Amount is formatted to two decimals, so 12.5 shows as "12.50".
            viewHolder.pro_price.setText(new SpannableUtils().words("实际价格: ", "￥" + String.format("%.2f", item.Amount))
                    .wordsSize(13, 14)
                    .colors("#7c7c7c", "#fd6c03")
                    .getSString());
            // Quantity shown after an asterisk, for example "*3".
            viewHolder.pro_num.setText("*" + item.Quantity);
            return convertView;
        }

        class ViewHolder2 {
            View pro_diver;
            TextView pro_name, pro_price, pro_num;
            ImageView pro_img;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Only calls the base class; rows read listAll directly, so nothing needs re-pointing.
        super.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView spot_order_tile, spot_order_date, spot_order_amount;
        CListView product_list;
    }

}
