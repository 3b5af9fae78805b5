/*
 * Lists orders paid with points, one row per order built only from its first sub-order and that
 * sub-order's first item, and lets the user confirm receipt, open the comment screen, the product
 * detail or the order detail from a row. The constructor hands the caller's list to parser(), and
 * notifyDataSetChanged runs parser() again before the base refresh. getCount also shows or hides
 * an empty-state header found in the ListView by the tag "cartHeadView", so that header must
 * already be attached before the list lays out. Confirming receipt posts JSON through AQuery using
 * the cached customer and token; on success the order's status becomes 3 locally and the row
 * switches to the comment action.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.PointProductDetail2Activity;
import com.ralritec.activity.UserCommnetActivity;
import com.ralritec.activity.UserCommonOrderDetailActivity;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.entity.OrderItem;
import com.ralritec.entity.SubOrder;
import com.ralritec.log.CLog;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.SelectBoxDialog;
import com.cailongwang.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class UserPointOrderListAdatper extends BaseAdapter {
    /**
     * The list getView reads; parser() points it at listAll, so both names refer to one object and
     * the caller's later changes show after notifyDataSetChanged.
     */
    private List<OrderInfoFromWeb> OrderList = new ArrayList<OrderInfoFromWeb>();
    private Context context;
    private LayoutInflater mInflater;
    private ACache mCache;
    private AQuery aq;
    /**
     * Placeholder decoded once and given to every thumbnail load as the preset image.
     */
    private Bitmap defaultBtp;
    private List<OrderInfoFromWeb> listAll;
    /**
     * Needed only by onEmpty to find the empty-state header by its tag.
     */
    private ListView listView;
    private LinearLayout header_container;

    public UserPointOrderListAdatper(Context context, List<OrderInfoFromWeb> listAll, ListView listView) {
        this.listView = listView;
        this.context = context;
        aq = new AQuery(context);
        mInflater = LayoutInflater.from(context);
        this.listAll = listAll;
        mCache = ACache.get(context);
        defaultBtp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_130x130);
        // Must run before the first getCount, which reads OrderList.
        parser();
    }

    @Override
    public int getCount() {
        // The ListView asks for the count on each layout, so the empty-state header is refreshed
        // every time.
        onEmpty();
        return OrderList.size();
    }

    // Overrides
    @Override
    public Object getItem(int position) {
        return OrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setStatus(int status) {
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Every order must hold at least one sub-order with at least one item, or these get(0)
        // calls throw IndexOutOfBoundsException.
        final OrderInfoFromWeb item = OrderList.get(position);
        final SubOrder subOrder = item.SubOrderList.get(0);
        final OrderItem orderItem = subOrder.OrderItemList.get(0);
        if (converView == null) {
            viewHolder = new ViewHolder();
            converView = mInflater.inflate(R.layout.view_user_point_order_item, null);
            viewHolder.order_name = (TextView) converView
                    .findViewById(R.id.order_name);
            viewHolder.shop_name = (TextView) converView
                    .findViewById(R.id.shop_name);

            viewHolder.product_img = (ImageView) converView
                    .findViewById(R.id.product_img);
            viewHolder.product_name = (TextView) converView
                    .findViewById(R.id.product_name);
            viewHolder.product_spec = (TextView) converView
                    .findViewById(R.id.product_spec);
            viewHolder.product_num = (TextView) converView
                    .findViewById(R.id.product_num);
            viewHolder.product_price = (TextView) converView
                    .findViewById(R.id.product_price);
            viewHolder.order_status = (TextView) converView
                    .findViewById(R.id.order_status);

            viewHolder.user_action = (Button) converView
                    .findViewById(R.id.user_action2);

            // The underline marks the order number as tappable; its click opens the order detail.
            viewHolder.order_name.getPaint().setFlags(
                    Paint.UNDERLINE_TEXT_FLAG); // 下划线
            viewHolder.order_name.getPaint().setAntiAlias(true);// 抗锯齿
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }
        // 商品图片
        if (!orderItem.Thumbnail
                .equals(viewHolder.product_img.getTag())) {
            // AQuery arguments: no memory cache, file cache on, target width 80dp in pixels, the
            // default drawable on failure, defaultBtp as the preset, fade-in animation.
            aq.id(viewHolder.product_img)
                    .image(orderItem.Thumbnail + "", false, true,
                            Utils.dip2px(context, 80), R.drawable.default_130x130,
                            defaultBtp, AQuery.FADE_IN);
            viewHolder.product_img.setTag(orderItem.Thumbnail);
        }

        viewHolder.order_name.setText("" + item.Order.OrderNo);
        viewHolder.shop_name.setText("" + subOrder.ShopName);

        viewHolder.product_name.setText(orderItem.ProductName);
        viewHolder.product_spec.setText("规    格: " + orderItem.getSpecification() + Utils.getNullString(orderItem.UnitRate));
        // Quantity is always shown as one, whatever the item holds.
        viewHolder.product_num.setText("数    量: 1份");
        viewHolder.product_price.setText("积    分: " + item.PaymentInfo.PointPay);

        // Reset to the green style on every bind, since a recycled row may still carry the
        // transparent, grey style of the commented case.
        viewHolder.user_action.setBackgroundResource(R.color.green);
        viewHolder.user_action.setTextColor(Color.parseColor("#ffffff"));

        // 订单状态
        if (item.Order.Status == 1 || item.Order.Status == 2 || item.Order.Status == 10) {
            // Statuses 1, 2 and 10 all count as awaiting receipt; status 3 splits on IsComment, 0
            // offering a comment and 1 showing the commented label.
            viewHolder.order_status.setText("等待收货");
            viewHolder.user_action.setText("确认收货");
        } else if (item.Order.Status == 3 && orderItem.IsComment == 0) {
            viewHolder.order_status.setText("交易成功");
            viewHolder.user_action.setText("马上评价");
        } else if (item.Order.Status == 3 && orderItem.IsComment == 1) {
            viewHolder.order_status.setText("交易成功");
            viewHolder.user_action.setBackgroundResource(android.R.color.transparent);
            viewHolder.user_action.setText("已评价");
            viewHolder.user_action.setTextColor(Color.parseColor("#4d4d4d"));
        }
        // The status is read at click time, so after a successful confirm sets it to 3 the same
        // listener opens the comment screen.
        viewHolder.user_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.Order.Status == 1 || item.Order.Status == 2 || item.Order.Status == 10) {
                    // Only sure() sends the request; cancel() just closes the dialog.
                    new SelectBoxDialog(context, new SelectBoxDialog.ISelectBox() {
                        @Override
                        public void sure() {
                            // 确认收货
                            ConfirmTakeDelivery(item);
                        }

                        @Override
                        public void cancel() {
                        }
                    }).show(null, "是否确认取货?");
                } else if (item.Order.Status == 3) {
                    // 马上评价
                    Intent intent = new Intent(context, UserCommnetActivity.class);
                    // putExtra with these objects requires OrderItem and SubOrder to be
                    // Serializable or Parcelable.
                    intent.putExtra("OrderItem", orderItem);
                    intent.putExtra("SubOrder", subOrder);
                    context.startActivity(intent);
                }
            }
        });
        viewHolder.product_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PointProductDetail2Activity.class);
                intent.putExtra("ProductID", orderItem.ProductID);
                context.startActivity(intent);
            }
        });
        viewHolder.order_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserCommonOrderDetailActivity.class);
                intent.putExtra("OrderInfoFromWeb", item);
                context.startActivity(intent);
            }
        });
        return converView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-point OrderList before the base class tells the ListView to redraw, so getCount and
        // getView use the current list.
        parser();
        super.notifyDataSetChanged();
    }

    public void parser() {
        // Assigns the reference; no copy is made.
        OrderList = listAll;
    }

    class ViewHolder {
        TextView order_name, shop_name, product_name, product_spec, product_num, product_price, order_status;
        ImageView product_img;
        Button user_action;
    }

    /**
     * Serializes param to JSON in a UTF-8 StringEntity and stores it under "%entity", the key
     * AQuery's ajax sends as the raw request body instead of form fields. Returns null if UTF-8 is
     * unsupported.
     */
    public Map<String, Object> getRequestEntry(Map<String, Object> param) {
        Gson g = new Gson();
        StringEntity s;
        try {
            s = new StringEntity(g.toJson(param), "UTF-8");
            CLog.e("request::::" + g.toJson(param));
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        Map<String, Object> p = new HashMap<String, Object>();
        p.put("%entity", s);
        return p;

    }

    public void ConfirmTakeDelivery(final OrderInfoFromWeb item) {
        // Requires a cached CustomerLoginResponse object and a cached token, so the user must have
        // logged in before this runs.
        Customer mCustomer = ((CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse")).Customer;
        String token = mCache.getAsString("token");

        SubOrder subOrder = item.SubOrderList.get(0);
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("CustomerID", mCustomer.CustomerID);
        // Only the first sub-order is confirmed; the body looks like
        // {"CustomerID":…,"SubOrderID":…}.
        request.put("SubOrderID", subOrder.SubOrderID);

        // The token goes in the query string; GsonTransformer turns the reply into a BaseResponse,
        // and the callback sets the JSON content type and POST.
        aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/ConfirmTakeDelivery?token=" + token
                , getRequestEntry(request), BaseResponse.class,
                new AjaxCallback<BaseResponse>() {

                    @Override
                    public void callback(String url, BaseResponse status,
                                         AjaxStatus json) {
                        // A null response (network or parse failure) and a nonzero IsError show
                        // the same toast.
                        if (status != null && status.IsError == 0) {
                            // The status is changed only locally, without reloading; since
                            // IsComment is unchanged the row then shows the comment button.
                            item.Order.Status = 3;
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "网络异常,请稍候重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
    }

    /**
     * Holds the header only while onEmpty runs and is cleared at its end.
     */
    private LinearLayout viewNone;

    /**
     * With no orders the header is shown at two thirds of the screen height and dividers are
     * removed; otherwise it is hidden, given zero height and a one-pixel divider. Because
     * OrderList and listAll are the same object after parser(), the second test is the opposite of
     * the first.
     */
    public void onEmpty() {
        if (OrderList.size() == 0) {
            // The header must be a LinearLayout tagged "cartHeadView" containing header_container.
            viewNone = (LinearLayout) listView.findViewWithTag("cartHeadView");
            header_container = (LinearLayout) viewNone.findViewById(R.id.header_container);
            header_container.setVisibility(View.VISIBLE);
            viewNone.setVisibility(View.VISIBLE);
            // Must run while viewNone is set, since setHeaderViewHight reads it.
            setHeaderViewHight(false);
            listView.setDividerHeight(0);
        } else if (listAll.size() != 0) {
            viewNone = (LinearLayout) listView.findViewWithTag("cartHeadView");
            header_container = (LinearLayout) viewNone.findViewById(R.id.header_container);
            header_container.setVisibility(View.GONE);
            viewNone.setVisibility(View.GONE);
            setHeaderViewHight(true);
            listView.setDividerHeight(1);
        }
        viewNone = null;
    }

    /**
     * 设置空状态视图区域高度(隐藏时为0, 否则为屏幕高度的2/3)
     *
     * @param isHide 是否隐藏
     */
    public void setHeaderViewHight(boolean isHide) {
        // The header is a child of the ListView, so its params are AbsListView.LayoutParams; on a
        // 1920-pixel screen the shown height is 1920 * 2 / 3 = 1280.
        AbsListView.LayoutParams p = (AbsListView.LayoutParams) viewNone.getLayoutParams();
        if (isHide) {
            p.height = 0;
        } else {
            p.height = Utils.getScreenHeight(context) * 2 / 3;
        }
        viewNone.setLayoutParams(p);
    }
}
