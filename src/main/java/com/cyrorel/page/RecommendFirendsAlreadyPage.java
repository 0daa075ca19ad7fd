/*
 * Lists recommended friends from the static RecommendFirendsData.myGameReceice through a
 * MyReceiverAdapter, which getData builds and attaches once during onCreate. The title buttons
 * either step back one page through the page manager or finish the whole hosting activity.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyrorel.data.RecommendFirendsData;
import com.cyrorel.page.view.MyReceiverAdapter;
import com.cyrorel.util.ResUtil;

public class RecommendFirendsAlreadyPage extends AbstractDialogPage implements
		View.OnClickListener {

	private View buttonBack;
	private View buttonClose;
	private ListView listView;
	private MyReceiverAdapter myAdapter;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_recommend_friends_already_activity");
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back")); 
		buttonBack.setOnClickListener(this);
		
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		
		listView = (ListView) findViewById(ResUtil.getViewId("cyrorel_recommend_friends_list_view"));
		getData();
	}
	
	private void getData(){
		// The adapter is built on the current myGameReceice when the page is created.
		myAdapter = new MyReceiverAdapter (RecommendFirendsData.myGameReceice, 0);
		listView.setAdapter(myAdapter);
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		}
		else if (v.equals(buttonClose)) {
			getActivity().finish();
		}
		
	}

}
