/*
 * Shows one nearby shop's catalogue as a category list beside a product list, with a bottom cart
 * bar. The shop arrives through the constructor and is stored in the fragment arguments, from
 * which onViewCreated reads it back. initData then picks the products, and initView builds the
 * adapters over them. On every resume, updateCart reloads the cart from ACache and shows or hides
 * the bar to match it.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralritec.activity.SrCartActivity;
import com.ralritec.activity.SrOrderActivity;
import com.ralritec.entity.sr.CacheCart;
import com.ralritec.entity.sr.NearbyProduct;
import com.ralritec.entity.sr.ProductType;
import com.ralritec.entity.sr.ShopNearbyUser;
import com.ralritec.util.ACache;
import com.ralritec.view.BadgeView2;
import com.ralritec.view.adapter.SrShopCategoryAdapter;
import com.ralritec.view.adapter.SrShopProductAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SrShopHomeFragment extends BaseFragment {
    private View rootView;
    private CacheCart Carts;

    /** 显示购物车数量的小红点 */
    private BadgeView2 buyNumView;
    /** 提交订单 */
    private Button submit;
    /** 购物车入口 */
    private LinearLayout cart_layout;
    private RelativeLayout ly_bottom;
    /** 购物车中商品金额 */
    private TextView all_money;
    /** 产品类别列表 */
    private ListView category_list;
    /** 产品列表 */
    private ListView product_list;
    /** 产品列表适配器 */
    private SrShopProductAdapter productAdapter;
    /** 产品类别列表适配器 */
    private SrShopCategoryAdapter categoryAdapter;
    private ACache mCache;
    private List<ProductType> mNearbyProductTypeList;
    private ShopNearbyUser mNearbyUser;
    private List<NearbyProduct> mProductList = new ArrayList<NearbyProduct>();

    public SrShopHomeFragment() {
    }

    /**
     * Stores the shop under the "Data" key, which onViewCreated reads back; the no-argument
     * constructor sets no arguments, so a fragment built that way has no shop to read.
     */
    public SrShopHomeFragment(ShopNearbyUser shop) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Data", shop);
        setArguments(bundle);
        mNearbyUser = shop;
    }

    /**
     * Marks the first category as selected and fills mProductList with its products. The list is
     * cleared and refilled in place because the same instance is handed to productAdapter. With no
     * categories, nothing is selected and the product list stays empty.
     */
    public void initData() {

        mNearbyProductTypeList = mNearbyUser.NearbyProductTypeList;
        mProductList.clear();
        if (mNearbyProductTypeList.size() > 0) {
            mNearbyProductTypeList.get(0).IsSelect = true;
            mProductList.addAll(mNearbyProductTypeList.get(0).ProductList);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sr_shop_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initData and initView, which both read mNearbyUser.
        mNearbyUser = (ShopNearbyUser) getArguments().getSerializable("Data");
        initData();
        rootView = view;
        // mCache is only used by updateCart, which runs from onResume after this method.
        mCache = ACache.get(getActivity());
        initView();
    }

    public void initView() {
        submit = (Button) rootView.findViewById(R.id.submit);
        ly_bottom = (RelativeLayout) rootView.findViewById(R.id.ly_bottom);
        cart_layout = (LinearLayout) rootView.findViewById(R.id.cart_layout);

        buyNumView = new BadgeView2(getActivity(), cart_layout);
        buyNumView.setTextColor(Color.WHITE);
        buyNumView.setBadgeBackgroundColor(Color.parseColor("#c30d23"));
        buyNumView.setBadgePosition(2);
        buyNumView.setTextSize(10);
        all_money = (TextView) rootView.findViewById(R.id.all_money);

        category_list = (ListView) rootView.findViewById(R.id.category_list);
        product_list = (ListView) rootView.findViewById(R.id.product_list);
        productAdapter = new SrShopProductAdapter(this, mProductList, mNearbyUser.IsBusiness);
        // The category adapter gets the product adapter and the category ListView along with the
        // type list, so both lists are wired to the same data before either adapter is attached.
        categoryAdapter = new SrShopCategoryAdapter(getActivity(), category_list, mNearbyProductTypeList,
                productAdapter);
        category_list.setAdapter(categoryAdapter);
        product_list.setAdapter(productAdapter);

        cart_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(rootView.getContext(), SrCartActivity.class);
                startActivity(intent);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SrOrderActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCart();
    }

    /**
     * Requires "cache_sr_cart" to hold a CacheCart. A positive item count shows the bar, enables
     * submit and fills the badge and total. A zero or negative count hides the bar and greys out
     * submit.
     */
    public void updateCart() {
        Carts = (CacheCart) mCache.getAsObject("cache_sr_cart");
        int CartProductNum = Carts.getCartNum();
        if (CartProductNum > 0) {
            ly_bottom.setVisibility(View.VISIBLE);
            submit.setClickable(true);
            submit.setBackgroundResource(R.drawable.selector_btn_fd6c03_gray);
            double CartProductAllMoney = Carts.getCartAllMoney();
            if (CartProductNum != 0) {
                // The badge shows at most 99, so a count of 150 displays "99".
                if (CartProductNum > 99) {
                    buyNumView.setText("99");
                } else {
                    buyNumView.setText(CartProductNum + "");
                }
                buyNumView.show();
            }
            // The total is shown to two decimals, so 12.5 becomes "￥12.50".
            all_money.setText("￥" + String.format("%.2f", CartProductAllMoney));
        } else {
            ly_bottom.setVisibility(View.GONE);
            submit.setClickable(false);
            submit.setBackgroundResource(R.color.gray);
        }
    }
}
