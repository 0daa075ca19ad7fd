/*
 * Lists customer-service options chosen by billing version: SNAIL gets phone and question entries,
 * and every other version a single email entry. userCenterTypes and data are filled in the same
 * order, so onItemClick can map a list position back to its type. Phone opens ServicePage, and
 * email starts a mail composer for the configured service address. Question prepares
 * WorkDataManager for the current account before opening QuestionPage.
 */
package com.cyrorel.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyrorel.BillingVersion;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.WorkDataManager;
import com.cyrorel.page.view.UserCenterAdapter;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceStatePage extends AbstractDialogPage implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Type codes stored in userCenterTypes; they identify rows within this page only.
	 */
	public final static int SERVICE_PNONE = 1;
	public final static int SERVICE_EMAIL = 2;
	public final static int SERVICE_QUESTION = 3;

	private View buttonBack;
	private View buttonClose;
	private ListView listView;

	private UserCenterAdapter adapter;
	private List<UserCenterAdapter.AdapterData> data;
	/**
	 * Parallel to data: index i in both lists describes the same row.
	 */
	private List<Integer> userCenterTypes;

	@Override
	public int createLayoutId() {
		return ResUtil
				.getLayoutId("cyrorel_service_state_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonBack = findViewById(ResUtil
				.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(ResUtil
				.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);

		listView = (ListView) findViewById(ResUtil
				.getViewId("cyrorel_service_state_list_view"));
		listView.setOnItemClickListener(this);

		userCenterTypes = new ArrayList<Integer>();
		if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
			userCenterTypes.add(SERVICE_PNONE);
			userCenterTypes.add(SERVICE_QUESTION);
		} else {
			userCenterTypes.add(SERVICE_EMAIL);
		}

		data = new ArrayList<UserCenterAdapter.AdapterData>();
		// Each recognised type appends exactly one entry. This keeps the two lists aligned and
		// makes data.get(i) below the entry just added.
		for (int i = 0; i < userCenterTypes.size(); i++) {
			if (userCenterTypes.get(i) == SERVICE_PNONE) {
				int imageId = ResUtil
						.getDrawableId("cyrorel_icon_service_phone");
				int stringId = ResUtil
						.getStringId("cyrorel_service_text_phone");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			} else if (userCenterTypes.get(i) == SERVICE_EMAIL) {
				int imageId = ResUtil
						.getDrawableId("cyrorel_icon_service_email");
				int stringId = ResUtil
						.getStringId("cyrorel_service_text_email");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
				// The email row also carries the configured service address as text2, the same
				// value onItemClick uses for the mailto address.
				data.get(i).text2 = ResUtil
						.getString("cyrorel_config_service");
			} else if (userCenterTypes.get(i) == SERVICE_QUESTION) {
				int imageId = ResUtil
						.getDrawableId("cyrorel_icon_question");
				int stringId = ResUtil
						.getStringId("cyrorel_question_text_title");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			}
		}

		adapter = new UserCenterAdapter(data);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonClose)) {
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Because the lists are aligned, the position indexes userCenterTypes directly; for
		// example, on SNAIL, position 1 is SERVICE_QUESTION.
		int type = userCenterTypes.get(position);
		switch (type) {
		case SERVICE_PNONE:
			getPageManager().forward(ServicePage.class);
			break;
		case SERVICE_EMAIL:
			// If no app handles the mailto intent, startActivity throws and a toast reports the
			// error instead.
			try {
				Uri uri = Uri.parse("mailto:" + ResUtil
						.getString("cyrorel_config_service"));
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				getContext().startActivity(it);
			} catch (Exception e) {
				Toast.makeText(getContext(),
						ResUtil.getString("cyrorel_service_text_email_error"),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case SERVICE_QUESTION:
			// Requires a current account: getAccount is called on the result without a null check,
			// and the work data is initialised before QuestionPage opens.
			String account = AccountManager.getCurrentAccount()
					.getAccount();
			// 初始化工单数据
			WorkDataManager.getInstance().init(account);
			getPageManager().forward(QuestionPage.class);
			break;
		}
	}

}
