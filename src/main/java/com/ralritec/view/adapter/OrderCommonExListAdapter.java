/*
 * Binds a two-level order list: each group is an OrderInfoFromWeb whose header shows the order
 * number, and each child is one of its SubOrder entries showing shop, amount, status text, up to
 * three thumbnails and a pair of action buttons. getChildView fills a recycled row through
 * setChildText, setImage and setButton, and setButton picks the button set from the sub-order's
 * status code. Button taps either start another screen through mContext or go to the PayInterFace
 * and SureTakeGoodsInterFace callbacks the host sets; a null callback makes the tap do nothing.
 * Until setOrderList supplies data, the group count is zero.
 */
package com.ralritec.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralritec.activity.LogisticsActivity;
import com.ralritec.activity.UserCommonOrderCommentListActivity;
import com.ralritec.activity.UserCommonOrderDetailActivity;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.entity.OrderItem;
import com.ralritec.entity.SubOrder;
import com.ralritec.util.SpannableUtils;
import com.ralritec.util.Utils;
import com.ralritec.view.adapter.inter.PayInterFace;
import com.ralritec.view.adapter.inter.SureTakeGoodsInterFace;
import com.cailongwang.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 普通订单ExpandableListView适配器
 */
public class OrderCommonExListAdapter extends BaseExpandableListAdapter {

    /**
     * Sub-order status codes, matched against SubOrder.Status in setButton and used as keys of
     * mStatus; the group header only checks Order.Status against 0.
     */
    public static final int S_WAIT_PAY = 0;
    public static final int S_PAY = 1;
    public static final int S_WAIT_TAKE = 2;
    public static final int S_COMPLETE = 3;
    public static final int S_10 = 10;
    public static final int S_CANCLE = 4;

    /**
     * 退款中
     */
    public static final int S_90 = 90;

    /**
     * 退款成功
     */
    public static final int S_91 = 91;

    /**
     * 拒接单
     */
    public static final int S_92 = 92;

    /**
     * Drawable resource ids for button backgrounds; setBtnStyle compares its argument against
     * STYLE_RED_BOX to decide whether to set the text color.
     */
    private final int STYLE_ORANGE = R.drawable.bg_btn_orange_seletor;
    private final int STYLE_GREY = R.drawable.bg_btn_gray_seletor;
    private final int STYLE_RED_BOX = R.drawable.bg_btn_red_box_seletor;

    /**
     * Maps a status code to its label; codes 1, 2 and 10 share the same label, and codes absent
     * here fall back to "其他" in setChildText.
     */
    private static final SparseArray<String> mStatus;
    static {
        mStatus = new SparseArray<String>();
        mStatus.append(S_WAIT_PAY, "待付款");
        mStatus.append(S_PAY, "待收货");
        mStatus.append(S_WAIT_TAKE, "待收货");
        mStatus.append(S_COMPLETE, "交易成功");
        mStatus.append(S_CANCLE, "已取消");
        mStatus.append(S_10, "待收货");
        mStatus.append(S_90, "退款中");
        mStatus.append(S_91, "已退款");
        mStatus.append(S_92, "拒接单");
    }
    private List<OrderInfoFromWeb> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private PayInterFace mPay;
    private SureTakeGoodsInterFace mTakeGoods;
    /**
     * Passed to every detail and comment screen, and switches the amount label in setChildText
     * when it is 3.
     */
    private int mOrderType;

    /**
     * The context is cast to Activity for startActivityForResult, so those taps only work when an
     * Activity is passed here.
     */
    public OrderCommonExListAdapter(Context context, int orderType) {
        super();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mOrderType = orderType;
    }

    @Override
    public int getGroupCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the list, the group or its SubOrderList is null, so such an order renders
        // as a header with no rows.
        return mList == null ? 0 : mList.get(groupPosition) == null ? 0 : mList.get(groupPosition).SubOrderList == null ? 0 : mList.get(groupPosition).SubOrderList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList == null ? null : mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Same null chain as getChildrenCount, yielding null instead of 0.
        return mList == null ? null : mList.get(groupPosition) == null ? null : mList.get(groupPosition).SubOrderList == null ? null : mList.get(groupPosition).SubOrderList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.itme_list_order_group, null);
            viewHolder = GroupViewHolder.get(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        final OrderInfoFromWeb item = mList.get(groupPosition);
        setGroupData(viewHolder, item);
        return convertView;
    }

    private void setGroupData(GroupViewHolder viewHolder, final OrderInfoFromWeb item) {
        viewHolder.mTvId.setText("订单编号：" + item.Order.OrderNo);
        // The header detail link shows only for order status 0; child rows open the detail screen
        // in every state.
        if (item.Order.Status == 0) {
            viewHolder.mTvOrderDetail.setVisibility(View.VISIBLE);
            viewHolder.mTvOrderDetail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserCommonOrderDetailActivity.class);
                    intent.putExtra("OrderInfoFromWeb", item);
                    intent.putExtra("OrderType", mOrderType);
                    mContext.startActivity(intent);
                }
            });
        } else {
            viewHolder.mTvOrderDetail.setVisibility(View.GONE);
        }

    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_order_child, null);
            viewHolder = ChildViewHolder.get(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        final SubOrder subOrder = (SubOrder) getChild(groupPosition, childPosition);
        final List<OrderItem> mOrderItems = subOrder.OrderItemList;
        setChildText(viewHolder, subOrder);
        setImage(viewHolder, mOrderItems);
        setButton(groupPosition, childPosition, isLastChild, viewHolder, subOrder, mOrderItems);
        setClick(viewHolder, subOrder);

        final OrderInfoFromWeb orderInfoFromWeb = mList.get(groupPosition);
        {
            // With order status 0 a row tap opens the detail screen for the whole order; otherwise
            // it also passes this row's SubOrderID and starts the screen for a result with request
            // code 0x62, the same code the comment button uses.
            if (orderInfoFromWeb.Order.Status == 0) {
                viewHolder.right_go.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserCommonOrderDetailActivity.class);
                        intent.putExtra("OrderInfoFromWeb", orderInfoFromWeb);
                        intent.putExtra("OrderType", mOrderType);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                viewHolder.right_go.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserCommonOrderDetailActivity.class);
                        intent.putExtra("OrderInfoFromWeb", orderInfoFromWeb);
                        intent.putExtra("OrderType", mOrderType);
                        intent.putExtra("SubOrderID", subOrder.SubOrderID);
                        ((Activity) mContext).startActivityForResult(intent, 0x62);
                    }
                });
            }
        }

        return convertView;
    }

    private void setClick(ChildViewHolder viewHolder, SubOrder subOrder) {

    }

    private void setButton(final int groupPosition, final int childPosition, boolean isLastChild, ChildViewHolder viewHolder, final SubOrder subOrder, final List<OrderItem> mOrderItems) {
        // Statuses 1, 2 and 10 share the receive-goods buttons; 4 and any code without a case hide
        // the whole button bar.
        switch (subOrder.Status) {
        case S_WAIT_PAY:
            setButtonWaitPay(groupPosition, isLastChild, viewHolder);
            break;
        case S_PAY:
            setButtonWaitTake(viewHolder, subOrder);
            break;
        case S_WAIT_TAKE:
            setButtonWaitTake(viewHolder, subOrder);
            break;
        case S_10:
            setButtonWaitTake(viewHolder, subOrder);
            break;
        case S_COMPLETE:
            setButton_comlete(groupPosition, childPosition, viewHolder, subOrder, mOrderItems);
            break;
        case S_CANCLE:
            viewHolder.mLayoutBtn.setVisibility(View.GONE);
            break;
        default:
            viewHolder.mLayoutBtn.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * For a completed sub-order the right button offers a comment only while some item is
     * uncommented; the left button stays hidden unless setLogistics turns it into a tracking link.
     */
    private void setButton_comlete(final int groupPosition, final int childPosition, ChildViewHolder viewHolder, final SubOrder subOrder, final List<OrderItem> mOrderItems) {
        viewHolder.mLayoutBtn.setVisibility(View.VISIBLE);
        viewHolder.mBtnLeft.setVisibility(View.GONE);
        OrderItem it = isComment(mOrderItems);
        if (it == null) {
            // The disabled state lasts until setBtnStyle runs again on this recycled button, which
            // re-enables it.
            setBtnStyle(viewHolder.mBtnRight, STYLE_GREY, "已评价");
            viewHolder.mBtnRight.setEnabled(false);
        } else {
            setBtnStyle(viewHolder.mBtnRight, STYLE_ORANGE, "马上评价");
            viewHolder.mBtnRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderInfoFromWeb item = mList.get(groupPosition);
                    {
                        Intent intent = new Intent(mContext, UserCommonOrderCommentListActivity.class);
                        intent.putExtra("OrderInfoFromWeb", item);
                        // Index is the child position, telling the comment screen which sub-order
                        // of the order to use.
                        intent.putExtra("Index", childPosition);
                        intent.putExtra("OrderType", mOrderType);
                        ((Activity) mContext).startActivityForResult(intent, 0x62);
                    }
                }
            });
        }
        setLogistics(viewHolder, subOrder);
    }

    private void setButtonWaitTake(ChildViewHolder viewHolder, final SubOrder subOrder) {
        viewHolder.mLayoutBtn.setVisibility(View.VISIBLE);
        viewHolder.mBtnLeft.setVisibility(View.GONE);
        setBtnStyle(viewHolder.mBtnRight, STYLE_ORANGE, "确认收货");
        viewHolder.mBtnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTakeGoods != null) {
                    // The callback receives the sub-order; confirming receipt is left to the host.
                    mTakeGoods.take(subOrder);
                }

            }
        });
        setLogistics(viewHolder, subOrder);
    }

    /**
     * Cancel and pay act on the whole order (its OrderID and OrderInfoFromWeb), so they appear
     * once, under the last child of the group, and other children hide the bar; an unpaid order
     * with three sub-orders shows them only on child 2.
     */
    private void setButtonWaitPay(final int groupPosition, boolean isLastChild, ChildViewHolder viewHolder) {
        if (isLastChild) {
            viewHolder.mLayoutBtn.setVisibility(View.VISIBLE);
            setBtnStyle(viewHolder.mBtnLeft, STYLE_GREY, "取消");
            setBtnStyle(viewHolder.mBtnRight, STYLE_ORANGE, "去支付");
            viewHolder.mBtnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPay != null) {
                        mPay.cancle(v, mList.get(groupPosition).Order.OrderID);
                    }
                }
            });
            viewHolder.mBtnRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPay != null) {
                        mPay.pay(v, mList.get(groupPosition));
                    }
                }
            });
        } else {
            viewHolder.mLayoutBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first item whose IsComment is 0, or null when every item has been commented; an
     * empty list also gives null, which setButton_comlete shows as already commented.
     */
    private OrderItem isComment(List<OrderItem> mSubOrders) {
        for (OrderItem o : mSubOrders) {
            if (o.IsComment == 0) {
                return o;
            }
        }
        return null;
    }

    /**
     * 检查是否是需要查看物流
     * 
     * @param viewHolder
     * @param subOrder
     */
    private void setLogistics(ChildViewHolder viewHolder, final SubOrder subOrder) {
        // Only DeliveryMode 3 gets the tracking link; for other modes the left button keeps the
        // state the caller left it in, which both callers set to GONE just before.
        if (subOrder.DeliveryMode == 3) {
            setBtnStyle(viewHolder.mBtnLeft, STYLE_RED_BOX, "查看物流");
            viewHolder.mBtnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LogisticsActivity.class);
                    intent.putExtra("SubID", subOrder.SubOrderID);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Visibility and enabled state are reset on every call because row views are recycled; only
     * the red-box style sets a text color.
     */
    private void setBtnStyle(Button btn, int bgId, String text) {
        btn.setVisibility(View.VISIBLE);
        btn.setEnabled(true);
        btn.setText(text);
        btn.setBackgroundResource(bgId);
        if (bgId == STYLE_RED_BOX) {
            btn.setTextColor(mContext.getResources().getColor(R.color.text_red));
        }
    }

    private void setImage(ChildViewHolder viewHolder, List<OrderItem> mOrderItems) {
        if (mOrderItems != null) {
            int size = mOrderItems.size();
            // The count is the sum of quantities from getProductNum, not the number of items:
            // quantities 2 and 3 give "共5件" while two thumbnails show. The sizes and colors apply
            // to the three parts in order.
            viewHolder.mTvSum.setText(new SpannableUtils().words("共", getProductNum(mOrderItems) + "", "件").wordsSize(12, 14, 12).colors("#7c7c7c", "#333333", "#7c7c7c").getSString());
            // Unused slots are INVISIBLE rather than GONE so they keep their space; items past the
            // third get no thumbnail.
            if (size == 0) {
                viewHolder.mIvOne.setVisibility(View.INVISIBLE);
                viewHolder.mIvTwo.setVisibility(View.INVISIBLE);
                viewHolder.mIvThree.setVisibility(View.INVISIBLE);
            } else if (size == 1) {
                viewHolder.mIvOne.setVisibility(View.VISIBLE);
                viewHolder.mIvTwo.setVisibility(View.INVISIBLE);
                viewHolder.mIvThree.setVisibility(View.INVISIBLE);
                loadImage(viewHolder.mIvOne, mOrderItems.get(0).Thumbnail);
            } else if (size == 2) {
                viewHolder.mIvOne.setVisibility(View.VISIBLE);
                viewHolder.mIvTwo.setVisibility(View.VISIBLE);
                viewHolder.mIvThree.setVisibility(View.INVISIBLE);
                loadImage(viewHolder.mIvOne, mOrderItems.get(0).Thumbnail);
                loadImage(viewHolder.mIvTwo, mOrderItems.get(1).Thumbnail);
            } else if (size >= 3) {
                viewHolder.mIvOne.setVisibility(View.VISIBLE);
                viewHolder.mIvTwo.setVisibility(View.VISIBLE);
                viewHolder.mIvThree.setVisibility(View.VISIBLE);
                loadImage(viewHolder.mIvOne, mOrderItems.get(0).Thumbnail);
                loadImage(viewHolder.mIvTwo, mOrderItems.get(1).Thumbnail);
                loadImage(viewHolder.mIvThree, mOrderItems.get(2).Thumbnail);
            }

        }

    }

    private void loadImage(ImageView iv, String url) {
        // The view's tag holds the URL last requested for it, so rebinding a recycled row with the
        // same URL skips a new Picasso request; images are resized to 50dp square.
        if (!url.equals(iv.getTag())) {
            Picasso.with(mContext).load(url).placeholder(R.drawable.default_130x130).error(R.drawable.default_130x130).resize(Utils.dip2px(mContext, 50), Utils.dip2px(mContext, 50)).into(iv);
            iv.setTag(url);
        }
    }

    private void setChildText(ChildViewHolder viewHolder, final SubOrder subOrder) {
        viewHolder.mTvShopName.setText(subOrder.ShopName);

        String str_mm = "金额";
        // Order type 3 labels the amount 金币 instead of 金额.
        if (mOrderType == 3) {
            str_mm = "金币";
        }
        SpannableString spannableString = new SpannableString(str_mm + "：￥" + Utils.getTwoDecimal(subOrder.OrderAmount));
        // Characters 0 to 2 are the two-character label plus the full-width colon, so in
        // "金额：￥12.50" only "金额：" turns gray; this relies on both labels being exactly two
        // characters.
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_gray)), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        viewHolder.mTvMoney.setText(spannableString);
        // Codes with no entry display "其他".
        viewHolder.mTvStatus.setText(mStatus.get(subOrder.Status, "其他"));

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOrderList(List<OrderInfoFromWeb> orderList) {
        // Only swaps the reference; the caller must call notifyDataSetChanged for rows to update.
        this.mList = orderList;
    }

    /**
     * 设置接口引用
     * 
     * @param mPay
     */
    public void setmPay(PayInterFace mPay) {
        this.mPay = mPay;
    }

    public SureTakeGoodsInterFace getmTakeGoods() {
        return mTakeGoods;
    }

    public void setmTakeGoods(SureTakeGoodsInterFace mTakeGoods) {
        this.mTakeGoods = mTakeGoods;
    }

    static class GroupViewHolder {
        TextView mTvId;
        TextView mTvOrderDetail;

        static GroupViewHolder get(View convertView) {
            GroupViewHolder viewHolder = new GroupViewHolder();
            viewHolder.mTvId = (TextView) convertView.findViewById(R.id.tv_order_id);
            viewHolder.mTvOrderDetail = (TextView) convertView.findViewById(R.id.tv_order_detail);
            return viewHolder;
        }
    }

    static class ChildViewHolder {
        TextView mTvShopName;
        ImageView mIvOne;
        ImageView mIvTwo;
        ImageView mIvThree;
        TextView mTvSum;
        TextView mTvStatus;
        TextView mTvMoney;
        LinearLayout mLayoutBtn;

        Button mBtnLeft;
        Button mBtnRight;
        View right_go;

        static ChildViewHolder get(View convertView) {
            ChildViewHolder viewHolder = new ChildViewHolder();
            viewHolder.mTvShopName = (TextView) convertView.findViewById(R.id.tv_order_shop_name);
            viewHolder.mIvOne = (ImageView) convertView.findViewById(R.id.iv_order_one);
            viewHolder.mIvTwo = (ImageView) convertView.findViewById(R.id.iv_order_two);
            viewHolder.mIvThree = (ImageView) convertView.findViewById(R.id.iv_order_three);
            viewHolder.mTvSum = (TextView) convertView.findViewById(R.id.tv_order_sum);
            viewHolder.mTvStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
            viewHolder.mTvMoney = (TextView) convertView.findViewById(R.id.tv_order_money);
            viewHolder.mLayoutBtn = (LinearLayout) convertView.findViewById(R.id.layout_order_btn);
            viewHolder.mBtnLeft = (Button) convertView.findViewById(R.id.btn_order_left);
            viewHolder.mBtnRight = (Button) convertView.findViewById(R.id.btn_order_right);
            viewHolder.right_go = convertView.findViewById(R.id.right_go);
            return viewHolder;
        }
    }

    /**
     * 获取子订单商品数量
     * 
     * @param mOrderItems
     * @return
     */
    public int getProductNum(List<OrderItem> mOrderItems) {
        int num = 0;//商品数量
        // Sums Quantity across the sub-order's items; setImage calls it only after its own null
        // check on the list.
        for (OrderItem item : mOrderItems) {
            num += item.Quantity;
        }
        return num;
    }
}
