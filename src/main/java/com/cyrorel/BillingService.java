/*
 * Gives games a static entry point for login, account binding, the user-center float view and
 * domestic or abroad payment. The configuration setters write into the shared DataCache singleton
 * and must run before the other calls, because those calls read gameId, serverId, billingVersion
 * and isSandbox from it. Most entry points first call initContext, which hands the Context to
 * MyEngine and rebuilds HostParams from the current version and sandbox flag. They then check
 * their arguments, showing an AlertUtil message and returning on the first failure. Valid calls
 * store the arguments and a non-null BillingCallback in DataCache, then either start a
 * BillingActivity page or hand off to a new BillingLogic.
 */
package com.cyrorel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.HostParams;
import com.cyrorel.data.ImportParams;
import com.cyrorel.data.PaymentParams;
import com.cyrorel.login.LoginChangeLogicPage;
import com.cyrorel.login.LoginLogicPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.PaymentStatePage;
import com.cyrorel.page.PaymentStateSelectPage;
import com.cyrorel.page.UserCenterPage;
import com.cyrorel.util.AlertUtil;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.ResUtil;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 计费接口 <br>
 */
public class BillingService {
	private static final String TAG = "@CyroRel."
			+ BillingService.class.getSimpleName();

	/**
	 * Most public calls run this first, so the host names follow whatever version and sandbox flag
	 * are set at the moment of that call, not the values from the first call.
	 */
	private static void initContext(Context context) {
		MyEngine.getEngine().setContext(context);
		initHostParams();
	}

	/**
	 * 静态服务器域名
	 */
	protected static void initHostParams() {
		// A fresh HostParams is built on every call, so fields the chosen branch does not assign
		// keep whatever HostParams sets at construction instead of values left over from an
		// earlier version.
		HostParams hostParams = new HostParams();
		// Splits on version first: only BillingVersion.SNAIL fills the platform, imprest,
		// business, security and register hosts, and every other version fills only hostAbroad and
		// hostAbroadLog.
		if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
			// The sandbox flag picks the test host set; in this set hostRegister holds the same
			// value as hostBusiness.
			if (DataCache.getInstance().isSandbox) {
				hostParams.hostPlatform = "portal-test.example";
				hostParams.hostImprest = "pay-test.example";
				hostParams.hostBusiness = "biz-test.example";
				hostParams.hostSecurity = "guard-test.example";
				hostParams.hostRegister = "biz-test.example";
			} else {
				hostParams.hostPlatform = "portal.example";
				hostParams.hostImprest = "charge.example";
				hostParams.hostBusiness = "accounts.example";
				hostParams.hostSecurity = "guard.example";
				hostParams.hostRegister = "signup.example";
			}
		} else {
			if (DataCache.getInstance().isSandbox) {
				// The sandbox abroad host is read from a string resource, and any exception from
				// ResUtil.getString falls back to the literal address below.
				try {
					hostParams.hostAbroad = ResUtil
							.getString("cyrorel_sandbox_host_abroad");
				} catch (Exception e) {
					hostParams.hostAbroad = "203.0.113.10:8081";
				}
				hostParams.hostAbroadLog = "172.16.11.231";
			} else {
				// Outside the sandbox, versions map to three hosts: the first three cases share
				// one, the next three share another, and every other non-SNAIL version, including
				// ones not listed, takes the default.
				switch (DataCache.getInstance().billingVersion) {
				case BUTTERFLY_GOOGLE:
				case BUTTERFLY_GOOGLE_JAPAN:
				case BUTTERFLY_MORE_PAYMENT:
					hostParams.hostAbroad = "region-a.example";
					break;
				case GOOGLE_KOREA:
				case NAVER:
				case ONE_STORE:
					hostParams.hostAbroad = "region-b.example";
					break;
				default:
					hostParams.hostAbroad = "region-c.example";
					break;
				}

				// The log host is the same for every abroad version outside the sandbox.
				hostParams.hostAbroadLog = "logs.example";
			}
		}
		// The new object is assigned to DataCache only after all its fields are set.
		DataCache.getInstance().hostParams = hostParams;
	}

	/**
	 * 设置是否使用计费沙盒升级状态:需要在调用其它接口前设置<br/>
	 * 
	 * @param isUse
	 *            true:使用 false:不使用
	 * @return void
	 */
	public static void setSandBox(boolean isUse) {
		Log.d(TAG, "BillingService.setSandBox(" + isUse + ");");
		// Only stores the flag; hosts are recomputed from it the next time a call runs
		// initContext.
		DataCache.getInstance().isSandbox = isUse;
	}

	/**
	 * 设置是否使用在线测试支付状态:需要在调用其它接口前设置<br/>
	 * 
	 * @param isTest
	 *            true:使用沙盒版本接口 false:不使用(使用正式版本接口)
	 * @return void
	 */
	public static void setTestOnlinePayment(boolean isTest) {
		Log.d(TAG, "BillingService.setTestOnlinePayment(" + isTest + ");");
		// Stored for other code to read; no method in this class reads it.
		DataCache.getInstance().isTestOnlinePayment = isTest;
	}

	/**
	 * 设置版本号:需要在调用其它接口前设置<br/>
	 * 
	 * @param billingVersion
	 *            计费版本号常量
	 * @return void
	 */
	public static void setVersion(BillingVersion billingVersion) {
		Log.d(TAG, "BillingService.setVersion(" + billingVersion + ");");
		// Read by initHostParams to choose hosts, and by createOrder and payment, which refuse any
		// version other than BillingVersion.SNAIL.
		DataCache.getInstance().billingVersion = billingVersion;
	}

	/**
	 * 设置当前语言:需要在调用其它接口前设置<br/>
	 * 
	 * @param locale
	 *            当前语言
	 * @return void
	 */
	public static void setLocale(Locale locale) {
		Log.d(TAG, "BillingService.setLocale(" + locale + ");");
		// Stored only; no method in this class reads the locale.
		DataCache.getInstance().locale = locale;
	}

	/**
	 * 设置登录成功后的回调方式:需要在调用其它接口前设置<br/>
	 * 
	 * @param type
	 *            回调方式
	 * @return void
	 */
	public static void setLoginCallbackType(BillingLoginCallbackType type) {
		Log.d(TAG, "BillingService.setLoginCallbackType(" + type + ");");
		DataCache.getInstance().billingLoginCallbackType = type;
	}

	/**
	 * 设置游戏id:需要在调用其它接口前设置<br/>
	 * 
	 * @param gameId
	 *            游戏id
	 * @return void
	 */
	public static void setGameId(String gameId) {
		Log.d(TAG, "BillingService.setGameId(" + gameId + ");");
		// A null or empty gameId makes login, loginChange, loginActive, userCenterButton and
		// userCenterFloatViewShow stop with an alert.
		DataCache.getInstance().gameId = gameId;
	}

	/**
	 * 设置游戏区服id:需要在调用其它接口前设置<br/>
	 * 
	 * @param serverId
	 *            游戏服务器id
	 * @return void
	 */
	public static void setServerId(String serverId) {
		Log.d(TAG, "BillingService.setServerId(" + serverId + ");");
		// serverId is stored as given, null included, and userCenterButton and
		// userCenterFloatViewShow need it to be non-empty.
		DataCache.getInstance().serverId = serverId;
		// Every call clears areaId, so areaId is null right after any server change.
		DataCache.getInstance().areaId = null;
	}

	/**
	 * 设置游戏名称(包括第三方)<br/>
	 * 
	 * @param gameName
	 *            游戏名称
	 * @return void
	 */
	public static void setGameName(String gameName) {
		Log.d(TAG, "BillingService.setGameName(" + gameName + ");");
		// A null name is ignored and the earlier value is kept, unlike setGameId and setServerId,
		// which store null as given.
		if (gameName != null) {
			DataCache.getInstance().gameName = gameName;
		}

	}

	/**
	 * 设置服务器名称(包括第三方)<br/>
	 * 
	 * @param serverName
	 * @return void
	 */
	public static void setServerName(String serverName) {
		Log.d(TAG, "BillingService.setServerName(" + serverName + ");");
		if (serverName != null) {
			DataCache.getInstance().serverName = serverName;
		}
	}

	/**
	 * 设置角色名称
	 * 
	 * @param gameRoleName
	 * @return void
	 */
	public static void setGameRoleName(String gameRoleName) {
		Log.d(TAG, "BillingService.setGameRoleName(" + gameRoleName + ");");
		// As with the two setters above, a null value keeps the earlier role name.
		if (gameRoleName != null) {
			DataCache.getInstance().gameRoleName = gameRoleName;
		}
	}

	/**
	 * 登陆接口<br/>
	 * 
	 * @param context
	 * @param extra
	 *            扩展参数，没有请传入null
	 * @param billingCallback
	 *            回调函数
	 * @return void
	 */
	public static void login(final Context context, Bundle extra,
			BillingCallback billingCallback) {
		// Builds one debug line from the arguments; Context, Bundle and callback appear through
		// their toString.
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.login(");
		sb.append("context=" + context);
		sb.append(",extra=" + extra);
		sb.append(",BillingCallback=" + billingCallback);
		sb.append(");");
		Log.d(TAG, sb.toString());

		// Runs before the gameId check, so engine context and hosts are set even when the call is
		// then refused.
		initContext(context);

		// A refused call shows an alert and returns without invoking billingCallback, so the
		// caller gets no callback on this path.
		if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
			AlertUtil.show(context, "gameId param is null");
			return;
		}

		// Replacing null with a default BillingCallback means the ImportParams stored below always
		// holds a non-null callback.
		if (billingCallback == null) {
			billingCallback = new BillingCallback();
		}

		// The new ImportParams overwrites whatever an earlier call left in DataCache.importParams,
		// including that call's callback and extra.
		ImportParams importParams = new ImportParams();
		importParams.extra = extra;
		importParams.billingCallback = billingCallback;
		DataCache.getInstance().importParams = importParams;

		// No arguments go to the page, so the importParams stored just above is the only data this
		// method hands over.
		BillingActivity.startPage(LoginLogicPage.class);
	}

	/**
	 * 切换账号登陆接口(同 {@link #login}) <br/>
	 * 
	 * @param context
	 * @param extra
	 *            扩展参数，没有请传入null
	 * @param billingCallback
	 *            回调函数
	 * @return void
	 */
	public static void loginChange(final Context context, Bundle extra,
			BillingCallback billingCallback) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.loginChange(");
		sb.append("context=" + context);
		sb.append(",extra=" + extra);
		sb.append(",BillingCallback=" + billingCallback);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);

		if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
			AlertUtil.show(context, "gameId param is null");
			return;
		}

		if (billingCallback == null) {
			billingCallback = new BillingCallback();
		}

		ImportParams importParams = new ImportParams();
		importParams.extra = extra;
		importParams.billingCallback = billingCallback;
		DataCache.getInstance().importParams = importParams;

		// Same checks and storage as login; only the page started differs.
		BillingActivity.startPage(LoginChangeLogicPage.class);
	}

	/**
	 * 登陆成功<br/>
	 * 
	 * @param context
	 * @return void
	 */
	public static void loginSuccess(Context context) {
		Log.d(TAG, "BillingService.loginSuccess(" + context + ");");

		initContext(context);

		// Each successful login records in BillingConfiguration that the float view is not hidden.
		BillingConfiguration billingConfiguration = new BillingConfiguration(
				context);
		billingConfiguration.setFloatHide(false);

		// A pending BlackDialogAccount is saved here and then cleared, so it is applied at most
		// once.
		BlackDialogAccount blackDialogAccount = DataCache.getInstance().blackDialogAccount;
		if (blackDialogAccount != null) {
			Account account = blackDialogAccount.account;

			// With both userId and token present the account is saved with setCurrentAccount; if
			// either is null it is only saved with setAccount.
			if (blackDialogAccount.userId != null
					&& blackDialogAccount.token != null) {
				AccountManager.setCurrentAccount(account);
			} else {
				AccountManager.setAccount(account);
			}

			DataCache.getInstance().blackDialogAccount = null;
		}

	}

	/**
	 * 登陆失败<br>
	 * 
	 * @param context
	 * @return void
	 */
	public static void loginFail(Context context) {
		Log.d(TAG, "BillingService.loginFail(" + context + ");");

		initContext(context);

		// Drops any pending BlackDialogAccount without saving it, then clears the current account:
		// the failure side of loginSuccess.
		if (DataCache.getInstance().blackDialogAccount != null) {
			DataCache.getInstance().blackDialogAccount = null;
		}

		AccountManager.clearCurrentAccount();
	}

	/**
	 * 登出<br>
	 * 
	 * @param context
	 * @return void
	 */
	public static void logout(Context context) {
		Log.d(TAG, "BillingService.logout(" + context + ");");

		initContext(context);
		// AccountManager is initialised with this Context before the current account is cleared.
		AccountManager.initAccountManager(context);

		AccountManager.clearCurrentAccount();
	}

	/**
	 * 登录回调赋值游戏账号id<br>
	 * 
	 * @param context
	 * @param accountId
	 *            游戏账号id
	 * @return void
	 */
	public static void setAccountId(Context context, String accountId) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.setAccountId(");
		sb.append("context=" + context);
		sb.append(",accountId=" + accountId);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);

		// accountId must be non-empty and parse as a long: "123456" and "-5" pass, while "12a" or
		// a 20-digit number beyond the long range fail with "accountId param is error".
		if (TextUtils.isEmpty(accountId)) {
			AlertUtil.show(context, "accountId param is null");
			return;
		}
		try {
			// The parsed value is discarded; only the check matters, and the original string is
			// what gets stored.
			Long.parseLong(accountId);
		} catch (Exception e) {
			AlertUtil.show(context, "accountId param is error");
			return;
		}

		// Does nothing when no account is current, so this must follow a login that set one.
		Account account = AccountManager.getCurrentAccount();
		if (account != null) {
			account.setAid(accountId);
			// The four listed types are saved again with setAccount; any other type, such as
			// "type.third" from setAccountIdThird, is saved with setCurrentAccount.
			String type = account.getType();
			if (type.equals("type.common")
					|| type.equals("type.random")
					|| type.equals("type.random.old")
					|| type.equals("type.mobile")) {
				AccountManager.setAccount(account);
			} else {
				AccountManager.setCurrentAccount(account);
			}
		}
	}

	/**
	 * 第三方登陆回调赋值open_id<br/>
	 * 
	 * @param context
	 * @param accountId
	 *            游戏账号id
	 * @param account
	 *            第三方account_id
	 * @return void
	 */
	public static void setAccountIdThird(Context context, String accountId,
			String account) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.setAccountIdThird(");
		sb.append("context=" + context);
		sb.append(",accountId=" + accountId);
		sb.append(",account=" + account);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);
		AccountManager.initAccountManager(context);

		// Applies the same non-empty and long check as setAccountId, and also needs a non-empty
		// third-party account.
		if (TextUtils.isEmpty(accountId)) {
			AlertUtil.show(context, "accountId param is null");
			return;
		}
		try {
			Long.parseLong(accountId);
		} catch (Exception e) {
			AlertUtil.show(context, "accountId param is error");
			return;
		}
		if (TextUtils.isEmpty(account)) {
			AlertUtil.show(context, "account param is null");
			return;
		}

		// A new "type.third" Account replaces the current one whatever was current before, holding
		// the third-party id as its account and accountId as its aid.
		Account _account = new Account();
		_account.setType("type.third");
		_account.setAccount(account);
		_account.setAid(accountId);
		AccountManager.setCurrentAccount(_account);

	}

	/**
	 * 发送登陆成功的广告<br/>
	 * 
	 * @param context
	 * @param extra
	 *            扩展参数
	 * @return void
	 */
	public static void sendLoginForm(Context context, Bundle extra) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.sendLoginForm(");
		sb.append("context=" + context);
		sb.append(",extra=" + extra);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);

		// Only extra is stored: this ImportParams gets no callback, and no gameId check runs
		// before BillingLogic.sendAd.
		ImportParams importParams = new ImportParams();
		importParams.extra = extra;
		DataCache.getInstance().importParams = importParams;

		BillingLogic billingLogic = new BillingLogic(context);
		billingLogic.sendAd();
	}

	/**
	 * 登录激活<br/>
	 * 
	 * @param context
	 * @param extra
	 *            扩展参数
	 * @param billingCallback
	 *            回调函数
	 * @return void
	 */
	public static void loginActive(final Context context, Bundle extra,
			BillingCallback billingCallback) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.loginActive(");
		sb.append("context=" + context);
		sb.append(",extra=" + extra);
		sb.append(",billingCallback=" + billingCallback);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);

		if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
			AlertUtil.show(context, "gameId param is null");
			return;
		}

		if (billingCallback == null) {
			billingCallback = new BillingCallback();
		}

		ImportParams importParams = new ImportParams();
		importParams.extra = extra;
		importParams.billingCallback = billingCallback;
		DataCache.getInstance().importParams = importParams;

		// Checks and storage match login, but control passes to BillingLogic.loginActive instead
		// of a page.
		BillingLogic billingLogic = new BillingLogic(context);
		billingLogic.loginActive();
	}

	/**
	 * 导入已有账号<br/>
	 * 
	 * @param context
	 * @param account
	 *            老账号
	 * @param pwd
	 *            密码
	 * @param type
	 *            注册类型:如果为空,自动识别
	 * @return void
	 */
	public static void importOldAccount(Context context, String account,
			String pwd, String type) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.importOldAccount(");
		sb.append("context=" + context);
		sb.append(",account=" + account);
		// The password is masked in the log line, while every other argument is written out.
		sb.append(",pwd=***");
		sb.append(",type=" + type);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);
		AccountManager.initAccountManager(context);

		// Imports only when no account is current; an existing current account is left as it is
		// and the arguments are ignored.
		Account cur_account = AccountManager.getCurrentAccount();
		if (cur_account == null) {
			cur_account = new Account();
			cur_account.setAccount(account);
			cur_account.setPwd(pwd);
			if (!TextUtils.isEmpty(type)) {
				cur_account.setType(type);
			} else {
				// With no type given, the account name decides: "wn" in either case followed by
				// one or more digits, such as "WN123" or "wn7", becomes "type.random.old"; "wn"
				// alone or "WN12x" becomes "type.common".
				if (Pattern.compile("^[Ww][Nn][\\d]+$").matcher(account)
						.matches()) {
					cur_account.setType("type.random.old");
				} else {
					cur_account.setType("type.common");
				}
			}
			// Saved with setAccount, not setCurrentAccount.
			AccountManager.setAccount(cur_account);
		}
	}

	/**
	 * 打开用户中心<br/>
	 * 
	 * @param context
	 * @param extra
	 *            扩展参数
	 * @param billingCallback
	 *            回调函数
	 * @return void
	 */
	public static void userCenterButton(Context context, Bundle extra,
			BillingCallback billingCallback) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.userCenterButton(");
		sb.append("context=" + context);
		sb.append(",extra=" + extra);
		sb.append(",billingCallback=" + billingCallback);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);

		if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
			AlertUtil.show(context, "gameId param is null");
			return;
		}

		// Unlike login, the user center also needs serverId, so setServerId must have run first.
		if (TextUtils.isEmpty(DataCache.getInstance().serverId)) {
			AlertUtil.show(context, "serverId param is null");
			return;
		}

		if (billingCallback == null) {
			billingCallback = new BillingCallback();
		}

		ImportParams importParams = new ImportParams();
		importParams.extra = extra;
		importParams.billingCallback = billingCallback;
		// Stored in userCenterParams, not importParams, so opening the user center leaves a
		// pending login's or payment's parameters in place.
		DataCache.getInstance().userCenterParams = importParams;

		BillingActivity.startPage(UserCenterPage.class);
	}

	/**
	 * 显示浮动球<br/>
	 * 
	 * @param context
	 * @param extra
	 *            扩展参数
	 * @param billingCallback
	 *            回调函数
	 * @return void
	 */
	public static void userCenterFloatViewShow(Context context, Bundle extra,
			BillingCallback billingCallback) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.userCenterFloatViewShow(");
		sb.append("context=" + context);
		sb.append(",extra=" + extra);
		sb.append(",billingCallback=" + billingCallback);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);

		if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
			AlertUtil.show(context, "gameId param is null");
			return;
		}

		if (TextUtils.isEmpty(DataCache.getInstance().serverId)) {
			AlertUtil.show(context, "serverId param is null");
			return;
		}

		if (billingCallback == null) {
			billingCallback = new BillingCallback();
		}

		ImportParams importParams = new ImportParams();
		importParams.extra = extra;
		importParams.billingCallback = billingCallback;
		// Same checks and userCenterParams storage as userCenterButton.
		DataCache.getInstance().userCenterParams = importParams;

		// Shows the float view through BillingLogic instead of opening a page.
		BillingLogic billingLogic = new BillingLogic(context);
		billingLogic.showFloatView();
	}

	/**
	 * 隐藏浮动球<br/>
	 * 
	 * @param context
	 * @return void
	 */
	public static void userCenterFloatViewDismiss(Context context) {
		Log.d(TAG, "BillingService.userCenterFloatViewDismiss(" + context
				+ ");");

		// Neither this method nor userCenterFloatViewDestory runs initContext or any check; each
		// builds a new BillingLogic on the given Context.
		BillingLogic billingLogic = new BillingLogic(context);
		billingLogic.dismissFloatView();
	}

	/**
	 * 关闭浮动球<br/>
	 * 
	 * @param context
	 * @return void
	 */
	public static void userCenterFloatViewDestory(Context context) {
		Log.d(TAG, "BillingService.userCenterFloatViewDestory(" + context
				+ ");");

		BillingLogic billingLogic = new BillingLogic(context);
		billingLogic.destoryFloatView();
	}

	/**
	 * 创建平台充值订单接口<br/>
	 * 
	 * @param context
	 * @param accountId
	 *            游戏账号id 不能为空
	 * @param partnerId
	 *            游戏方渠道 不能为空(如果小于三位,自动补0)
	 * @param serverId
	 *            游戏服务器id 不能为空
	 * @param extra
	 *            扩展参数
	 * @param billingCallback
	 *            回调函数
	 * @return void
	 */
	public static void createThirdOrder(Context context, String accountId,
			String partnerId, String serverId, Bundle extra,
			BillingCallback billingCallback) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.createThirdOrder(");
		sb.append("context=" + context);
		sb.append(",accountId=" + accountId);
		sb.append(",partnerId=" + partnerId);
		sb.append(",serverId=" + serverId);
		sb.append(",extra=" + extra);
		sb.append(",billingCallback=" + billingCallback);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);

		// Checks use only the arguments, not DataCache, so this call needs no earlier setServerId;
		// the serverId passed here is the one used.
		if (TextUtils.isEmpty(accountId)) {
			AlertUtil.show(context, "accountId param is null");
			return;
		}

		if (TextUtils.isEmpty(partnerId)) {
			AlertUtil.show(context, "partnerId param is null");
			return;
		}

		if (TextUtils.isEmpty(serverId)) {
			AlertUtil.show(context, "serverId param is null");
			return;
		}

		// 小于三位 补0
		while (partnerId.length() < 3) {
			// Pads on the left with zeros to at least three characters: "7" becomes "007" and "42"
			// becomes "042", while "1234" is kept whole and never cut.
			partnerId = "0" + partnerId;
		}

		if (billingCallback == null) {
			billingCallback = new BillingCallback();
		}

		ImportParams importParams = new ImportParams();
		importParams.extra = extra;
		importParams.billingCallback = billingCallback;
		DataCache.getInstance().importParams = importParams;

		BillingLogic billingLogic = new BillingLogic(context);
		// The padded partnerId is passed on, not the caller's original string.
		billingLogic.createThirdOrderNo(accountId, partnerId, serverId);
	}

	/**
	 * Domestic order creation is allowed only for BillingVersion.SNAIL and, unlike payment, needs
	 * no current account and no arguments besides extra; BillingLogic.createOrderNo does the work.
	 */
	public static void createOrder(Context context, Bundle extra,
			BillingCallback billingCallback) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.createOrder(");
		sb.append("context=" + context);
		sb.append(",extra=" + extra);
		sb.append(",billingCallback=" + billingCallback);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);

		if (DataCache.getInstance().billingVersion != BillingVersion.SNAIL) {
			AlertUtil.show(context, "this Version is not support");
			return;
		}

		if (billingCallback == null) {
			billingCallback = new BillingCallback();
		}

		ImportParams importParams = new ImportParams();
		importParams.extra = extra;
		importParams.billingCallback = billingCallback;
		DataCache.getInstance().importParams = importParams;

		BillingLogic billingLogic = new BillingLogic(context);
		billingLogic.createOrderNo();
	}

	/**
	 * 发起游戏充值<br/>
	 * 
	 * @param context
	 * @param orderNo
	 *            充值订单号
	 * @param productName
	 *            充值商品
	 * @param productPrice
	 *            充值价格
	 * @param extra
	 *            扩展参数
	 * @param billingCallback
	 *            回调函数
	 * @return void
	 */
	public static void payment(Context context, String orderNo,
			String productName, String productPrice, Bundle extra,
			BillingCallback billingCallback) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.payment(");
		sb.append("context=" + context);
		sb.append(",orderNo=" + orderNo);
		sb.append(",productName=" + productName);
		sb.append(",productPrice=" + productPrice);
		sb.append(",extra=" + extra);
		sb.append(",billingCallback=" + billingCallback);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);

		// 检测订单类型
		if (DataCache.getInstance().billingVersion != BillingVersion.SNAIL) {
			AlertUtil.show(context, "this Version is not support");
			return;
		}
		// 检测帐号
		Account account = AccountManager.getCurrentAccount();
		// A current account is needed, set through the login and loginSuccess flow, as the alert
		// text says.
		if (account == null) {
			AlertUtil.show(context,
					"please use both login() and loginSuccess() method first");
			return;
		}

		// 检测订单号
		if (TextUtils.isEmpty(orderNo)) {
			AlertUtil.show(context, "orderNo param is null");
			return;
		}
		// 检测商品名
		if (TextUtils.isEmpty(productName)) {
			AlertUtil.show(context, "productName param is null");
			return;
		}
		// 检测价格
		if (TextUtils.isEmpty(productPrice)) {
			AlertUtil.show(context, "price param is null");
			return;
		}
		try {
			// The price must parse as a BigDecimal: "6", "0.99" and "1e2" parse, while "6 yuan"
			// fails; the parsed value is thrown away.
			new BigDecimal(productPrice);
		} catch (Exception e) {
			AlertUtil.show(context, "price param is error");
			return;
		}

		// compareTo ignores scale, so "0", "0.00" and "0e3" are all refused as zero.
		if (new BigDecimal(productPrice).compareTo(BigDecimal.ZERO) == 0) {
			AlertUtil.show(context, "price param is error");
			return;
		}

		if (billingCallback == null) {
			billingCallback = new BillingCallback();
		}

		// Order fields are stored as strings; productPrice keeps the caller's original text, not
		// the parsed number.
		ImportParams importParams = new ImportParams();
		importParams.order = orderNo;
		importParams.productName = productName;
		importParams.productPrice = productPrice;
		importParams.extra = extra;
		importParams.billingCallback = billingCallback;
		DataCache.getInstance().importParams = importParams;

		// PaymentStatePage starts with no arguments, so the importParams stored above is the only
		// data this method hands over.
		BillingActivity.startPage(PaymentStatePage.class);
	}

	/**
	 * 选择支付渠道后然后支付<br/>
	 * 
	 * @param context
	 * @param extra
	 *            扩展参数
	 * @param billingCallback
	 *            回调函数
	 * @return void
	 */
	public static void selectPaymentStateAbroad(final Context context,
			Bundle extra, BillingCallback billingCallback) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.selectPaymentStateAbroad(");
		sb.append("context=" + context);
		sb.append(",extra=" + extra);
		sb.append(",billingCallback=" + billingCallback);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);

		// Apart from supplying a default callback there is no check at all, not even gameId or
		// version, before the page opens.
		if (billingCallback == null) {
			billingCallback = new BillingCallback();
		}

		ImportParams importParams = new ImportParams();
		importParams.extra = extra;
		importParams.billingCallback = billingCallback;
		DataCache.getInstance().importParams = importParams;

		BillingActivity.startPage(PaymentStateSelectPage.class);
	}

	/**
	 * 创建海外订单并支付<br/>
	 * 
	 * @param context
	 * @param platformId
	 *            支付类型ID（必填）
	 * @param productId
	 *            产品ID
	 * @param productPrice
	 *            产品价格
	 * @param productName
	 *            产品名称
	 * @param productCurrency
	 *            产品币种
	 * @param productPoint
	 *            产品点数
	 * @param extra
	 *            扩展参数
	 * @param billingCallback
	 *            回调函数
	 * @return void
	 */
	public static void createOrderAbroad(Context context, String platformId,
			String productId, String productPrice, String productName,
			String productCurrency, String productPoint, Bundle extra,
			BillingCallback billingCallback) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.createOrderAbroad(");
		sb.append("context=" + context);
		sb.append(",platformId=" + platformId);
		sb.append(",productId=" + productId);
		sb.append(",productPrice=" + productPrice);
		sb.append(",productName=" + productName);
		sb.append(",productCurrency=" + productCurrency);
		sb.append(",productPoint=" + productPoint);
		sb.append(",extra=" + extra);
		sb.append(",billingCallback=" + billingCallback);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);

		// platformId must be non-empty, parse as a decimal int ("3" passes, "3.0" or "abc" fail)
		// and be accepted by BillingFunction.hasPaymentId.
		if (TextUtils.isEmpty(platformId)) {
			AlertUtil.show(context, "platformId param is null");
			return;
		}

		int _platformId;
		try {
			_platformId = Integer.parseInt(platformId);
		} catch (Exception e) {
			AlertUtil.show(context, "platformId param is error");
			return;
		}

		if (!BillingFunction.hasPaymentId(_platformId)) {
			AlertUtil.show(context, "this Version is not support");
			return;
		}

		// Each call creates a new PaymentParams in place of any earlier one, and at this point it
		// holds only the parsed platformId.
		DataCache.getInstance().paymentParams = new PaymentParams();
		DataCache.getInstance().paymentParams.platformId = _platformId;

		if (billingCallback == null) {
			billingCallback = new BillingCallback();
		}

		// The product fields are stored without any check; platformId is the only argument tested.
		ImportParams importParams = new ImportParams();
		importParams.productId = productId;
		importParams.productPrice = productPrice;
		importParams.productName = productName;
		importParams.productCurrency = productCurrency;
		importParams.productPoint = productPoint;
		importParams.extra = extra;
		importParams.billingCallback = billingCallback;
		DataCache.getInstance().importParams = importParams;

		BillingLogic billingLogic = new BillingLogic(context);
		billingLogic
				.createOrderAbroad(DataCache.getInstance().paymentParams.platformId);
	}

	/**
	 * 海外支付<br/>
	 * 
	 * @param context
	 * @param orderNo
	 *            充值订单号 (不能为空)
	 * @param billingCallback
	 *            回调函数
	 * @return void
	 */
	public static void paymentAbroad(Context context, String orderNo,
			BillingCallback billingCallback) {
		StringBuilder sb = new StringBuilder();
		sb.append("BillingService.paymentAbroad(");
		sb.append("context=" + context);
		sb.append(",orderNo=" + orderNo);
		sb.append(",billingCallback=" + billingCallback);
		sb.append(");");
		Log.d(TAG, sb.toString());

		initContext(context);

		// 检测订单号
		if (TextUtils.isEmpty(orderNo)) {
			AlertUtil.show(context, "orderNo param is null");
			return;
		}

		if (billingCallback == null) {
			billingCallback = new BillingCallback();
		}

		// Changes the existing importParams rather than making a new one, so product fields stored
		// by createOrderAbroad are kept; this relies on an earlier call having stored
		// importParams.
		DataCache.getInstance().importParams.order = orderNo;
		DataCache.getInstance().importParams.billingCallback = billingCallback;

		BillingLogic billingLogic = new BillingLogic(context);
		// BillingLogic.paymentAbroad receives no arguments and works from the order and callback
		// just written to importParams.
		billingLogic.paymentAbroad();
	}

}
