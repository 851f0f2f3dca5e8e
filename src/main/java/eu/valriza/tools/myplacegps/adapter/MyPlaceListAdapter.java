package eu.valriza.tools.myplacegps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.valriza.tools.myplacegps.R;
import eu.valriza.tools.myplacegps.database.MyPlace;
import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.TimeUtils;

import java.util.ArrayList;

/***********************************************
 * Wrapper for a List with category                */
public class MyPlaceListAdapter extends BaseAdapter {

	/**
	 * Adapter showing MyPlace rows with sort order, name, info and date. The list is held by
	 * reference, so edits to it appear after notifyDataSetChanged.
	 */
	private Context context;
	private int layoutResId;
	private ArrayList<MyPlace> items = null;
	private LayoutInflater inflater;
	public boolean selectionEnabled = false;
	
	/**
	 * Default constructor
	 * @param context
	 * @param layoutResourceId
	 * @param items
	 */
	public MyPlaceListAdapter(Context context, int layoutResourceId, ArrayList<MyPlace> items) {
		
		super();
		
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    private class PlaceViewHolder {
    	
    	private TextView lpView = null;
    	private TextView nameView = null;
    	private TextView categoryView = null;
    	private TextView dateView = null;
    	
    	private MyPlace item = null;
    	
    	private PlaceViewHolder(TextView lpView, TextView nameView, TextView categoryView, TextView dateView, MyPlace item) {
    		this.lpView = lpView;
    		this.nameView = nameView;
    		this.categoryView = categoryView;
    		this.dateView = dateView;
    		this.item = item;
    	}
  	}
	
	@Override
	public int getCount() {
		// Items must not be null.
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try {
					
			TextView lpView = null;
			TextView nameView = null;
			TextView categoryView = null;
			TextView dateView = null;
	
			// The tag of a recycled row is expected to be a PlaceViewHolder; otherwise the cast
			// throws and the outer catch returns the row unchanged.
			PlaceViewHolder holder = (convertView != null) ? (PlaceViewHolder) convertView.getTag() : null;
					
			MyPlace item = this.items.get(position);
			// Names are compared with equals on the new item, so a null name throws and the row is
			// left as it was.
			boolean equalItems = (holder != null) ? (item.getName().equals(holder.item.getName()) ) : false;
			
			// a new row is inflated when there is no holder or the holder was made for an item of the same name
			if (holder == null || equalItems) {

				// Inflated without a parent, so the layout params of the XML root are not applied.
				convertView = inflater.inflate(this.layoutResId, null);

	            // displayed values 
	            lpView = (TextView) convertView.findViewById(R.id.icmp_tv_Lp);
	            nameView = (TextView) convertView.findViewById(R.id.icmp_tv_Name);
	            categoryView = (TextView) convertView.findViewById(R.id.icmp_tv_Category);
	            dateView = (TextView) convertView.findViewById(R.id.icmp_tv_DateTime);

	            // view holder for less find view
           		convertView.setTag(new PlaceViewHolder(lpView, nameView, categoryView, dateView, item));
			}
			else {
			
	            // displayed values 
				lpView = holder.lpView;
				nameView = holder.nameView;
				categoryView = holder.categoryView;
				dateView = holder.dateView;
			}
			
			if (item != null) {
				try {
					
					// Lp value, shows position (number on list)
					lpView.setText(AppUtils.longToString(item.getSortOrder()));
					// store index 
					lpView.setTag(position);
					
					// displayed name
					nameView.setText(item.getName());
					// store index 
					nameView.setTag(position);
					
					// displayed info
					categoryView.setText(item.getInfo());
					// store index 
					categoryView.setTag(position);

					// displayed date and time
					String dateData = TimeUtils.formatDate(item.getDate(), "yyyy-MM-dd HH:mm:ss"); 
					// Rows show local date and time in the fixed pattern, 19 characters wide.
					dateView.setText(dateData);
					// store index 
					dateView.setTag(position);
					
				} catch (Exception ex) {
				}
			}
			
		} catch (Exception ex) {
		}
		
		return convertView;		
	}
	
}
