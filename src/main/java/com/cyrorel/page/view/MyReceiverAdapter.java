/*
 * Adapts a list of ReceiveData to rows showing a name, the recommended value and a fixed state
 * label. The adapter keeps the given list reference rather than a copy. Rows are recycled through
 * convertView.
 */
package com.cyrorel.page.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrorel.session.data.ReceiveData;
import com.cyrorel.util.ResUtil;

import java.util.List;

public class MyReceiverAdapter extends BaseAdapter{
	private List<ReceiveData> aData;
	private int showCheckbox;
	
	public MyReceiverAdapter(List<ReceiveData> aData, int showCheckbox){
		this.aData = aData;
		this.showCheckbox = showCheckbox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; a reused row keeps its
			// views and just gets new texts below.
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(ResUtil.getLayoutId("cyrorel_recommend_friends_send_item"), null, false);
		}
		TextView cyrorel_sentmsg_name = (TextView)convertView.findViewById(ResUtil.getViewId("cyrorel_recommend_friends_name"));
		TextView cyrorel_sentmsg_phone = (TextView)convertView.findViewById(ResUtil.getViewId("cyrorel_recommend_friends_phone"));
		TextView cyrorel_sentmsg_state = (TextView)convertView.findViewById(ResUtil.getViewId("cyrorel_recommend_friends_state"));
		
		cyrorel_sentmsg_name.setText(aData.get(position).getName());
		cyrorel_sentmsg_phone.setText(aData.get(position).getS_RECOMMENDED());
		// Every row shows the same state text, whatever its data.
		cyrorel_sentmsg_state.setText("已推荐");
		return convertView;
	}
	
	public int getShowCheckbox() {
		return showCheckbox;
	}

	public void setShowCheckbox(int showCheckbox) {
		this.showCheckbox = showCheckbox;
	}

	@Override
	public int getCount() {
		return aData.size();
	}

	@Override
	public Object getItem(int position) {
		return aData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

}
