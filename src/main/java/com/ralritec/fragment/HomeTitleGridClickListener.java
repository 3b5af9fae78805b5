/*
 * Opens a screen for a tapped item in the home title grid. The item's name is compared with fixed
 * titles, and the first match picks the activity to open. Product-list titles also pass a
 * CategoryID extra. A title that matches none of them starts nothing.
 */
package com.ralritec.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralritec.activity.CommonProductListActivity;
import com.ralritec.activity.GroupBuyingProductActivity;
import com.ralritec.activity.PointProductListActivity;
import com.ralritec.activity.SmartHouseActivity;
import com.ralritec.activity.SurroundingShopActivity;
import com.ralritec.view.adapter.HomeTitleGridItem;

import java.util.List;

public class HomeTitleGridClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Looked up by the grid position, so it has to hold the items in the same order the grid shows
	 * them.
	 */
	private List<HomeTitleGridItem> titleList = null;

	public HomeTitleGridClickListener(List<HomeTitleGridItem> list) {
		this.titleList = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
		// The name is compared with equals on the returned value, so an item whose name is null
		// would throw here.
		String title = titleList.get(position).getName();
		// Activities start from the tapped view's context, so this class needs no reference to a
		// fragment or activity.
		Context context = view.getContext();

		if (title.equals("水果蔬菜")) {
			Intent intent = new Intent(context, CommonProductListActivity.class);
			intent.putExtra("CategoryID", 2);
			context.startActivity(intent);
		} else if (title.equals("肉禽蛋类")) {
			Intent intent = new Intent(context, CommonProductListActivity.class);
			intent.putExtra("CategoryID", 1);
			context.startActivity(intent);
		} else if (title.equals("海鲜水产")) {
			Intent intent = new Intent(context, CommonProductListActivity.class);
			intent.putExtra("CategoryID", 3);
			context.startActivity(intent);
		} else if (title.equals("香香嘴儿")) {
			Intent intent = new Intent(context, CommonProductListActivity.class);
			intent.putExtra("CategoryID", 4);
			context.startActivity(intent);
		} else if (title.equals("金币商城")) {
			// This branch and the next three start their screens with no extras.
			Intent intent = new Intent(context, PointProductListActivity.class);
			context.startActivity(intent);
		} else if (title.equals("限时抢购")) {
			Intent intent = new Intent(context, GroupBuyingProductActivity.class);
			context.startActivity(intent);
		} else if (title.equals("e菜店")) {
			Intent intent = new Intent(context, SmartHouseActivity.class);
			context.startActivity(intent);
		}else if (title.equals("商家联盟")) {
			Intent intent = new Intent(context, SurroundingShopActivity.class);
			context.startActivity(intent);
		} else if(title.equals("母婴天地")){
			// This title and the next two send the same CategoryID, 1, as the earlier meat title.
			Intent intent = new Intent(context, CommonProductListActivity.class);
			intent.putExtra("CategoryID", 1);
			context.startActivity(intent);
		} else if(title.equals("九分熟水果")){
			Intent intent = new Intent(context, CommonProductListActivity.class);
			intent.putExtra("CategoryID", 1);
			context.startActivity(intent);
		}else if(title.equals("健康食材")){
			Intent intent = new Intent(context, CommonProductListActivity.class);
			intent.putExtra("CategoryID", 1);
			context.startActivity(intent);
		}else if(title.equals("净菜")){
			Intent intent = new Intent(context, CommonProductListActivity.class);
			// The only branch that sends CategoryID 33.
			intent.putExtra("CategoryID", 33);
			context.startActivity(intent);
		}else if(title.equals("综合类")){
			Intent intent = new Intent(context, CommonProductListActivity.class);
			intent.putExtra("CategoryID", 5);
			context.startActivity(intent);
		}
	}

}
