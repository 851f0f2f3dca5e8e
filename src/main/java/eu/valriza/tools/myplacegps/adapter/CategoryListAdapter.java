package eu.valriza.tools.myplacegps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.valriza.tools.myplacegps.R;
import eu.valriza.tools.myplacegps.database.Category;
import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.TimeUtils;

import java.util.ArrayList;

/***********************************************
 * Wrapper for a List with category                */
public class CategoryListAdapter extends BaseAdapter {

	/**
	 * Adapter showing Category rows with a number, name and date. The list is held by reference,
	 * not copied, so changes to it appear after notifyDataSetChanged.
	 */
	private Context context;
	private int layoutResId;
	private ArrayList<Category> items = null;
	private LayoutInflater inflater;
	public boolean selectionEnabled = false;
	
	/**
	 * Default constructor
	 * @param context
	 * @param layoutResourceId
	 * @param items
	 */
	public CategoryListAdapter(Context context, int layoutResourceId, ArrayList<Category> items) {
		
		super();
		
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResourceId;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    private class CategoryViewHolder {
    	
    	private TextView lpView = null;
    	private TextView nameView = null;
    	private TextView dateView = null;
    	
    	private Category item = null;
    	
    	private CategoryViewHolder(TextView lpView, TextView nameView, TextView dateView, Category item) {
    		this.lpView = lpView;
    		this.nameView = nameView;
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
			TextView dateView = null;
	
			// A recycled row carries its CategoryViewHolder as tag; without a recycled row the holder
			// is null and a fresh row is inflated.
			CategoryViewHolder holder = (convertView != null) ? (CategoryViewHolder) convertView.getTag() : null;
					
			Category item = this.items.get(position);
			// Compares by name only. holder.item is the item the row was first built for and is
			// never updated when the row is reused.
			boolean equalItems = (holder != null) ? (item.getName().equals(holder.item.getName()) ) : false;
			
			// a new row is inflated when there is no holder or the holder was made for an item of the same name
			if (holder == null || equalItems) {

				// Inflated without a parent, so the layout params of the XML root are not applied.
				convertView = inflater.inflate(this.layoutResId, null);

	            // displayed values 
	            lpView = (TextView) convertView.findViewById(R.id.icl_tv_Lp);
	            nameView = (TextView) convertView.findViewById(R.id.icl_tv_Name);
	            dateView = (TextView) convertView.findViewById(R.id.icl_tv_DateTime);

	            // view holder for less find view
           		convertView.setTag(new CategoryViewHolder(lpView, nameView, dateView, item));
			}
			else {
			
	            // displayed values 
				lpView = holder.lpView;
				nameView = holder.nameView;
				dateView = holder.dateView;
			}
			
			if (item != null) {
				try {
					
					// Lp value, shows position (number on list)
					lpView.setText(AppUtils.longToString(item.getPosition()));
					
					// store index 
					lpView.setTag(position);
					
					// displayed name
					nameView.setText(item.getName());
					// store index 
					nameView.setTag(position);
					
					// displayed date and time
					String dateData = TimeUtils.formatDate(item.getDate(), "yyyy-MM-dd HH:mm:ss"); 
					// Rows show local date and time, e.g. "yyyy-MM-dd HH:mm:ss" gives 19
					// characters.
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
