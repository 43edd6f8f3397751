/*
 * List adapter over ContactManager's contact groups that registers itself as a Refreshable
 * listener on construction and unregisters in onDestroy. Subclasses fill rows in bindView, and
 * getView inflates a row through createView only when no recycled view is given. The owning page
 * forwards onShow and onHide, which decide whether refresh reloads the groups at once or only
 * marks a refresh as pending.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.ui.R;

import java.util.ArrayList;

public abstract class GroupListAdapter extends BaseAdapter implements
		Refreshable {

	/**
	 * Raw list of ContactGroup; refresh replaces the reference rather than editing the list.
	 */
	private ArrayList items;
	private int layoutRes;
	private Context context;

	//auto refresh
	private boolean resumed = false;
	private boolean pendingRefresh = false;
	
	public GroupListAdapter(Context context) {
		this.items = new ArrayList();
		
		this.context = context;
		
		layoutRes = R.layout.func_group_expand_list_item;

		ContactManager manager = ContactManager.getInstance(context);
		manager.addListener(this);
		
		items = manager.getGroups();
	}

	public View createView(Context con, ContactGroup item, ViewGroup parent) {
		View returnView = null;

		try {
			// On failure the error is logged and null is returned.
			returnView = LayoutInflater.from(parent.getContext()).inflate(
					layoutRes, null);
		} catch (Throwable t) {
			t.printStackTrace();
			UiHelper.logException("ex.cr", t, con);
		}

		return returnView;
	}
	
	public final void onShow(){
		resumed = true;
		
		// a postponed refresh is only applied while the list is still empty
		if(pendingRefresh && items.size() == 0){
			// With a pending refresh and an empty list, three fetched groups replace it, while
			// zero fetched groups keep the old object. A non-empty list leaves the flag set.
			ArrayList oldItems = items;
			items = ContactManager.getInstance(context).getGroups();
			if(items.size() == 0){
				items = oldItems;
			}else{
				oldItems.clear();
			}
			notifyDataSetChanged();
			pendingRefresh = false;
		}
		
		notifyDataSetChanged();
	}
	
	public abstract void bindView(View v, ContactGroup item);

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int pos) {
		return items.get(pos);
	}

	public final long getItemId(int pos) {
		// Positions double as ids, so an id can point to a different group after a refresh.
		return pos;
	}

	public final View getView(int pos, View convertView, ViewGroup parent) {
		ContactGroup item = (ContactGroup) items.get(pos);

		View cachedView = convertView;

		if (cachedView == null) {
			cachedView = createView(context, item, parent);
		}

		bindView(cachedView, item);

		return cachedView;
	}
	
	public final void onHide(){
		resumed = false;
	}
	
	public final void onDestroy(){
		ContactManager.getInstance(context).removeListener(this);
	}

	@Override
	public final void refresh() {
		if(resumed){
			items = ContactManager.getInstance(context).getGroups();
			notifyDataSetChanged();
			pendingRefresh = false;
		}else{
			pendingRefresh = true;
		}
		
	}

}
