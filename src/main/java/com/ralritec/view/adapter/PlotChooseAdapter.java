/*
 * Backs a sectioned list of ChinaRegion entries that has a pinned section header. The caller
 * passes a flat list, used only for the row count, plus a map from section title to that section's
 * regions, the ordered titles, and the flat start position of each section. These inputs must
 * agree: a row is found by taking its section from the start positions, then indexing that
 * section's map list at the offset from the section start. getView shows the group title only on a
 * section's first row. onScroll drives the pinned header, which gets its state and title from the
 * same lookups.
 */
package com.ralritec.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralritec.entity.ChinaRegion;
import com.ralritec.view.PinnedHeaderListView;
import com.cailongwang.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PlotChooseAdapter extends BaseAdapter implements SectionIndexer,PinnedHeaderListView.PinnedHeaderAdapter ,AbsListView.OnScrollListener{ 

    private LayoutInflater mInflater;
    private List<ChinaRegion> mCarBrands;
    private List<String> mSections;
    /**
     * The flat start position of each section, in the same order as mSections. It must be
     * ascending because getSectionForPosition binary-searches it.
     */
    private List<Integer> mPositions;
    /**
     * Every title in mSections must be a key here, or getItem and getView fail to find the rows.
     */
    private Map<String,List<ChinaRegion>> mMap;
    private String mNowChoice = null;

    
    public PlotChooseAdapter(Context context, List<ChinaRegion> carBrands,Map<String,List<ChinaRegion>> map,List<String> sec, List<Integer> pos){
        mInflater = LayoutInflater.from(context);
        mCarBrands = carBrands;
        mMap = map;
        mSections = sec;
        mPositions = pos;
    }

    public int getCount() {         
        return mCarBrands.size();
    }

    public ChinaRegion getItem(int position) {           
    	// With section starts [0, 3, 7], position 5 falls in section 1, so this returns index 5 -
    	// 3 = 2 of that section's list.
    	int section = getSectionForPosition(position);
        return mMap.get(mSections.get(section)).get(position-getPositionForSection(section));
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final int section = getSectionForPosition(position);
        ViewHolder viewHolder = null;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.list_item_car_model, null);
            viewHolder = ViewHolder.get(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Only a section's first row shows the title bar and line. Both branches set visibility
        // because rows are recycled.
        if(getPositionForSection(section) == position){ 
            viewHolder.group.setVisibility(View.VISIBLE);
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.group.setText(mSections.get(section));
        }else{
            viewHolder.group.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.GONE);
        }
        ChinaRegion item = mMap.get(mSections.get(section)).get(position-getPositionForSection(section));
        viewHolder.name.setText(item.Name);

        return convertView;
    }


    static class ViewHolder {
        TextView group;         
        TextView name;
        View line;

        static ViewHolder get(View view) {
            ViewHolder holder = new ViewHolder();
            holder.group = (TextView)view.findViewById(R.id.group_title);
            holder.name = (TextView)view.findViewById(R.id.column_title);    
            holder.line=view.findViewById(R.id.view_line);
            return holder;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
         // The type check lets this listener be attached to any AbsListView; only a
         // PinnedHeaderListView repositions its header.
         if(view instanceof PinnedHeaderListView)  
         ((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);

    }

    // 0 = header hidden, 1 = header visible, 2 = header pushed up by the next section
    @Override
    public int getPinnedHeaderState(int position) {
        // Out-of-range positions, including any position in an empty list, hide the header.
        if(position<0||position>=getCount()){
            return 0;
        }
        int section = getSectionForPosition(position);
        // For the last section, getPositionForSection(section+1) returns -1, so the header stays
        // fixed. With starts [0, 3, 7], position 6 returns 2 (pushed up), and position 5 returns
        // 1.
        int nextSectionPosition = getPositionForSection(section+1);
        if(nextSectionPosition!=-1 && position==nextSectionPosition-1){
            return 2;
        }
        return 1;
    }



    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(position);
        String title = (String)getSections()[section];
        ((TextView)header.findViewById(R.id.group_title)).setText(title);          
    }

    @Override
    public Object[] getSections() {                          
        return mSections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns -1 for an unknown section, which getPinnedHeaderState reads as "no next
        // section".
        if(section<0 || section>=mPositions.size()){
            return -1;
        }
        return mPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if(position<0 || position>=getCount()){
            return -1;
        }
       // On an exact hit, binarySearch returns the section index. Otherwise it returns -(insertion
       // point) - 1, and -index-2 turns that into insertion point minus one, the section whose
       // start comes before the position. With starts [0, 3, 7], position 5 gives -3, and -(-3)-2
       // = 1.
       int index = Arrays.binarySearch(mPositions.toArray(), position);   
        return index>=0?index:-index-2;
    }

	public String getmNowChoice() {
		return mNowChoice;
	}

	public void setmNowChoice(String mNowChoice) {
		this.mNowChoice = mNowChoice;
	}    
	
}
