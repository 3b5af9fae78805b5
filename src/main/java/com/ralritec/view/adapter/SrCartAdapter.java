/*
 * Shows cart entries (NearbyProduct) with name, unit price, unit size and an
 * SrProductNumEditorView count editor. Each count change writes Num into the shared list, saves
 * the whole list wrapped in a CacheCart under "cache_sr_cart", then calls IDataChange.onDataChange
 * so the owner can refresh totals. Decreasing from a count of 1 opens a SelectBoxDialog instead.
 * Confirming it removes the product, saves the cache, rebinds the list and notifies the owner.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralritec.entity.sr.CacheCart;
import com.ralritec.entity.sr.NearbyProduct;
import com.ralritec.util.ACache;
import com.ralritec.view.SelectBoxDialog;
import com.ralritec.view.SrProductNumEditorView;
import com.cailongwang.R;

import java.util.List;

public class SrCartAdapter extends BaseAdapter {

    private Context                 context;
    private LayoutInflater          mInflater;
    /**
     * Held by reference, so removing an item here also removes it from the caller's list.
     */
    private List<NearbyProduct> 	mProductList;
    private ACache mCache;
    private IDataChange  mChangeListener;
    /**
     * Invoked after every count change or removal, always once the cache has been written.
     */
    public interface IDataChange
    {
    	public void onDataChange();
    }
    public SrCartAdapter(Context context, List<NearbyProduct> list,IDataChange changeListener) {

        this.context = context;
        mCache = ACache.get(context);
        mInflater = LayoutInflater.from(context);
        this.mProductList = list;
        this.mChangeListener = changeListener;
    }

    @Override
    public int getCount() {
        return mProductList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NearbyProduct item = mProductList.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_sr_cart_item, null);
            viewHolder.product_name = (TextView) convertView.findViewById(R.id.product_name);
            viewHolder.product_price = (TextView) convertView.findViewById(R.id.product_price);
            viewHolder.product_spec = (TextView) convertView.findViewById(R.id.product_spec);
            viewHolder.num_editor = (SrProductNumEditorView) convertView.findViewById(R.id.num_editor);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.product_name.setText(item.Name);
        // SelectedStandard must be set; a Price of 3 is shown as ￥3.00.
        viewHolder.product_price.setText("￥" + String.format("%.2f", item.SelectedStandard.Price));
        // Only the first UnitNum element is used, so an empty UnitNum throws
        // IndexOutOfBoundsException; for example UnitNum [500] with UnitName "g" shows "/500g".
        viewHolder.product_spec.setText("/" + item.SelectedStandard.UnitNum.get(0) + item.SelectedStandard.UnitName);
        
        // The count is reset on every bind because a recycled editor keeps the previous row's
        // number.
        viewHolder.num_editor.setProductNum(item.Num);
        viewHolder.num_editor.setSubListener(new SrProductNumEditorView.OnSubListener() {
            @Override
            public boolean onDataChange(int num) {
				// The new count is stored before caching, so the saved cart matches what is shown.
				item.Num = num;
				//同步数据到缓存
				CacheCart cache = new CacheCart();
				// The whole list is cached rather than this single item, so the cache mirrors the
				// cart's content and order.
				cache.list = mProductList;
				mCache.put("cache_sr_cart", cache);
				mChangeListener.onDataChange();
				return false;
            }

			@Override
            public boolean onSub(int num) {
				// At a count of 1 this path stores nothing and only asks; the item changes only if
				// the dialog is confirmed.
				if (num == 1) {
					new SelectBoxDialog(context, new SelectBoxDialog.ISelectBox() {
						
						@Override
						public void sure() {
							// 删除
							mProductList.remove(item);
							//同步数据到缓存
							CacheCart cache = new CacheCart();
							cache.list = mProductList;
							mCache.put("cache_sr_cart", cache);
							// Only removal rebinds the rows, because the number of rows changes;
							// count changes leave the rows as they are.
							notifyDataSetChanged();
							mChangeListener.onDataChange();
						}
						
						@Override
						public void cancel() {
						}
					}).show("提示", "是否需要删除该商品？");
					return true;
				}else{
					// Other decrements store the count and sync the cache and owner, the same as
					// onDataChange.
					item.Num = num;
					//同步数据到缓存
					CacheCart cache = new CacheCart();
					cache.list = mProductList;
					mCache.put("cache_sr_cart", cache);
					mChangeListener.onDataChange();
					return false;
				}
            }
        });


        return convertView;
    }

    class ViewHolder {

        TextView        product_name;
        TextView        product_price;
        TextView        product_spec;
        SrProductNumEditorView num_editor;
    }
}
