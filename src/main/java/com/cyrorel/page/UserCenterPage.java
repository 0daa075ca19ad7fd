/*
 * Builds the user center menu, whose items depend on the billing version and the current account
 * type. It then fetches user info and, for SNAIL only, EPS status to fill in each row's second
 * line of text. userCenterTypes and data are parallel lists: index i in both is the same row, and
 * a clicked list position indexes userCenterTypes directly. onHttpResult stores userInfoResponse
 * and epsQueryResponse. Until those arrive, onItemClick ignores taps on the bind, EPS and password
 * rows.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrorel.BillingVersion;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.RecommendFirendsData;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.page.view.UserCenterAdapter;
import com.cyrorel.session.EpsQuerySession;
import com.cyrorel.session.UserInfoSession;
import com.cyrorel.session.abroad.UserInfoSessionAbroad;
import com.cyrorel.session.response.UserInfoResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class UserCenterPage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener, OnHttpResultListener {
	
	/**
	 * Row type ids kept in userCenterTypes. Each id maps to an icon and string in onCreate and to
	 * a destination in onItemClick.
	 */
	public static final int BIND_ACCOUNT = 1;
	public static final int BIND_MOBILE = 2;
	public static final int BIND_EMAIL = 3;
	public static final int AUTH_EPS = 4;
	public static final int MODIFY_PASSWORD = 5;
	public static final int CUSTOM_SERVICE = 6;
	public static final int RECOMMEND_FRIEND = 7;
	public static final int USE_CARD = 8;
	
	
	/** 关闭按钮 */
	private View buttonClose;
	/** ListView */
	private ListView listView;
	/** 列表数据 */
	private List<UserCenterAdapter.AdapterData> data;
	/** ListView 适配器 */
	private UserCenterAdapter adapter;
	/**用户中心的几项内容*/
	private List<Integer> userCenterTypes;
	/**用户信息*/
	private HttpSession userInfoSession;
	/**
	 * Set only after a user-info reply with code 1. While it is null, taps on BIND_MOBILE,
	 * BIND_EMAIL and MODIFY_PASSWORD do nothing.
	 */
	private UserInfoResponse userInfoResponse;
	/**eps查询*/
	private EpsQuerySession epsQuerySession;
	/**
	 * Set on any successful EPS reply. AUTH_EPS opens EpsPage only when this is non-null and
	 * isEps() is true.
	 */
	private EpsQuerySession.Response epsQueryResponse;
	
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_user_center_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		
		listView = (ListView)findViewById(ResUtil.getViewId("cyrorel_user_center_list_view"));
		listView.setOnItemClickListener(this);
		
		// 1.添加数据
		userCenterTypes = new ArrayList<Integer>();
		
		// SNAIL order for a "type.common" account is BIND_MOBILE, BIND_EMAIL, AUTH_EPS,
		// MODIFY_PASSWORD, CUSTOM_SERVICE. For a "type.random" account it is BIND_ACCOUNT,
		// AUTH_EPS, CUSTOM_SERVICE. Any other account type gets only AUTH_EPS and CUSTOM_SERVICE.
		if(DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
			// 试玩用户:绑定账号
			if(AccountManager.getCurrentAccount().getType().equals("type.random") || 
					AccountManager.getCurrentAccount().getType().equals("type.random.old")) {
				userCenterTypes.add(BIND_ACCOUNT);
			}
			// 绑定手机、绑定邮箱
			if(AccountManager.getCurrentAccount().getType().equals("type.common") || 
					AccountManager.getCurrentAccount().getType().equals("type.mobile")) {
				userCenterTypes.add(BIND_MOBILE);
				userCenterTypes.add(BIND_EMAIL);
			}
			// eps验证
			userCenterTypes.add(AUTH_EPS);
			
			// 修改密码功能:只有普通用户和手机用户才有
			if(AccountManager.getCurrentAccount().getType().equals("type.common") || 
					AccountManager.getCurrentAccount().getType().equals("type.mobile")) {
				userCenterTypes.add(MODIFY_PASSWORD);
			}
			// 智云客服
			userCenterTypes.add(CUSTOM_SERVICE);
		} else {
			// 试玩用户:绑定账号
			if(AccountManager.getCurrentAccount().getType().equals("type.random") || 
					AccountManager.getCurrentAccount().getType().equals("type.random.old")) {
				userCenterTypes.add(BIND_ACCOUNT);
			}
			// 绑定邮箱
			if(AccountManager.getCurrentAccount().getType().equals("type.common") || 
					AccountManager.getCurrentAccount().getType().equals("type.mobile")) {
				// Non-SNAIL versions list no mobile or EPS row. For example, a "type.mobile"
				// account gets BIND_EMAIL, MODIFY_PASSWORD, CUSTOM_SERVICE.
				userCenterTypes.add(BIND_EMAIL);
			}
			// 修改密码功能:只有普通用户和手机用户才有
			if(AccountManager.getCurrentAccount().getType().equals("type.common") || 
					AccountManager.getCurrentAccount().getType().equals("type.mobile")) {
				userCenterTypes.add(MODIFY_PASSWORD);
			}
			// 智云客服
			userCenterTypes.add(CUSTOM_SERVICE);
		}
		
		// Rows are added in the same order as userCenterTypes. Every type added above needs a
		// branch here, or data and userCenterTypes fall out of step and clicks and text updates
		// hit the wrong row.
		data = new ArrayList<UserCenterAdapter.AdapterData>();
		for(int i = 0; i < userCenterTypes.size(); i++) {
			if(userCenterTypes.get(i) == BIND_ACCOUNT) {
				// 绑定账号
				int imageId = ResUtil.getDrawableId("cyrorel_icon_account");
				int stringId = ResUtil.getStringId("cyrorel_user_center_text_account");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			} else if(userCenterTypes.get(i) == BIND_MOBILE) {
				// 绑定手机
				int imageId = ResUtil.getDrawableId("cyrorel_icon_mobile");
				int stringId = ResUtil.getStringId("cyrorel_user_center_text_mobile");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			} else if(userCenterTypes.get(i) == BIND_EMAIL) {
				// 绑定邮箱
				int imageId = ResUtil.getDrawableId("cyrorel_icon_email");
				int stringId = ResUtil.getStringId("cyrorel_user_center_text_email");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			} else if(userCenterTypes.get(i) == AUTH_EPS) {
				// EPS认证
				int imageId = ResUtil.getDrawableId("cyrorel_icon_eps");
				int stringId = ResUtil.getStringId("cyrorel_eps_title");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			} else if(userCenterTypes.get(i) == MODIFY_PASSWORD) {
				// 修改密码
				int imageId = ResUtil.getDrawableId("cyrorel_icon_password");
				int stringId = ResUtil.getStringId("cyrorel_modify_pwd_title");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			} else if(userCenterTypes.get(i) == CUSTOM_SERVICE) {
				// 智云客服
				int imageId = ResUtil.getDrawableId("cyrorel_icon_service");
				int stringId = ResUtil.getStringId("cyrorel_service_title");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			} else if(userCenterTypes.get(i) == RECOMMEND_FRIEND) {
				// 推荐好友
				int imageId = ResUtil.getDrawableId("cyrorel_icon_friend");
				int stringId = ResUtil.getStringId("cyrorel_friend_title");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			} else if(userCenterTypes.get(i) == USE_CARD) {
				//充值卡使用
				int imageId = ResUtil.getDrawableId("cyrorel_icon_use_card");
				int stringId = ResUtil.getStringId("cyrorel_use_card_title");
				data.add(new UserCenterAdapter.AdapterData(imageId, stringId));
			}
		}
		
		// 2.ListView 设置适配器
		adapter = new UserCenterAdapter(data);
		listView.setAdapter(adapter);
		
		// 4.请求用户信息
		if(AccountManager.getCurrentAccount().getType().equals("type.random") ||
				AccountManager.getCurrentAccount().getType().equals("type.random.old") ||
				AccountManager.getCurrentAccount().getType().equals("type.common") ||
				AccountManager.getCurrentAccount().getType().equals("type.mobile")) {
			// User info is requested only for the four known account types. For any other type,
			// userInfoResponse stays null.
			requestUserInfo();
		}

		// 5.请求EPS认证数据
		if(DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
			// The EPS query runs only for SNAIL, the only version that lists AUTH_EPS.
			requestEps();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(buttonClose)) {
			getPageManager().backward();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position indexes userCenterTypes, which relies on the row alignment built in
		// onCreate.
		int type = userCenterTypes.get(position);
		Bundle args;
		switch(type) {
		case BIND_ACCOUNT:
			getPageManager().forward(BindAccountPage2.class);
			break;
			
		case BIND_MOBILE:
			if(userInfoResponse != null) {
				// A bound mobile opens the change page only on SNAIL, passing the current number
				// under "mobile". On other versions, tapping a bound mobile does nothing.
				if(userInfoResponse.isMobileBound()) {
					if(DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
						// 解绑定手机
						args = new Bundle();
						args.putString("mobile", userInfoResponse.getMobile());
						getPageManager().forward(BindMobileChangePage.class, args);
					}
				} else {
					// 绑定手机
					getPageManager().forward(BindMobilePage.class);
				}
			}
			break;
			
		case BIND_EMAIL:
			if(userInfoResponse != null) {
				// Same rule as the mobile row: a bound email opens the change page only on SNAIL,
				// with the address under "email". An unbound email always opens BindEmailPage.
				if(userInfoResponse.isEmailBound()) {
					if(DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
						// 解绑定邮箱
						args = new Bundle();
						args.putString("email", userInfoResponse.getEmail());
						getPageManager().forward(BindEmailChangePage.class, args);
					}
				} else {
					// 绑定邮箱
					getPageManager().forward(BindEmailPage.class);
				}
			}
			break;
			
		case AUTH_EPS:
			if(epsQueryResponse != null && epsQueryResponse.isEps()) {
				getPageManager().forward(EpsPage.class);
			}
			break;
			
		case MODIFY_PASSWORD:
			if(userInfoResponse != null) {
				// 未绑定手机和邮箱时先提示,再进入修改密码
				if(userInfoResponse.isMobileBound() || userInfoResponse.isEmailBound()) {
					getPageManager().forward(ModifyPwdPage.class);
				} else {
					final MyOneDialog dialog = new MyOneDialog(getContext());
					dialog.setMessage(ResUtil.getString("cyrorel_user_center_error_not_bind"));
					dialog.setButtonText(ResUtil.getString("cyrorel_http_ok"));
					// The dialog button's listener also forwards to ModifyPwdPage, so both
					// branches end on the same page.
					dialog.setButtonOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getPageManager().forward(ModifyPwdPage.class);
						}
					});
					dialog.show();
				}
			}
			break;
			
		case CUSTOM_SERVICE:
			getPageManager().forward(ServiceStatePage.class);
			break;
			
		case RECOMMEND_FRIEND:
			// Clears the shared RecommendFirendsData.selectData before opening the send page.
			RecommendFirendsData.selectData.clear();
			getPageManager().forward(RecommendFirendsSendPage.class);
			break;
		
			
		case USE_CARD:
			getPageManager().forward(UseCardPage.class);
			break;
		}
	}
	
	private void requestEps() {
		HttpApp httpApp = new HttpApp(getContext());
		httpApp.setDialogUseful(false);
		httpApp.setOnHttpResultListener(this);
		// Kept in a field so that onHttpResult can recognise the EPS reply.
		epsQuerySession = new EpsQuerySession();
		httpApp.request(epsQuerySession);
	}
	
	private void requestUserInfo() {
		// The session is created inside the callback, so userInfoSession is assigned whenever
		// BillingSessionHttpApp asks for one. onHttpResult compares against the instance produced
		// most recently. billingVersion chooses between the domestic and abroad session classes.
		BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener() {
			@Override
			public HttpSession getRequestHttpSesssion() {
				if(DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
					userInfoSession = new UserInfoSession();
				} else {
					userInfoSession = new UserInfoSessionAbroad();
				}
				
				return userInfoSession;
			}
		});
		billingHttpApp.setDialogUseful(false);
		billingHttpApp.setOnHttpResultListener(this);
		billingHttpApp.request();
	}
	
	@Override
	public void onHttpResult(HttpResult httpResult) {
		if(httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String)httpSession.getResponseData();
			// Dispatches on which stored session the result carries. Results for neither session
			// are dropped.
			if(httpSession.equals(userInfoSession)) {
				UserInfoResponse response = new UserInfoResponse(responseString);
				if(response.getCode() == 1) {
					// 更新 UI
					for(int i=0; i<userCenterTypes.size(); i++) {
						if(userCenterTypes.get(i) == BIND_MOBILE) {
							if(response.isMobileBound()) {
								// 手机已绑定
								data.get(i).text2 = BillingStringUtil.showMobile(response.getMobile());
							} else {
								// 手机未绑定
								data.get(i).text2 = ResUtil.getString("cyrorel_bind_text_not_bind");
							}
						} else if(userCenterTypes.get(i) == BIND_EMAIL) {
							if(response.isEmailBound()) {
								// 邮箱已绑定
								data.get(i).text2 = BillingStringUtil.showEmail(response.getEmail());
							} else {
								// 邮箱未绑定
								data.get(i).text2 = ResUtil.getString("cyrorel_bind_text_not_bind");
							}
						}
					}
					adapter.notifyDataSetChanged();
					// Stored only on code 1, so a failed lookup keeps the bind and password rows
					// inactive.
					userInfoResponse = response;
				} 
			} else if(httpSession.equals(epsQuerySession)) {
				EpsQuerySession.Response response = new EpsQuerySession.Response(responseString);

				for(int i=0; i<userCenterTypes.size(); i++) {
					if(userCenterTypes.get(i) == AUTH_EPS) {
						// isEps() true both labels the row as not authenticated and, in
						// onItemClick, enables opening EpsPage.
						if(response.isEps()) {
							//未认证
							data.get(i).text2 = ResUtil.getString("cyrorel_eps_not_auth");
						} else {
							//已认证
							data.get(i).text2 = ResUtil.getString("cyrorel_eps_already_auth");
						}
					}
					adapter.notifyDataSetChanged();
					// Stored without checking the response code; onItemClick relies on isEps()
					// alone.
					epsQueryResponse = response;
				}
			}
		}
	}
}
