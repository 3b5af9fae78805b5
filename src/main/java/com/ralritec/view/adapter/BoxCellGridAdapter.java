/*
 * Shows a fixed set of eight numbered box cells, two per row. paser first fills eight default
 * entries, then puts each sale item with a positive quantity and a CellNo from 1 to 8 into its
 * slot. getView binds slot position*2 on the left and position*2+1 on the right. Each button
 * carries its item as a tag and shares one click listener, and entries with a null CellNo get a
 * disabled grey button.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralritec.entity.BoxSaleList;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class BoxCellGridAdapter extends BaseAdapter{
	private AQuery aq;
	private List<BoxSaleList> list=new ArrayList<BoxSaleList>();
	private LayoutInflater mInflater;
	private Context context;
	private View.OnClickListener mListener;
	private Bitmap defaultBtp;
	private int w;
	public BoxCellGridAdapter(Context context,List<BoxSaleList> list,View.OnClickListener mListener) {
		super();
		this.mListener=mListener;
		this.aq=new AQuery(context);
		this.context=context;
		this.mInflater=LayoutInflater.from(context);
		paser(list);
		defaultBtp=BitmapFactory.decodeResource(context.getResources(), R.drawable.default_130x130);
		// Image side in px: the screen width in dp, minus 30, halved, then back to px; a 360dp
		// screen gives (360-30)/2 = 165dp.
		w=Utils.px2dip(context, Utils.getScreenWidth(context));
		w=(w-30)/2;
		w=Utils.dip2px(context, w);
	}
	@Override
	public int getCount() {
		// After the constructor's one paser call the list holds eight entries, so there are four
		// rows.
		return list.size()/2;
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
        if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.view_boxcell_item, null);
                viewHolder.number1=(TextView)convertView.findViewById(R.id.number1);
                viewHolder.img1=(ImageView)convertView.findViewById(R.id.img1);
                // Both images in a row share these square w×w layout params.
                LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(w, w);
                viewHolder.img1.setLayoutParams(p);
                viewHolder.name1=(TextView)convertView.findViewById(R.id.name1);
                viewHolder.openCell1=(Button)convertView.findViewById(R.id.openCell1);
                viewHolder.number2=(TextView)convertView.findViewById(R.id.number2);
                viewHolder.img2=(ImageView)convertView.findViewById(R.id.img2);
                viewHolder.img2.setLayoutParams(p);
                viewHolder.name2=(TextView)convertView.findViewById(R.id.name2);
                viewHolder.openCell2=(Button)convertView.findViewById(R.id.openCell2);
                convertView.setTag(viewHolder);
        } else {
        	viewHolder=(ViewHolder)convertView.getTag();
        }
        int index=position*2;
        BoxSaleList item=list.get(index);
        // Cell labels are 1-based and zero-padded: row 0 shows "01" and "02", row 3 shows "07" and
        // "08".
        viewHolder.number1.setText("0"+(index+1)+"号菜箱");
        viewHolder.name1.setText(item.ProductName);
        // The image tag holds the last loaded thumbnail, so a recycled row with the same URL skips
        // reloading; a null thumbnail always reloads. Loading targets 60% of w.
        if(item.Thumbnail==null||!item.Thumbnail.equals(viewHolder.img1.getTag())){
        	aq.id(viewHolder.img1).image(item.Thumbnail+"", false, true, (int)(w*0.6), R.drawable.default_130x130,defaultBtp,-1);
            viewHolder.img1.setTag(item.Thumbnail);
        }
        setClick(item,viewHolder.openCell1);
        index=position*2+1;
        item=list.get(index);
        viewHolder.number2.setText("0"+(index+1)+"号菜箱");
        viewHolder.name2.setText(item.ProductName);
        if(item.Thumbnail==null||!item.Thumbnail.equals(viewHolder.img2.getTag())){
        	// For the right image the target width comes from a local w based on (screen dp -
        	// 15)/2, for example 172dp on a 360dp screen; the layout size still uses the field w.
        	int w=Utils.px2dip(context, Utils.getScreenWidth(context));
        	w=(w-15)/2;
        	w=Utils.dip2px(context, w);
        	aq.id(viewHolder.img2).image(item.Thumbnail+"", false, true, (int)(w*0.6), R.drawable.default_130x130,defaultBtp,-1);
            viewHolder.img2.setTag(item.Thumbnail);
        }
        setClick(item,viewHolder.openCell2);
		return convertView;
	}
	
	class ViewHolder{
		TextView number1;
		ImageView img1;
		TextView name1;
		Button openCell1;
		TextView number2;
		ImageView img2;
		TextView name2;
		Button openCell2; 
	}
	//不存在的菜箱号，对应的SaleList为空
	public void paser(List<BoxSaleList> listIn){
		// Slots 0..7 start as default entries, so every cell exists even with no sales.
		for(int i=0;i<8;i++){
			list.add(BoxSaleList.getDefaultBean(i));
		}
		for(BoxSaleList item:listIn){
			if(item.quantity>0){
				try{
					// CellNo "3" goes to index 2; a non-numeric value throws and is skipped, an
					// out-of-range one is ignored, and a later item for the same cell replaces an
					// earlier one.
					int CellNo=Integer.parseInt(item.CellNo)-1;
					if(CellNo>=0&&CellNo<8){
						list.remove(CellNo);
						list.add(CellNo, item);
					}
				}catch(Exception e){}
			}
		}
	}
	/**
	 * The item is stored as the button's tag so the shared listener can tell which cell was
	 * pressed; a null CellNo gives a grey button that cannot be clicked.
	 */
	private void setClick(BoxSaleList item,Button openCell){
		openCell.setTag(item);
		openCell.setOnClickListener(mListener);
		if(item.CellNo==null){
			openCell.setClickable(false);
			openCell.setBackgroundResource(R.drawable.round_shape_gray_5);
		}else{
			openCell.setClickable(true);
			openCell.setBackgroundResource(R.drawable.selector_round_btn_fen_gray);
		}
	}
}
