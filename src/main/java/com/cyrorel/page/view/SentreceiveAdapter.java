/*
 * Binds a list of contacts to recommendation rows. Each row shows a name, a recommended or
 * not-recommended state, and either a phone number with a checkbox or a recommended value without
 * one. The showCheckbox mode, given at construction and changeable by setter, decides which form
 * every row takes. Checkbox changes are written to both the adapter's list and
 * RecommendFirendsData.myPhoneReceive at the same position, so the two lists must stay
 * index-aligned. Sections are keyed by the first character of each item's sort letters.
 */
package com.cyrorel.page.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cyrorel.data.RecommendFirendsData;
import com.cyrorel.session.data.ReceiveData;
import com.cyrorel.util.ResUtil;

import java.util.List;
import java.util.Locale;

public class SentreceiveAdapter extends BaseAdapter implements SectionIndexer {

	private List<ReceiveData> data;
	private int showCheckbox ;

	public SentreceiveAdapter(List<ReceiveData> data, int showCheckbox) {
		this.data = data;
		this.showCheckbox = showCheckbox;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					ResUtil.getLayoutId("cyrorel_recommend_friends_send_item"),
					null, false);
		}

		final CheckBox cyrorel_checkbox = (CheckBox) convertView
				.findViewById(ResUtil
						.getViewId("cyrorel_recommend_friends_checkbox"));
		final TextView cyrorel_sentmsg_name = (TextView) convertView
				.findViewById(ResUtil
						.getViewId("cyrorel_recommend_friends_name"));
		final TextView cyrorel_sentmsg_phone = (TextView) convertView
				.findViewById(ResUtil
						.getViewId("cyrorel_recommend_friends_phone"));
		final TextView cyrorel_sentmsg_state = (TextView) convertView
				.findViewById(ResUtil
						.getViewId("cyrorel_recommend_friends_state"));

		cyrorel_sentmsg_name.setText(data.get(position).getName());
		System.out.println("data.get(position).getIsSent()---"
				+ data.get(position).getIsSent());

		// getIsSent may be null, which shows as not recommended.
		if (data.get(position).getIsSent() != null
				&& data.get(position).getIsSent()) {
			cyrorel_sentmsg_state.setText("已推荐");
		} else {
			cyrorel_sentmsg_state.setText("未推荐");
		}

		// The listener is attached before setChecked below. A recycled row's checkbox therefore
		// fires this position's listener with this item's own value, rather than the previous
		// position's listener.
		cyrorel_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				data.get(position).setIsCheck(isChecked);
				RecommendFirendsData.myPhoneReceive.get(position).setIsCheck(
						isChecked);

			}
		});

		// Nonzero shows the checkbox and the phone. Zero hides the checkbox and sets the state to
		// recommended whatever isSent holds.
		if (showCheckbox != 0) {
			cyrorel_checkbox.setVisibility(View.VISIBLE);
			if (data.get(position).isCheck) {
				cyrorel_checkbox.setChecked(true);
			} else {
				cyrorel_checkbox.setChecked(false);
			}
			cyrorel_sentmsg_phone.setText(data.get(position).getPhone());
		} else {
			cyrorel_checkbox.setVisibility(View.GONE);
			cyrorel_sentmsg_phone.setText(data.get(position)
					.getS_RECOMMENDED());
			cyrorel_sentmsg_state.setText("已推荐");
		}

		getSectionForPosition(position);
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
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Scans in order for the first item whose upper-cased first sort letter equals the section as
	 * a character code. For example, sort letters "bob" give 'B', which is 66, so section 66
	 * returns that index. Returns -1 when nothing matches. Every item needs non-empty sort
	 * letters.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the raw first character as its code, without upper-casing it.
		return data.get(position).getSortLetters().charAt(0);

	}

}
