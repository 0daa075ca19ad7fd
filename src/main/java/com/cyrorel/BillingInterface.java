/*
 * Exposes the server calls for accounts, account security, activation codes, anti-addiction,
 * referrals, cards and user info as static methods. Each method builds one HttpSession subclass
 * from its arguments and hands it to the shared http helper. The helper sends the session through
 * a new HttpApp with its dialog and error toasts turned off, then reports through Callback: the
 * session's response string on success, or a Chinese message chosen from the HttpError on failure.
 * Host parameters are set by BillingService.initHostParams when the class is first loaded, before
 * any request method can run.
 */
package com.cyrorel;

import android.content.Context;

import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpResult.HttpError;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.session.ActiveQuerySession;
import com.cyrorel.session.ActiveSession;
import com.cyrorel.session.BillingLoginSession;
import com.cyrorel.session.BindAccountSession;
import com.cyrorel.session.BindEmailChangeCheckCodeSession;
import com.cyrorel.session.BindEmailChangeSendNewSession;
import com.cyrorel.session.BindEmailChangeSendOldSession;
import com.cyrorel.session.BindEmailChangeSession;
import com.cyrorel.session.BindEmailSendSession;
import com.cyrorel.session.BindEmailSession;
import com.cyrorel.session.BindMobileChangeCheckCodeSession;
import com.cyrorel.session.BindMobileChangeSendNewSession;
import com.cyrorel.session.BindMobileChangeSendOldSession;
import com.cyrorel.session.BindMobileChangeSession;
import com.cyrorel.session.BindMobileSendSession;
import com.cyrorel.session.BindMobileSession;
import com.cyrorel.session.EpsAuthSession;
import com.cyrorel.session.EpsQuerySession;
import com.cyrorel.session.ForgetPwdQueryEmailSession;
import com.cyrorel.session.ForgetPwdQueryMobileSession;
import com.cyrorel.session.ForgetPwdResetEmailSession;
import com.cyrorel.session.ForgetPwdResetMobileSession;
import com.cyrorel.session.ForgetPwdSendEmailSession;
import com.cyrorel.session.ForgetPwdSendMobileSession;
import com.cyrorel.session.ImsiQuerySession;
import com.cyrorel.session.MobileUpdatePasswdSession;
import com.cyrorel.session.ModifyPwdSession;
import com.cyrorel.session.OneKeyToLoginSession;
import com.cyrorel.session.QueryUserInfoSession;
import com.cyrorel.session.RecommendFriendsGetPhoneSession;
import com.cyrorel.session.RecommendFriendsSendPhoneSession;
import com.cyrorel.session.RegisterCommonSession;
import com.cyrorel.session.RegisterMoblieSendSession;
import com.cyrorel.session.RegisterMoblieSession;
import com.cyrorel.session.RegisterRandomSession;
import com.cyrorel.session.RegisterSquenceSession;
import com.cyrorel.session.UseCardSession;

/** Billing UI 接口 **/
public class BillingInterface {

    // 静态类初始化
    static {
        // A static initializer runs before the first static method call, so every session here is
        // built after the host parameters are set.
        BillingService.initHostParams();
    }

    /** Http网络访问 **/
    private static void http(Context context, final Callback callback, final HttpSession httpSession) {
        // Each request gets its own HttpApp and listener, and neither is reused.
        HttpApp httpApp = new HttpApp(context);
        // With the dialog and error toast turned off, all user feedback is left to whoever handles
        // the callback.
        httpApp.setDialogUseful(false);
        httpApp.setShowErrorToast(false);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {

            @Override
            public void onHttpResult(HttpResult httpResult) {
                // Every session passed in must return a String from getResponseData, because the
                // value is cast without a check.
                if (httpResult.isSuccess()) {
                    String data = (String) httpSession.getResponseData();
                    // callback may be null, in which case the outcome is discarded.
                    if (callback != null) {
                        callback.onCallback(true, data, null);
                    }
                } else {
                    // error stays null for any HttpError not listed below, so the callback can
                    // receive null for both result and error.
                    String error = null;
                    if(httpResult.getHttpError() == HttpError.CONNECT_FAILED){
                        error = "无法连接服务器";
                    }
                    else if(httpResult.getHttpError() == HttpError.CONNECT_TIME_OUT){
                        error = "连接服务器超时";
                    }
                    else if(httpResult.getHttpError() == HttpError.RESPONSE_ERROR){
                        // For RESPONSE_ERROR the server's message is taken from getExtra()[0] and
                        // appended after the prefix.
                        error = "服务器返回：" + httpResult.getExtra()[0];
                    }
                    else if(httpResult.getHttpError() == HttpError.ERROR){
                        error = "未知错误";
                    }
                    else if(httpResult.getHttpError() == HttpError.OUT_OF_MEMORY){
                        error = "内存不足";
                    }
                    if (callback != null) {
                        // Callers tell a failure apart by the null result and the error text.
                        callback.onCallback(true, null, error);
                    }
                }
            }
        });
        httpApp.request(httpSession);
    }

    // --------------------------------------- 帐号系统 -------------------------------------------------------------------
    /**
     * 普通注册
     * @param callback
     * @param account
     * @param pwd
     * @param gameId
     */
    public static void registerCommon(Context context, final Callback callback, String account, String pwd, String gameId) {
        // Sends the account, password and game id in one request; nothing is checked locally, so
        // empty or null values go to the session as given.
        HttpSession httpSession = new RegisterCommonSession(account, pwd, gameId);
        http(context, callback, httpSession);
    }

    /**
     * 手机注册 - 发送验证码
     * @param callback
     * @param mobileNo
     */
    public static void registerMoblieSend(Context context,  final Callback callback, String mobileNo) {
        // First step of mobile registration: requests an SMS code for mobileNo, which
        // registerMoblie then sends back.
        HttpSession httpSession = new RegisterMoblieSendSession(mobileNo);
        http(context, callback, httpSession);
    }

    /**
     * 手机注册
     * @param callback
     * @param smsCode
     * @param account
     * @param pwd
     * @param gameId
     */
    public static void registerMoblie(Context context, final Callback callback, String smsCode, String account, String pwd, String gameId) {
        // Second step: the SMS code from registerMoblieSend is sent together with the new account,
        // password and game id.
        HttpSession httpSession = new RegisterMoblieSession(smsCode, account, pwd, gameId);
        http(context, callback, httpSession);
    }

    /**
     * 随机注册
     * @param context
     * @param callback
     * @param gameId
     */
    public static void registerRandom(Context context, final Callback callback, String gameId) {
        // Takes only the game id, with no account or password.
        HttpSession httpSession = new RegisterRandomSession(gameId);
        http(context, callback, httpSession);
    }

    /**
     * 流水注册
     * @param context
     * @param callback
     */
    public static void registerSquence(Context context, final Callback callback) {
        HttpSession httpSession = new RegisterSquenceSession();
        http(context, callback, httpSession);
    }


    /**
     * 登陆帐号
     * @param callback
     * @param account
     * @param pwd
     * @param uuid
     * @param gameId
     */
    public static void billingLogin(Context context, final Callback callback, String account, String pwd, String uuid, String gameId) {
        // uuid is sent alongside the credentials; the security calls below also take a uuid,
        // together with sessionId and aid.
        HttpSession httpSession = new BillingLoginSession(account, pwd, uuid, gameId);
        http(context, callback, httpSession);
    }

    /** 绑定账户（帐号）
     * @param account
     * @param pwd
     * @param aliase
     * @param newPwd
     */
    public static void bindAccount(Context context, final Callback callback, String account, String pwd, String aliase, String newPwd) {
        // The current account and pwd are sent beside aliase and newPwd, all as given.
        HttpSession httpSession = new BindAccountSession(account, pwd, aliase, newPwd);
        http(context, callback, httpSession);
    }

    // --------------------------------------- 账号安全系统 -------------------------------------------------------------------
    /** 修改密码 **/
    public static void modifyPwd(Context context, final Callback callback, String sessionId, String uuid, String aid, String gameId, String oldPwd, String newPwd) {
        // All five calls from here through bindMobile take the same sessionId, uuid, aid and
        // gameId before their own fields.
        HttpSession httpSession = new ModifyPwdSession(sessionId, uuid, aid, gameId, oldPwd, newPwd);
        http(context, callback, httpSession);
    }

    /** 邮箱验证 - 发送验证码 **/
    public static void bindEmailSend(Context context, final Callback callback, String sessionId, String uuid, String aid, String gameId, String email, String account) {
        // Email binding takes two calls: this one sends a code to the email, then bindEmail
        // repeats the same email and account and adds that code.
        HttpSession httpSession = new BindEmailSendSession(sessionId, uuid, aid, gameId, email, account);
        http(context, callback, httpSession);
    }

    /** 邮箱验证 - 确认 **/
    public static void bindEmail(Context context, final Callback callback, String sessionId, String uuid, String aid, String gameId, String email, String account, String code) {
        HttpSession httpSession = new BindEmailSession(sessionId, uuid, aid, gameId, email, account, code);
        http(context, callback, httpSession);
    }

    /** 手机验证 - 发送验证码 **/
    public static void bindMobileSend(Context context, final Callback callback, String sessionId, String uuid, String aid, String gameId, String mobile) {
        // Mobile binding follows the same two-call pattern, with bindMobile adding the received
        // code.
        HttpSession httpSession = new BindMobileSendSession(sessionId, uuid, aid, gameId, mobile);
        http(context, callback, httpSession);
    }

    /** 手机验证 - 确认 **/
    public static void bindMobile(Context context, final Callback callback, String sessionId, String uuid, String aid, String gameId, String mobile, String code) {
        HttpSession httpSession = new BindMobileSession(sessionId, uuid, aid, gameId, mobile, code);
        http(context, callback, httpSession);
    }

    /** 邮箱变更 - 发送原邮箱验证 **/
    public static void bindEmailChangeSendOld(Context context,  final Callback callback, String account) {
        // Changing an email takes four requests in order: send a code to the old email, check that
        // code, send a code to the new email, then confirm with the new code. Each step takes the
        // account but no session id.
        HttpSession httpSession = new BindEmailChangeSendOldSession(account);
        http(context, callback, httpSession);
    }

    /** 邮箱变更 - 确认原邮箱验证 **/
    public static void bindEmailChangeCheckCode(Context context, final Callback callback, String account, String oldCode) {
        HttpSession httpSession = new BindEmailChangeCheckCodeSession(account, oldCode);
        http(context, callback, httpSession);
    }

    /** 邮箱变更 - 发送新邮箱验证 **/
    public static void bindEmailChangeSendNew(Context context, final Callback callback, String account, String newEmail) {
        HttpSession httpSession = new BindEmailChangeSendNewSession(account, newEmail);
        http(context, callback, httpSession);
    }

    /** 邮箱变更 - 确认新邮箱验证 **/
    public static void bindEmailChange(Context context, final Callback callback, String account, String newEmail, String newCode) {
        HttpSession httpSession = new BindEmailChangeSession(account, newEmail, newCode);
        http(context, callback, httpSession);
    }

    /** 手机变更 - 发送原手机号验证码 **/
    public static void bindMobileChangeSendOld(Context context,  final Callback callback, String oldMobile) {
        // Changing a mobile number mirrors the email flow, but the first three steps are keyed
        // only by phone number and code, and only the final confirmation takes aid.
        HttpSession httpSession = new BindMobileChangeSendOldSession(oldMobile);
        http(context, callback, httpSession);
    }

    /** 手机变更 - 原手机号验证码确认 **/
    public static void bindMobileChangeCheckCode(Context context, final Callback callback, String oldMobile, String oldCode) {
        HttpSession httpSession = new BindMobileChangeCheckCodeSession(oldMobile, oldCode);
        http(context, callback, httpSession);
    }

    /** 手机变更 - 发送新手机号验证码 **/
    public static void bindMobileChangeSendNew(Context context, final Callback callback, String newMobile) {
        HttpSession httpSession = new BindMobileChangeSendNewSession(newMobile);
        http(context, callback, httpSession);
    }

    /** 手机变更 - 新手机号验证码确认 **/
    public static void bindMobileChange(Context context, final Callback callback, String aid, String newMobile, String newCode) {
        HttpSession httpSession = new BindMobileChangeSession(aid, newMobile, newCode);
        http(context, callback, httpSession);
    }

    /** 忘记密码 - 根据账号查询邮箱地址 **/
    public static void forgetPwdQueryEmail(Context context, final Callback callback, String account) {
        // Password recovery by email takes three steps: query the address bound to the account,
        // send a code there, then reset with the code and the new password. The mobile methods
        // below repeat the same three steps.
        HttpSession httpSession = new ForgetPwdQueryEmailSession(account);
        http(context, callback, httpSession);
    }

    /** 忘记密码 - 发送验证码到邮箱***/
    public static void forgetPwdSendEmail(Context context, final Callback callback, String account) {
        HttpSession httpSession = new ForgetPwdSendEmailSession(account);
        http(context, callback, httpSession);
    }

    /** 忘记密码 - 重置邮箱密码 **/
    public static void forgetPwdResetEmail(Context context, final Callback callback, String account, String code,String newPassword) {
        HttpSession httpSession = new ForgetPwdResetEmailSession(account, code, newPassword);
        http(context, callback, httpSession);
    }

    /** 忘记密码 - 根据账号查询手机号 **/
    public static void forgetPwdQueryMobile(Context context, final Callback callback, String account) {
        HttpSession httpSession = new ForgetPwdQueryMobileSession(account);
        http(context, callback, httpSession);
    }

    /** 忘记密码 - 发送验证码到手机 **/
    public static void forgetPwdSendMoblie(Context context, final Callback callback, String account) {
        HttpSession httpSession = new ForgetPwdSendMobileSession(account);
        http(context, callback, httpSession);
    }

    /** 忘记密码 - 重置手机密码 **/
    public static void forgetPwdResetMobile(Context context, final Callback callback, String account, String code, String newPassword) {
        HttpSession httpSession = new ForgetPwdResetMobileSession(account, code, newPassword);
        http(context, callback, httpSession);
    }

    // --------------------------------------- 激活码 -------------------------------------------------------------------
    /** 激活码 - 查询 **/
    public static void activeQuery(Context context,  final Callback callback, String serverId, String aid) {
        // The query is keyed by serverId and aid; redeeming a code adds the key and gameId.
        HttpSession httpSession = new ActiveQuerySession(serverId, aid);
        http(context, callback, httpSession);
    }

    /** 激活码 - 兑换 **/
    public static void active(Context context, final Callback callback, String key, String aid, String gameId, String serverId) {
        HttpSession httpSession = new ActiveSession(key, aid, gameId, serverId);
        http(context, callback, httpSession);
    }

    // --------------------------------------- 防沉迷系统 -------------------------------------------------------------------
    /** 防沉迷系统 - 查询身份信息 ***/
    public static void epsQuery(Context context, final Callback callback, String account) {
        // epsQuery looks up identity data for the account, and epsAuth submits realName and
        // identity for the same account.
        HttpSession httpSession = new EpsQuerySession(account);
        http(context, callback, httpSession);
    }

    /** 防沉迷系统 - 提交身份认证 **/
    public static void epsAuth(Context context, final Callback callback, String account, String realName, String identity) {
        HttpSession httpSession = new EpsAuthSession(account, realName, identity);
        http(context, callback, httpSession);
    }

    // --------------------------------------- 推荐系统 -------------------------------------------------------------------
    /** 推荐好友- 获取推荐人 **/
    public static void recommendFriendsGet(Context context, final Callback callback, String aid, String recommended) {
        // Takes aid and the referrer; recommendFriendsSend adds the account, server, role name and
        // ext.
        HttpSession httpSession = new RecommendFriendsGetPhoneSession(aid, recommended);
        http(context, callback, httpSession);
    }

    /** 推荐好友- 提交推荐人 **/
    public static void recommendFriendsSend(Context context, final Callback callback, String aid, String account, String recommended, String serverId, String gameRoleName, String ext) {
        HttpSession httpSession = new RecommendFriendsSendPhoneSession(aid, account, recommended, serverId, gameRoleName, ext);
        http(context, callback, httpSession);
    }

    // --------------------------------------- 使用卡密 -------------------------------------------------------------------
    public static void useCard(Context context, final Callback callback, String aid, String cardNo, String cardPwd, String type, String typeRelateId, String clientIp) {
        // The card number and password are forwarded with type, typeRelateId and clientIp in a
        // single UseCardSession.
        HttpSession httpSession = new UseCardSession(aid, cardNo, cardPwd, type, typeRelateId, clientIp);
        http(context, callback, httpSession);
    }

    // --------------------------------------- 一键登录 -------------------------------------------------------------------
    /**
     * 使用Imsi
     * @param callback
     * @param imsi
     */
    public static void imsiQuery(Context context, final Callback callback, String imsi) {
        // imsi is supplied by the caller; this class does not read it from the device.
        HttpSession httpSession = new ImsiQuerySession(imsi);
        http(context, callback, httpSession);
    }

    /**
     * 手机修改账号密码
     * @param callback
     * @param account
     */
    public static void mobileUpdatePass(Context context, final Callback callback, String account, String mobile, String smsCode, String oldPasswd, String newPasswd) {
        // The variable is typed as the concrete session class rather than HttpSession, but the
        // request still goes through the same http helper.
        MobileUpdatePasswdSession httpSession = new MobileUpdatePasswdSession(account, mobile, smsCode, oldPasswd, newPasswd);
        http(context, callback, httpSession);
    }

    /**
     * 用运行商口令登录帐号
     * @param callback
     * @param extendValue
     */
    public static void oneKeyToLoginb(Context context, final Callback callback, String extendValue, String gameId, String uuid, String imsi, String mobileNo, String version) {
        // All six caller values are passed unchanged to one session; no device data is read here.
        OneKeyToLoginSession httpSession = new OneKeyToLoginSession(extendValue, gameId, uuid, imsi, mobileNo, version);
        http(context, callback, httpSession);
    }

    // --------------------------------------- 查询用户信息 -------------------------------------------------------------------

    /**
     * 查询用户信息
     */
    public static void queryUserInfo(Context context, final Callback callback, String aid) {
        // aid is the only field that identifies the user for this query.
        QueryUserInfoSession httpSession = new QueryUserInfoSession(aid);
        http(context, callback, httpSession);
    }

    /** 回调接口 **/
    public interface Callback {
        /**
         * 回调
         *
         * @param success 是否完成
         * @param result  数据
         * @param error   错误
         */
        void onCallback(boolean success, String result, String error);
    }
}
