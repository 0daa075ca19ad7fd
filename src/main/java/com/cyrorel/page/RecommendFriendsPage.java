/*
 * Lets the user pick invitation recipients from the shared RecommendFirendsData.myPhoneReceive
 * list. Each entry gets a sort letter from the pinyin of its name, the shared list is sorted in
 * place, and a sidebar jumps to the first entry of a touched letter. OK copies the checked entries
 * into selectData and goes back to the send page, whose onResume shows them. If the count exceeds
 * the server quota in RecommendFirendsData.number, the selection is cleared and a toast is shown
 * instead.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cyrorel.data.RecommendFirendsData;
import com.cyrorel.page.view.SentreceiveAdapter;
import com.cyrorel.page.view.SideBar;
import com.cyrorel.util.CharacterParser;
import com.cyrorel.util.PinyinComparator;
import com.cyrorel.util.ResUtil;

import java.util.Collections;
import java.util.Locale;

public class RecommendFriendsPage extends AbstractDialogPage implements View.OnClickListener {

	private View buttonBack;
	private View buttonClose;

	private Button buttonOk;
	private ListView listView;
	private SentreceiveAdapter myAdapter;
	private SideBar sideBar;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_recommend_friends_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		listView = (ListView) findViewById(ResUtil.getViewId("cyrorel_recommend_friends_list_view"));
		sideBar = (SideBar) findViewById(ResUtil.getViewId("cyrorel_recommend_friends_sidebar"));
		buttonOk = (Button) findViewById(ResUtil.getViewId("cyrorel_recommend_friends_button_ok"));
		buttonOk.setOnClickListener(this);
	
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener(){

			@Override
			public void onTouchingLetterChanged(String s) {
				//要闪滚到侧边栏按键所显示的由索引决定的位置上
				int position = myAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					listView.setSelection(position);
				}
			}
			
		});
		// 根据a-z进行排序源数据
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		filledData();
		// Sorting happens in place on the shared list, so the send page's contact list is
		// reordered too.
		Collections.sort(RecommendFirendsData.myPhoneReceive, pinyinComparator);
		
		myAdapter = new SentreceiveAdapter(RecommendFirendsData.myPhoneReceive,1);
		listView.setAdapter(myAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		}else if (v.equals(buttonOk)) {
			// selectData is rebuilt from the checked flags on every OK, replacing any earlier
			// selection.
			RecommendFirendsData.selectData.clear();
			for(int i = 0;i<RecommendFirendsData.myPhoneReceive.size();i++){
				if(RecommendFirendsData.myPhoneReceive.get(i).isCheck){
					RecommendFirendsData.selectData.add(RecommendFirendsData.myPhoneReceive.get(i));
				}
			}
			//超过服务器限制
			if(RecommendFirendsData.selectData.size()>RecommendFirendsData.number)
			{
				int selectCount = RecommendFirendsData.selectData.size();
				RecommendFirendsData.selectData.clear();
				String message;
				
						if(RecommendFirendsData.number == 0){
							message = ResUtil.getString("cyrorel_friend_error_max_limit");
							Toast.makeText(getContext(),message, Toast.LENGTH_SHORT).show();
								return ;
						}
						int maxCount = RecommendFirendsData.number;
					   message = String.format(ResUtil.getString("cyrorel_friend_error_count"), maxCount,selectCount);
						Toast.makeText(getContext(),message, Toast.LENGTH_SHORT).show();
				return;
			}
			getPageManager().backward();
		}else if (v.equals(buttonClose)) {
			getActivity().finish();	
		}
	}
	/**
	 * 为ListView填充数据
	 */
	private void filledData(){
		for (int i = 0; i < RecommendFirendsData.myPhoneReceive.size(); i++) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(RecommendFirendsData.myPhoneReceive.get(i).getName());
			// An empty pinyin, or one whose first character is not A–Z, is grouped under "#".
			String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase(Locale.ROOT) : "#";
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				RecommendFirendsData.myPhoneReceive.get(i).setSortLetters(sortString.toUpperCase(Locale.getDefault()));
			} else {
				RecommendFirendsData.myPhoneReceive.get(i).setSortLetters("#");
			}
		}
	}
	/**
	 * Performs the same rebuild of selectData from the checked entries as OK, without the quota
	 * check or navigation.
	 */
	public void getSelect(){
		RecommendFirendsData.selectData.clear();
		for(int i = 0;i<RecommendFirendsData.myPhoneReceive.size();i++){
			if(RecommendFirendsData.myPhoneReceive.get(i).getIsCheck()){
				RecommendFirendsData.selectData.add(RecommendFirendsData.myPhoneReceive.get(i));
			}
		}
	}
}
