/*
 * Builds a grid of a shop's product categories from one flat category list. The constructor splits
 * the input into top-level categories (ParentID 0) and a map from each top-level ID, as a string,
 * to its children. It then reorders them: a synthetic "全部商品" entry comes first, childless
 * categories next, and categories with children last. getView picks one of two row layouts by the
 * hasChild flag that the sort sets, and rows with children embed a nested grid of those children.
 * Tapping a childless row or a "more" link opens the product list for the shop and category,
 * reading ShopID from the context.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritec.activity.CommonProductListActivity;
import com.ralritec.activity.ShopCategoryActivity;
import com.ralritec.entity.ProductCategory;
import com.ralritec.util.Utils;
import com.ralritec.view.ClassifyGridView;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商店分类-- grid结构
 */
public class ShopCategoryAdapter extends BaseAdapter {

	/**
	 * Top-level categories in display order; sort() replaces this list with a new one rather than
	 * reordering it in place.
	 */
	private List<ProductCategory> parentCategory = new ArrayList<ProductCategory>();
	/**
	 * Keys are ProductCategoryID turned into a string, e.g. ID 12 is keyed "12"; every top-level
	 * category gets an entry, which may stay empty.
	 */
	private Map<String, List<ProductCategory>> childCategoryMap =new HashMap<String, List<ProductCategory>>();
	private Context context;
	private LayoutInflater mInflater;
	
	public ShopCategoryAdapter(Context context,List<ProductCategory> categoryList) {
		this.context = context;
		mInflater=LayoutInflater.from(context);
		// parseData must run first, because sort reads the child list sizes from the map and sets
		// the hasChild flags that getView routes on.
		parseData(categoryList);
		sort();
	}

	@Override
	public int getCount() {
		return parentCategory.size();
	}

	@Override
	public Object getItem(int position) {
		return parentCategory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductCategory category = parentCategory.get(position);
		// hasChild is only ever set true by sort(), so the synthetic first entry and childless
		// categories take the simple layout.
		if(category.hasChild){
			return getViewHasChild(position, convertView, parent);
		}else{
			return getViewNoChild(position, convertView, parent);
		}
	}
	/**   
	 * 没有子目录
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return  
	 */
	public View getViewNoChild(int position, View convertView, ViewGroup parent) {
		ViewHolderForNoChild viewHolderForNoChild;
		// Both layouts can come back as convertView, so the tag type decides whether the recycled
		// view matches this layout; otherwise a fresh one is inflated.
		if(convertView!=null && convertView.getTag() instanceof ViewHolderForNoChild){
			viewHolderForNoChild = (ViewHolderForNoChild) convertView.getTag();
		}else{
			viewHolderForNoChild = new ViewHolderForNoChild();
			convertView=mInflater.inflate(R.layout.view_shop_category1, null);
			viewHolderForNoChild.shop_category_name=(TextView) convertView.findViewById(R.id.shop_category_name);
			convertView.setTag(viewHolderForNoChild);
		}
		final ProductCategory item=parentCategory.get(position);
		viewHolderForNoChild.shop_category_name.setText(item.Name);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommonProductListActivity.class);
				// The cast requires the adapter's context to be a ShopCategoryActivity; any other
				// Context throws ClassCastException when the row is tapped.
				intent.putExtra("ShopID", ((ShopCategoryActivity)context).ShopID);
				// For the synthetic first entry this sends CategoryID 0.
				intent.putExtra("CategoryID", item.ProductCategoryID);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**   
	 * 有子目录
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return  
	 */
	public View getViewHasChild(int position, View convertView, ViewGroup parent) {
		ViewHolderForhasChild viewHolderForhasChild;
		if(convertView!=null && convertView.getTag() instanceof ViewHolderForhasChild){
			viewHolderForhasChild = (ViewHolderForhasChild) convertView.getTag();
		}else{
			viewHolderForhasChild = new ViewHolderForhasChild();
			convertView=mInflater.inflate(R.layout.view_shop_category2, null);
			// Bottom padding of 10dp, converted to pixels for the current screen density.
			convertView.setPadding(0, 0, 0, Utils.dip2px(context, 10));
			viewHolderForhasChild.shop_category_name = (TextView) convertView.findViewById(R.id.shop_category_name);
			viewHolderForhasChild.shop_category_more=(TextView) convertView.findViewById(R.id.shop_category_more);
			viewHolderForhasChild.shop_category2_grid=(ClassifyGridView) convertView.findViewById(R.id.shop_category2_grid);
			convertView.setTag(viewHolderForhasChild);
		}
		final ProductCategory item=parentCategory.get(position);
		viewHolderForhasChild.shop_category_name.setText(item.Name);
		
		// A new child adapter is built on every bind, looked up with the same string key form that
		// parseData used.
		ShopCategoryTagGridViewAdapter mHomeTitleGridViewAdapter = new ShopCategoryTagGridViewAdapter(context,childCategoryMap.get(item.ProductCategoryID+""));
		viewHolderForhasChild.shop_category2_grid.setAdapter(mHomeTitleGridViewAdapter);
		
		//查看更多
		viewHolderForhasChild.shop_category_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommonProductListActivity.class);
				intent.putExtra("ShopID", ((ShopCategoryActivity)context).ShopID);
				intent.putExtra("CategoryID", item.ProductCategoryID);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	

	/**   
	 * 数据解析
	 * @param categoryList
	 */
	private void parseData(List<ProductCategory> categoryList) {
		// Single pass in input order: a child is only kept if its parent appeared earlier,
		// otherwise get returns null, add throws, and the empty catch drops that child.
		for(ProductCategory category: categoryList){
			if(category.ParentID==0){ //一级分类
				parentCategory.add(category);
				// The empty list marks this ID as a known parent; a repeated top-level ID replaces
				// the children collected for it so far.
				childCategoryMap.put(category.ProductCategoryID+"", new ArrayList<ProductCategory>());
			}else{//二级分类
				try {
					childCategoryMap.get(category.ParentID+"").add(category);
				} catch (Exception e) {
				}
			}
		}
		
		
	}
	/**   
	 * 排序 --没子目录的 优先放在 前面，全部商品（ProductCategoryID=0）放在第一个
	 */
	private void sort() {
		// Example: parents A (no children), B (two children), C (no children) come out as [全部商品,
		// A, C, B], keeping the input order within each group.
		List<ProductCategory> list2=new ArrayList<ProductCategory>();
		ProductCategory productCategory=new ProductCategory();
		productCategory.Name="全部商品";
		productCategory.ProductCategoryID=0;
		list2.add(productCategory);
		List<ProductCategory> temp=new ArrayList<ProductCategory>();
		for(ProductCategory cate:parentCategory){
			// Every parent got a map entry in parseData, so this lookup does not return null.
			if(childCategoryMap.get(""+cate.ProductCategoryID).size()==0){
				list2.add(cate);
			}else{
				cate.hasChild=true;
				temp.add(cate);
			}
		}
		list2.addAll(temp);
		parentCategory=list2;
	}
	
	public class ViewHolderForhasChild{
		TextView shop_category_name;
		TextView shop_category_more;
		ClassifyGridView shop_category2_grid;
	}
	public class ViewHolderForNoChild{
		TextView shop_category_name;
	}
}
