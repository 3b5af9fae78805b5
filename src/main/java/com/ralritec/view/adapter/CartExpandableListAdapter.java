/*
 * Groups a flat list of cart items by shop into an expandable list, with one group per shop and
 * that shop's items as its children. The public IsEdit switch picks between two modes. Default
 * mode shows read-only rows and tracks the IsShowSelected flags that feed the checkout total. Edit
 * mode tracks the separate IsEditShowSelected flags and lets the user change quantity and delivery
 * date and delete items. Both modes keep shopList (group order) and cartMap (items per shop ID) in
 * step, and every shop and item selection change is followed by a redraw and a refresh of the
 * select-all button for the current mode.
 */
package com.ralritec.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.activity.ShopHomeActivity;
import com.ralritec.entity.Cart;
import com.ralritec.entity.CartResponseShop;
import com.ralritec.util.SpannableUtils;
import com.ralritec.util.Utils;
import com.ralritec.view.CustomDatePickerDialog2;
import com.ralritec.view.ProductNumEditorView;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CartExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	/**
	 * Sum of OriginalAmount over items selected in default mode. updateAllMoney recomputes it from
	 * zero each time rather than adjusting it.
	 */
	private double allMoney = 0.0;
	/**
	 * One entry per distinct shop ID, in the order that shop first appears in the source list.
	 * Group positions index into this list.
	 */
	private List<CartResponseShop> shopList = new ArrayList<CartResponseShop>();
	/**
	 * Keyed by the shop ID string. getChild, getChildrenCount and the select and sum loops assume
	 * every shop in shopList has a list here.
	 */
	private Map<String, List<Cart>> cartMap = new HashMap<String, List<Cart>>();
	/**
	 * Read on every render and click, so it chooses both the flag set and the child layout used on
	 * the next redraw.
	 */
	public boolean IsEdit = false;
	
	private Button cart_all_select_btn; // 购物车全选按钮
	private Button cart_edit_all_select_btn; // 编辑全选按钮
	private RelativeLayout cart_bottom;	// 购物车底部
	private TextView cart_head_editor;	// 购物车头部编辑按钮
	private PullToRefreshExpandableListView mExpandableListView;	// ListView
	private TextView cart_all_fee;	// 合计
	/**
	 * AQuery bound to rootView. It is used for the delete click binding and for loading product
	 * thumbnails.
	 */
	private AQuery aq;
	private View rootView;

	/**
	 * The order matters here: the views must be found before updateAllMoney runs, because it
	 * writes into cart_all_fee.
	 */
	public CartExpandableListAdapter(Activity activity, View rootView, List<Cart> list) {
		this.rootView = rootView;
		aq = new AQuery(rootView);
        
		mInflater = LayoutInflater.from(rootView.getContext());
		
		initView(rootView);
		
		parseData(list);
		updateAllMoney();
	}

	/**
	 * Looks up the shared cart controls in rootView. The delete button is bound by method name
	 * through AQuery, so function_delete must keep its name and its single View parameter.
	 */
	public void initView(View rootView) {
		cart_all_select_btn = (Button) rootView.findViewById(R.id.cart_all_select_btn);
		cart_edit_all_select_btn = (Button) rootView.findViewById(R.id.cart_edit_all_select_btn);
		cart_bottom = (RelativeLayout) rootView.findViewById(R.id.cart_bottom);
		cart_head_editor = (TextView) rootView.findViewById(R.id.cart_head_editor);
		mExpandableListView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.cart_expand_list);
		
		cart_all_fee = (TextView)rootView.findViewById(R.id.cart_all_fee);
		
		aq.id(R.id.cart_delete).clicked(this, "function_delete");
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves the group's shop ID to its item list, then indexes that list.
		return cartMap.get(shopList.get(groupPosition).ShopID).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child and group IDs are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return cartMap.get(shopList.get(groupPosition).ShopID).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return shopList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Besides returning the count, this updates the empty state each time the list asks for
		// it. With no shops, it resets both select-all buttons and hides the bottom bar. It hides
		// the edit header only outside edit mode, so the toggle stays reachable while editing.
		if (shopList.size() == 0) {
			cart_all_select_btn.setBackgroundResource(R.drawable.sr_no_selected);
            cart_edit_all_select_btn.setBackgroundResource(R.drawable.sr_no_selected);
            
			cart_bottom.setVisibility(View.GONE);
			if (!IsEdit)
				cart_head_editor.setVisibility(View.GONE);
		} else {
			cart_bottom.setVisibility(View.VISIBLE);
			cart_head_editor.setVisibility(View.VISIBLE);
		}
        
		return shopList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are positions, which shift when shops or items are removed, so they cannot be
		// stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows never act as selectable list items; all interaction goes through listeners on their
		// inner views.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ShopViewHolder holder;
		
		// A recycled header already carries its holder in its tag, so inflation and lookups only
		// happen for new views.
		if (convertView == null) {
			holder = new ShopViewHolder();
			convertView = mInflater.inflate(R.layout.view_cart_shop_title, null);
			holder.cart_shop_select_btn = (Button) convertView.findViewById(R.id.cart_shop_select_btn);
			holder.cart_shop_name = (TextView) convertView.findViewById(R.id.cart_shop_name);
			holder.cart_shop_name.setClickable(false);
			holder.v_right = convertView.findViewById(R.id.v_right);
			convertView.setTag(holder);
		} else {
			holder = (ShopViewHolder) convertView.getTag();
		}
		
		final CartResponseShop shop = shopList.get(groupPosition);
		
		holder.cart_shop_name.setText(shop.ShopName);
		
		// The checkmark follows the flag for the current mode only; the other mode's flag is
		// ignored here.
		if ((IsEdit && shop.IsEditShowSelected) || (!IsEdit && shop.IsShowSelected)) {	// 已经选中
			holder.cart_shop_select_btn
					.setBackgroundResource(R.drawable.sr_selected);
		} else {	// 未选中
			holder.cart_shop_select_btn
					.setBackgroundResource(R.drawable.sr_no_selected);
		}
		
		// The listener is set again on every bind because a recycled header must capture the new
		// groupPosition and shop.
		holder.cart_shop_select_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the whole shop: a selected shop deselects itself and all its items,
				// otherwise all are selected.
				if ((IsEdit && shop.IsEditShowSelected) || (!IsEdit && shop.IsShowSelected)) {	// 点击之后反选
					setShopAllSelect(groupPosition, IsEdit, false);
				} else {
					setShopAllSelect(groupPosition, IsEdit, true);
				}
				changeAllSelectBtn(IsEdit);
			}
		});
		
		// Recomputed on every header bind, so the global button matches shop flags after any
		// redraw.
		changeAllSelectBtn(IsEdit);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(rootView.getContext(),
						ShopHomeActivity.class);
				// ShopID is kept as a string built in parseData, so it is parsed back to an int
				// for the extra.
				intent.putExtra("ShopID", Integer.parseInt(shop.ShopID));
				rootView.getContext().startActivity(intent);
			}
		});
		
		// In edit mode the header stops being clickable and the right arrow is hidden, so a tap
		// does not open the shop page.
		if(IsEdit){
			convertView.setClickable(false);
			holder.v_right.setVisibility(View.GONE);
		}else{
			convertView.setClickable(true);
			holder.v_right.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	/**
	 * 获取子view
	 * @param groupPosition
	 * @param childPosition
	 * @param isLastChild
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Both modes share one child slot, so each builder below checks the recycled view's holder
		// type before reusing it.
		if (!IsEdit) {
			return getChildViewByDefault(groupPosition, childPosition,
					isLastChild, convertView, parent);
		} else {
			return getChildViewByEdit(groupPosition, childPosition, isLastChild,
					convertView, parent);
		}
	}
	
	/**
	 * 默认模式
	 * @param groupPosition
	 * @param childPosition
	 * @param isLastChild
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getChildViewByDefault(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		ProductViewHolder holder;
		

		// A recycled view may come from the edit layout, whose tag is a ProductEditorViewHolder;
		// that case is treated like a missing view.
		if (convertView == null || !(convertView.getTag() instanceof ProductViewHolder)) {
			holder = new ProductViewHolder();
			convertView = mInflater.inflate(R.layout.view_cart_product_item, null);
			holder.cart_product_select_btn = (Button) convertView.findViewById(R.id.cart_product_select_btn);
			holder.cart_product_img = (ImageView) convertView.findViewById(R.id.cart_product_img);
			holder.cart_product_name = (TextView) convertView.findViewById(R.id.cart_product_name);
			holder.cart_product_spec = (TextView) convertView.findViewById(R.id.cart_product_spec);
			holder.cart_dispatching_date = (TextView) convertView.findViewById(R.id.cart_dispatching_date);
			holder.cart_product_num = (TextView) convertView.findViewById(R.id.cart_product_num);
			holder.cart_product_price = (TextView) convertView.findViewById(R.id.cart_product_price);
			
			holder.v_line1 = convertView.findViewById(R.id.v_line1);
			holder.pr_line = convertView.findViewById(R.id.pr_line);
			holder.ly_disp_fee = (LinearLayout)convertView.findViewById(R.id.ly_disp_fee);
			holder.disp_fee = (TextView)convertView.findViewById(R.id.disp_fee);
			
			convertView.setTag(holder);
		} else {
			holder = (ProductViewHolder) convertView.getTag();
		}
		
		final List<Cart> cartlist = cartMap.get(shopList.get(groupPosition).ShopID);
		final Cart cart = cartlist.get(childPosition);
		// The image view's tag stores the last loaded thumbnail URL, so a rebind with the same URL
		// skips the load.
		if(!cart.Thumbnail.equals(holder.cart_product_img.getTag())){
			aq.id(holder.cart_product_img).image(cart.Thumbnail + "", false, true, Utils.dip2px(rootView.getContext(), 80.0F),
					R.drawable.default_130x130, null, 0);
			holder.cart_product_img.setTag(cart.Thumbnail);
		}
		
		// The top divider appears only above the first item of each shop.
		if (childPosition == 0) {
			holder.v_line1.setVisibility(View.VISIBLE);
		} else {
			holder.v_line1.setVisibility(View.GONE);
		}
		
		// The last item in a shop hides its item divider and shows the shop's delivery fee block.
		// For example, with 3 items, childPosition 2 gives 3 == 2 + 1.
		if (cartlist.size() == childPosition + 1) {
			holder.pr_line.setVisibility(View.GONE);
			holder.ly_disp_fee.setVisibility(View.VISIBLE);	// 显示配送
		} else {
			holder.pr_line.setVisibility(View.VISIBLE);
			holder.ly_disp_fee.setVisibility(View.GONE);
		}
		
		holder.disp_fee.setText(cart.DeliveryFee);
		holder.cart_product_name.setText(cart.ProductName);
		// Specification and UnitRate are joined into one value, with grey label and dark value
		// colours.
		holder.cart_product_spec.setText(new SpannableUtils().words("规        格: ", cart.getSpecification()+cart.UnitRate).colors("#7c7c7c","#333333").getSString());
		
		holder.cart_dispatching_date.setText(new SpannableUtils().words("配送日期: ", Utils.serverDate2DateString(cart.DeliveryDate)).colors("#7c7c7c","#333333").getSString());
		holder.cart_product_num.setText(new SpannableUtils().words("数        量: ", cart.Quantity+"").colors("#7c7c7c","#333333").getSString());
		
		// Two decimals, so an OriginalAmount of 12.5 shows as "￥ 12.50".
		holder.cart_product_price.setText("￥ "+String.format("%.2f", cart.OriginalAmount));
		
		if (cart.IsShowSelected) {
			holder.cart_product_select_btn.setBackgroundResource(R.drawable.sr_selected);
		} else {
			holder.cart_product_select_btn
					.setBackgroundResource(R.drawable.sr_no_selected);
		}
		
		holder.cart_product_select_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selecting an item marks its shop selected only if every item in the shop is now
				// selected. Deselecting any item always clears the shop flag. For example, with
				// items A and B both selected, unticking B clears the shop; ticking B again
				// restores it.
				if (!cart.IsShowSelected) {
					cart.IsShowSelected = true;
					boolean flag = true;
					for (Cart cart1 : cartlist) {
						if (!cart1.IsShowSelected) {
							flag = false;
							break;
						}
					}
					if (flag) {
						shopList.get(groupPosition).IsShowSelected = true;
					}
				} else {
					cart.IsShowSelected = false;
					shopList.get(groupPosition).IsShowSelected = false;
				}
				// The redraw makes headers show the new shop flag and re-runs updateAllMoney
				// through the child binds.
				notifyDataSetChanged();
				changeAllSelectBtn(IsEdit);
			}

		});
		
		holder.cart_product_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(rootView.getContext(), CommonProductDetail2Activity.class);
				intent.putExtra("ProductID", cart.ProductID);
				rootView.getContext().startActivity(intent);
			}
		});
		
		// The total is recomputed on every default-mode child bind, so selection changes reach the
		// total through the redraw.
		updateAllMoney();
		return convertView;
	}
	
	/**
	 * 编辑模式
	 * @param groupPosition
	 * @param childPosition
	 * @param isLastChild
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getChildViewByEdit(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		ProductEditorViewHolder holder;

		// The mirror of the default-mode check: a recycled default-mode row is rebuilt with the
		// edit layout.
		if (convertView == null || !(convertView.getTag() instanceof ProductEditorViewHolder)) {
			holder = new ProductEditorViewHolder();
			convertView = mInflater.inflate(R.layout.view_cart_product_edit_item, null);
			holder.cart_product_select_btn = (Button) convertView.findViewById(R.id.cart_product_select_btn);
			holder.cart_product_img = (ImageView) convertView.findViewById(R.id.cart_product_img);
			holder.product_num_editor = (ProductNumEditorView) convertView.findViewById(R.id.product_num_editor);
			holder.cart_dispatching_date = (TextView) convertView.findViewById(R.id.cart_dispatching_date);
			holder.cart_product_price = (TextView) convertView.findViewById(R.id.cart_product_price);
			
			holder.v_line1 = convertView.findViewById(R.id.v_line1);
			holder.pr_line = convertView.findViewById(R.id.pr_line);
			holder.ly_disp_fee = (LinearLayout)convertView.findViewById(R.id.ly_disp_fee);
			holder.disp_fee = (TextView)convertView.findViewById(R.id.disp_fee);
			
			convertView.setTag(holder);
		} else {
			holder = (ProductEditorViewHolder) convertView.getTag();
		}

		// Captured as final so the listeners below can edit the same list and item that were
		// bound.
		final List<Cart> cartlist = cartMap.get(shopList.get(groupPosition).ShopID);
		final Cart cart = cartlist.get(childPosition);
		
		if(!cart.Thumbnail.equals(holder.cart_product_img.getTag())){
			aq.id(holder.cart_product_img).image(cart.Thumbnail + "", false, true, Utils.dip2px(rootView.getContext(), 80.0F),
					R.drawable.default_130x130, null, 0);
			holder.cart_product_img.setTag(cart.Thumbnail);
		}
		
		if (childPosition == 0) {
			holder.v_line1.setVisibility(View.VISIBLE);
		} else {
			holder.v_line1.setVisibility(View.GONE);
		}
		
		// Same last-item rule as default mode: only the last item of a shop shows the delivery fee
		// block.
		if (cartlist.size() == childPosition + 1) {
			holder.pr_line.setVisibility(View.GONE);
			holder.ly_disp_fee.setVisibility(View.VISIBLE);	// 显示配送
		} else {
			holder.pr_line.setVisibility(View.VISIBLE);
			holder.ly_disp_fee.setVisibility(View.GONE);
		}
		
		holder.disp_fee.setText(cart.DeliveryFee);
		// In edit mode the date is shown without a label, and tapping it opens the picker below.
		holder.cart_dispatching_date.setText(" "+Utils.serverDate2DateString(cart.DeliveryDate));
		holder.cart_product_price.setText("￥ "+String.format("%.2f", cart.OriginalAmount));
		
		// Edit mode shows only IsEditShowSelected, which is independent of the checkout selection.
		if (cart.IsEditShowSelected) {
			holder.cart_product_select_btn.setBackgroundResource(R.drawable.sr_selected);
		} else {
			holder.cart_product_select_btn
					.setBackgroundResource(R.drawable.sr_no_selected);
		}
		
		holder.product_num_editor.setProductNum(cart.Quantity);
		// A final alias so onDataChange can update this row's price text.
		final ProductEditorViewHolder vh = holder; 
		
		holder.cart_product_select_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same shop-flag rule as default mode, applied to the edit flags.
				if (!cart.IsEditShowSelected) {
					cart.IsEditShowSelected = true;
					boolean flag = true;
					for (Cart cart1 : cartlist) {
						if (!cart1.IsEditShowSelected) {
							flag = false;
							break;
						}
					}
					if (flag) {
						shopList.get(groupPosition).IsEditShowSelected = true;
					}
				} else {
					cart.IsEditShowSelected = false;
					shopList.get(groupPosition).IsEditShowSelected = false;
				}
				notifyDataSetChanged();
				changeAllSelectBtn(IsEdit);
			}

		});
		
		holder.product_num_editor.setSubListener(new ProductNumEditorView.OnSubListener() {
			
			@Override
			public boolean onSub(int num) {
				// When onSub reports 1, the item is removed from its shop's list, and the shop
				// leaves shopList if that emptied it.
				if (num == 1) {
					cartlist.remove(childPosition);
					if (cartlist.size() == 0) {
						shopList.remove(groupPosition);
					}
					notifyDataSetChanged();
				}
				return false;
			}
			
			@Override
			public boolean onDataChange(int num) {
				// Quantity drives the line amount: with a UnitPrice of 3.5 and 4 units,
				// OriginalAmount becomes 14.0 and shows as "￥ 14.00". Only this row's text is
				// updated; no redraw is requested.
				cart.Quantity = num;
				cart.OriginalAmount = cart.UnitPrice * cart.Quantity;
				vh.cart_product_price.setText("￥ "+String.format("%.2f", cart.OriginalAmount));
				return false;
			}
			@Override
			public boolean onAdd(int num) {
				return false;
			}
		});
		
		holder.cart_dispatching_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onEditDispatchingDate(cart);
			}
		});
		
		holder.cart_product_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(rootView.getContext(), CommonProductDetail2Activity.class);
				intent.putExtra("ProductID", cart.ProductID);
				rootView.getContext().startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * shopView的holder
	 */
	public class ShopViewHolder {
		Button cart_shop_select_btn;
		TextView cart_shop_name;
		View v_right;
	}

	/**
	 * productView的holder
	 */
	public class ProductViewHolder {
		Button cart_product_select_btn;
		ImageView cart_product_img;
		TextView cart_product_name;
		TextView cart_product_spec;
		TextView cart_dispatching_date;
		TextView cart_product_num;
		TextView cart_product_price;
		
		View v_line1;		// 第一条分割线
		View pr_line;		// 配送费分割线
		LinearLayout ly_disp_fee;	// 配送费
		TextView disp_fee;		// 配送费
	}

	/**
	 * productEditorView的holder
	 */
	public class ProductEditorViewHolder {
		Button cart_product_select_btn;
		ImageView cart_product_img;
		TextView cart_dispatching_date;
		
		TextView cart_product_price;
		ProductNumEditorView product_num_editor;
		
		View v_line1;		// 第一条分割线
		View pr_line;		// 配送费分割线
		LinearLayout ly_disp_fee;	// 配送费
		TextView disp_fee;		// 配送费
	}

	/**
	 * 分装数据
	 * 
	 * @param cartlist
	 */
	private void parseData(List<Cart> cartlist) {
		shopList.clear();
		cartMap.clear();

		CartResponseShop shop = null;
		for (Cart cart : cartlist) {
			// The map key is the string form of ShopID, the same form stored in shop.ShopID for
			// later lookups.
			String shopId = cart.ShopID + "";
			if (!cartMap.containsKey(shopId)) {
				shop = new CartResponseShop();
				shop.ShopID = cart.ShopID + "";
				shop.ShopName = cart.ShopName;
				shopList.add(shop);
				cartMap.put(shopId, new ArrayList<Cart>());
			}
			cartMap.get(shopId).add(cart);
		}

	}

	/**
	 * 选中所有商家以及商家下的产品
	 * 
	 * @param isEdit
	 * @param select
	 */
	public void setAllSelect(boolean isEdit, boolean select) {
		for (CartResponseShop shop : shopList) {
			if (isEdit) {
				shop.IsEditShowSelected = select;
			} else {
				shop.IsShowSelected = select;
			}
			List<Cart> cartList = cartMap.get(shop.ShopID);
			for (Cart cart : cartList) {
				if (isEdit) {
					cart.IsEditShowSelected = select;
				} else {
					cart.IsShowSelected = select;
				}

			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 选择单个商家
	 * @param groupPosition
	 * @param isEdit
	 * @param select
	 */
	public void setShopAllSelect(int groupPosition, boolean isEdit, boolean select) {
		CartResponseShop shop = shopList.get(groupPosition);
		if (isEdit) {
			shop.IsEditShowSelected =  select;
		} else {
			shop.IsShowSelected = select;
		}
		List<Cart> cartList = cartMap.get(shop.ShopID);
		for (Cart cart : cartList) {
			if (isEdit) {
				cart.IsEditShowSelected = select;
			} else {
				cart.IsShowSelected = select;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 改变全选按钮状态
	 * 
	 * @param isEdit
	 */
	public void changeAllSelectBtn(boolean isEdit) {
		boolean flag_edit = true;
		boolean flag = true;
		for (CartResponseShop shop : shopList) {
			if (!shop.IsEditShowSelected ) {
				flag_edit = false;
				
			}
			if (!shop.IsShowSelected) {
				flag = false;
			}
		}
		if(isEdit&&flag_edit){
			cart_edit_all_select_btn.setBackgroundResource(R.drawable.sr_selected);
		}else if(isEdit&&!flag_edit){
			cart_edit_all_select_btn.setBackgroundResource(R.drawable.sr_no_selected);
		}
		
		if(!isEdit&&flag){
			cart_all_select_btn.setBackgroundResource(R.drawable.sr_selected);
		}else if(!isEdit&&!flag){
			cart_all_select_btn.setBackgroundResource(R.drawable.sr_no_selected);
		}
	}

	/**
	 * 删除所有选中产品
	 * 
	 */
	public void function_delete(View v) {
		List<CartResponseShop> temp = new ArrayList<CartResponseShop>();
		for (CartResponseShop shop : shopList) {
			if (shop.IsEditShowSelected) {
				temp.add(shop);
				cartMap.remove(shop.ShopID);
			}
		}
		shopList.removeAll(temp);
		List<Cart> temp2 = new ArrayList<Cart>();
		for(List<Cart> cartlist : cartMap.values()){
			temp2.clear();
			for(Cart cart: cartlist){
				if(cart.IsEditShowSelected){
					temp2.add(cart);
				}
			}
			cartlist.removeAll(temp2);
		}
		notifyDataSetChanged();
	}

	/**
	 * 弹出编辑配送日期Dialog
	 * @param cart
	 */
	public void onEditDispatchingDate(final Cart cart) {
		long time = Utils.serverDate2Time(cart.DefaultDeliveryDate);
		String mode = cart.DeliveryDateMode;
		CustomDatePickerDialog2 datePickerDialog = new CustomDatePickerDialog2(
				rootView.getContext(), time,mode, new CustomDatePickerDialog2.ICustomerDatePicker() {
					@Override
					public void sure(Calendar c) {
						cart.DeliveryDate = Utils.time2ServerDate(c
								.getTimeInMillis());
						notifyDataSetChanged();
					}

					@Override
					public void cancel() {
					}
				});
		datePickerDialog.show();
	}
	
	/**
	 * 计算合计
	 */
	@SuppressWarnings("deprecation")
    public void updateAllMoney() // 更新合计价格
    {
        allMoney = 0;
        for(List<Cart> list : cartMap.values()){
        	for(Cart cart : list){
        		if (cart.IsShowSelected) 
                {
                    allMoney += cart.OriginalAmount;
                }
        	}
        }
        cart_all_fee.setText(new SpannableUtils().words("合计:", "￥"+String.format("%.2f", allMoney), "(不含运费)").colors("#7c7c7c","#fd6c03","#7c7c7c").wordsSize(12, 14, 12).styles(0, 1, 0).getSString());
        Button button = (Button) rootView.findViewById(R.id.cart_settle_accounts);
        if(allMoney > 0){
        	button.setClickable(true);
    		button.setBackgroundResource(R.drawable.selector_btn_fd6c03_gray);
        }else{
        	button.setClickable(false);
        	button.setBackgroundResource(R.color.gray);
        }
    }
	
	/**
	 * 获取购物车列表
	 * @return
	 */
	public List<Cart> getCurrentCarts(){
		List<Cart> cartList = new ArrayList<Cart>();
		for(CartResponseShop cartShop: shopList){
			for(Cart cart : cartMap.get(cartShop.ShopID)){
				cartList.add(cart);
			}
		}
		return cartList;
	}
	
	/**
	 * 获取当前选中的购物车列表
	 * @return
	 */
	public List<Cart> getCurrentSelectedCarts(){
		List<Cart> cartList = new ArrayList<Cart>();
		for(CartResponseShop cartShop: shopList){
			for(Cart cart : cartMap.get(cartShop.ShopID)){
				if(cart.IsShowSelected)
					cartList.add(cart);
			}
		}
		return cartList;
	}
	
	/**
	 * 更新数据源
	 * @param cartlist
	 */
	public void notifyDataSetChanged2(List<Cart> cartlist){
		parseData(cartlist);
		notifyDataSetChanged();
	}

}
