/*
 * Composes an invitation SMS, sends it to each contact chosen on the selection page, and reports
 * the successful recipients to a server. On create it requests the already-recommended friend
 * list. When that succeeds, it reads the phone and SIM contacts, marks the ones already
 * recommended, and publishes both lists into RecommendFirendsData for the selection pages.
 * Pressing send sends one SMS per entry of RecommendFirendsData.selectData. Each sent-result
 * broadcast advances index; once every recipient has reported, the comma-joined successful numbers
 * are uploaded, and a successful upload re-requests the friend list. The fields index, recommends
 * and sendMsg are shared by onClick, the receiver and upData.
 */
package com.cyrorel.page;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.data.RecommendFirendsData;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.session.RecommendFriendsGetPhoneSession;
import com.cyrorel.session.RecommendFriendsSendPhoneSession;
import com.cyrorel.session.data.ReceiveData;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecommendFirendsSendPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener{

	private View buttonBack;
	private View buttonClose;

	private View buttonSelect;
	private View buttonAlready;
	private TextView textReceiver;//收信人
	private TextView inputSend;//发件内容
	private View buttonSend;//发送
	/**
	 * Blank-stripped numbers from the phone contacts; SimQuery skips SIM entries already in it.
	 * The shown code never clears it, so it keeps growing across getPhoneContracts calls.
	 */
	private List<String> phonenumberlist = new ArrayList<String>();
	/**
	 * Built by getPhoneContracts and published as RecommendFirendsData.myPhoneReceive, so the
	 * selection page checks, sorts and edits this same list object.
	 */
	private List<ReceiveData> list;
	/**
	 * Replaced by each friend-list response; Comparison fills in names from matching contacts.
	 */
	private List<ReceiveData> friends;
	
	/**
	 * These action strings must match between the intents built in sendSMS and the filters
	 * registered in onCreate, or no send result arrives.
	 */
	private String SENT_SMS_ACTION="SENT_SMS_ACTION"; 
    private String DELIVERED_SMS_ACTION="DELIVERED_SMS_ACTION";
    private String sendPhoneNumber;
    private String sendMsg;
	/**
	 * Successful recipients, each prefixed with a comma: two successes A and B give ",A,B", and
	 * substring(1) yields "A,B" for upload.
	 */
	private String recommends = "";
    /**
     * Counts the sent-result callbacks of the current batch, successes and failures alike, and is
     * compared with selectData.size().
     */
    private int index = 0;
    private RecommendFriendsSendPhoneSession sentSession;
    private RecommendFriendsGetPhoneSession getPhoneSession;
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_recommend_friends_send_activity");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empties the shared contact list so the selection page shows nothing stale until the
		// friend-list reply rebuilds it.
		RecommendFirendsData.myPhoneReceive.clear(); 
		list = new ArrayList<ReceiveData>();
		friends = new ArrayList<ReceiveData>();
		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		
		buttonSelect = findViewById(ResUtil.getViewId("cyrorel_recommend_friends_button_select"));
		buttonAlready = findViewById(ResUtil.getViewId("cyrorel_recommend_friends_button_already"));
		textReceiver =  (TextView) findViewById(ResUtil.getViewId("cyrorel_recommend_friends_text_receiver"));
		inputSend = (TextView) findViewById(ResUtil.getViewId("cyrorel_recommend_friends_input"));
		inputSend.setText(getMessageString());
		buttonSend = findViewById(ResUtil.getViewId("cyrorel_recommend_friends_button_send"));
		inputSend.setOnClickListener(this);
		buttonSelect.setOnClickListener(this);
		buttonAlready.setOnClickListener(this);
		buttonSend.setOnClickListener(this);
		
		
		// Android 14 起动态注册须指明是否导出; 发送结果由本应用的 PendingIntent 发来
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Both receivers are registered before any SMS can be sent, and they are unregistered
			// in onDestroy.
			getActivity().registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION), Context.RECEIVER_NOT_EXPORTED);
			getActivity().registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION)); 
			getActivity().registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
		}
        // The session is created inside the listener and kept in getPhoneSession, so onHttpResult
        // can tell this reply apart from an upload reply.
        BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(getContext(),
				new BillingSessionHttpApp.RequestHttpSesssionListener() {

					@Override
					public HttpSession getRequestHttpSesssion() {
						getPhoneSession = new RecommendFriendsGetPhoneSession();
						return getPhoneSession;
					}
				});
        billingHttpApp.setOnHttpResultListener(this);
        billingHttpApp.request();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		String names = "";
		// Each name is prefixed with a comma, and the first one is stripped afterwards: Li and
		// Wang become ",Li,Wang", then "Li,Wang". With no selection, the receiver text keeps its
		// previous value.
		for(int i = 0;i<RecommendFirendsData.selectData.size();i++){
			names = names+","+RecommendFirendsData.selectData.get(i).getName();
			System.out.println("---"+names);
		}
		
		if(names.length()>0){
			textReceiver.setText(names.substring(1));
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(sendMessage);//注销广播    
        getActivity().unregisterReceiver(receiver);//注销广播    
	}
	/**
	 * 获取发送信息的内容  邀请信息
	 */
	private String getMessageString() {
		// Fills the invitation template with game name, server name and download link. Any
		// exception yields "", which onClick treats as nothing to send.
		try {
			String gameName = DataCache.getInstance().gameName;
			String serverName = DataCache.getInstance().serverName;
			String downloadUrl = ResUtil.getString("cyrorel_config_download");
			return String.format(ResUtil.getString("cyrorel_friend_content"),
					gameName, serverName, downloadUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	@Override
	public void onClick(View v) {
		// Tapping the message text opens the download link in a browser through an implicit VIEW
		// intent.
		if (v.equals(inputSend)) {
			Intent intent = new Intent();// 隐式启动浏览器
			intent.setAction("android.intent.action.VIEW");
			Uri url = Uri.parse(ResUtil.getString("cyrorel_config_download"));
			intent.setData(url);
			getContext().startActivity(intent);
		} else if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonClose)) {
			getActivity().finish();
		}else if(v.equals(buttonSelect))
		{
			getPageManager().forward(RecommendFriendsPage.class);
		}else if(v.equals(buttonAlready))
		{
			getPageManager().forward(RecommendFirendsAlreadyPage.class);
		}else if(v.equals(buttonSend))
		{
			// Disabled to stop a second batch while one is in flight. It is enabled again when
			// input or selection is empty, on any failed send, or when upData builds its session.
			buttonSend.setClickable(false);
			sendMsg = inputSend.getText().toString();
			if(TextUtils.isEmpty(sendMsg) || RecommendFirendsData.selectData.isEmpty()){
				buttonSend.setClickable(true);
				return;
			}
			// Both counters are reset because the receiver decides "batch complete" by comparing
			// index with the selection size.
			recommends = "";
			index = 0;
			for(int i = 0;i<RecommendFirendsData.selectData.size();i++){
				sendSMS(RecommendFirendsData.selectData.get(i).getPhone(),sendMsg);
				System.out.println("发送短信·····"+RecommendFirendsData.selectData.get(i).getPhone());
			}
			
		}
	}
	/**
	 * 获取手机通讯录联系人信息
	 */
	public List<ReceiveData> getPhoneContracts() {
		// Rebuilds the contact list on every friend-list reply.
		list.clear();
		// 得到ContentResolver对象     
		ContentResolver cr = getContext().getContentResolver();
	      // 取得电话本中开始一项的光标     
	    Cursor cursor =  cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, null, null, null);    
	    if (cursor != null) 
	    {    
	        while (cursor.moveToNext())
	        {    
	            //取得联系人名字
	            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
	            String name = cursor.getString(nameFieldColumnIndex);
	            //取得电话号码
	            String number =  cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
	            System.out.println(name+"--getPhoneContracts---"+BillingStringUtil.replaceBlank(number));
	            // Only numbers that pass isValidateMobile after blanks are removed become entries.
	            if(BillingStringUtil.isValidateMobile(BillingStringUtil.replaceBlank(number))){
	            	ReceiveData receiver = new ReceiveData();
		            receiver.setIsCheck(false);
		            receiver.setName(name);
		            receiver.setPhone(BillingStringUtil.replaceBlank(number));
		            list.add(receiver);
		            phonenumberlist.add(BillingStringUtil.replaceBlank(number));
	            }
	        }    
	    	cursor.close();
	    }
		// SIM contacts are appended before Comparison, so they can be marked as already sent too.
		SimQuery(getContext()); 
		Comparison();
		if(list.size()==0){
			Toast.makeText(getContext(), ResUtil.getString("cyrorel_friend_error_no_data"), Toast.LENGTH_SHORT).show();
		}
	    return list ;
	}
	private void Comparison()
	{
		// Nested loop: for every server friend whose S_RECOMMENDED equals a contact's phone, the
		// contact's name is copied onto the friend and the contact is flagged isSent. Both lists
		// are then published to RecommendFirendsData.
		for(int i = 0;i<friends.size();i++)
		{
			System.out.println(i+"---friends--name"+friends.get(i).getS_RECOMMENDED());
			for(int j = 0;j<list.size();j++)
			{
				if(friends.get(i).getS_RECOMMENDED().equals(list.get(j).getPhone())){
					friends.get(i).setName(list.get(j).getName());
					list.get(j).setIsSent(true);
				}
			}
		
		}
		RecommendFirendsData.myGameReceice = friends;
		RecommendFirendsData.myPhoneReceive = list;
		System.out.println("myGameReceice--"+RecommendFirendsData.myGameReceice.size());
		System.out.println("myPhoneReceive--"+RecommendFirendsData.myPhoneReceive.size());
	}
	/**
	 * 短信接收和发送监听器
	 */
	private BroadcastReceiver sendMessage=new BroadcastReceiver(){    
        @Override
        public void onReceive(Context context, Intent intent) {    
            // The result code is what SmsManager set for this recipient's PendingIntent.
            switch (getResultCode())    
            {    
            case Activity.RESULT_OK:    
                // The phone extra identifies which recipient this broadcast belongs to, because
                // sendSMS gives each number its own PendingIntent.
                recordAfterSendSms(intent.getStringExtra("phone"),sendMsg);
                break;    
            default:    
                Toast.makeText(context, "短信发送失败", Toast.LENGTH_SHORT).show();    
                // If every send fails, recommends stays empty, so nothing is uploaded and index is
                // not reset.
                buttonSend.setClickable(true);
                // 失败的也计数, 全部回报后上报已发出的好友
                if(++index==RecommendFirendsData.selectData.size()&&recommends.length()>0){
                	upData(BillingStringUtil.replaceBlank(recommends.substring(1)));
                }
                break;    
            }    
        }    
    }; 
	/**
	 * Delivery reports are received but ignored.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver(){    
        @Override
        public void onReceive(Context context, Intent intent) {    
           
        }    
    };  
    /**
     * 发送短信
     */
    private void sendSMS(String PhoneNumber,String MessageStr) {
        // An empty message falls back to the template from getMessageString; a non-empty one is
        // stored in sendMsg, which is what recordAfterSendSms later logs.
        sendPhoneNumber = PhoneNumber;
    	if(MessageStr!=null&&!MessageStr.equals("")){
    		sendMsg = MessageStr;
    	}else{
    		MessageStr = getMessageString();
    	}
        SmsManager smsManager = SmsManager.getDefault();
        Intent sentIntent = new Intent(SENT_SMS_ACTION);  
        sentIntent.putExtra("phone", PhoneNumber);// 每位收信人一个回执, 带上自己的号码
        // Using the number's hash as the request code keeps PendingIntents for different numbers
        // apart, so each keeps its own phone extra instead of reusing an earlier one.
        PendingIntent sendIntent = PendingIntent.getBroadcast(getActivity(), PhoneNumber.hashCode(), sentIntent, PendingIntent.FLAG_IMMUTABLE);  
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);  
        // All delivery intents share request code 0 and carry no extras.
        PendingIntent deliverIntents = PendingIntent.getBroadcast(getActivity(), 0, deliverIntent, PendingIntent.FLAG_IMMUTABLE);  
        // 70 characters is the single-part limit for 16-bit encoded SMS; anything longer is split
        // into parts.
        if (MessageStr.length() > 70) {
            ArrayList<String> msgs = smsManager.divideMessage(MessageStr);
            // 各段拼成一条长短信发出, 只有最后一段带发送回执, 每位收信人只回报一次
            ArrayList<PendingIntent> sendIntents = new ArrayList<PendingIntent>(Collections.nCopies(msgs.size() - 1, (PendingIntent) null));
            // With three parts, the list becomes [null, null, sendIntent], so only the final part
            // triggers the sendMessage receiver.
            sendIntents.add(sendIntent);
            smsManager.sendMultipartTextMessage(PhoneNumber, null, msgs, sendIntents, new ArrayList<PendingIntent>(Collections.nCopies(msgs.size(), deliverIntents)));

        } else {
           smsManager.sendTextMessage(PhoneNumber, null, MessageStr, sendIntent,deliverIntents);
           
            }
    }
    /**
     * Called once per successful send. It counts the send, appends the address, and writes a
     * sent-type row (type 2, unread) into the SMS provider. When the count reaches the selection
     * size, the batch is uploaded. Example: three selected, the first failing and the next two
     * succeeding; the third callback makes index 3 and uploads "B,C".
     */
    public void recordAfterSendSms(String address, String body) {  
    	index++;
    	recommends = recommends+","+address;
        ContentValues values = new ContentValues();  
        values.put("date", System.currentTimeMillis());  
        values.put("read", 0);  
        values.put("type", 2);  
        values.put("address", address);  
        values.put("body", body);  
        //把信息插入短信息表的数据库  
        getActivity().getContentResolver().insert(Uri.parse("content://sms"), values);
        System.out.println(index+"发送短信---"+address);
        if(index==RecommendFirendsData.selectData.size()){
        	 upData(BillingStringUtil.replaceBlank(recommends.substring(1)));
        	 Toast.makeText(getContext(), "短信发送成功", Toast.LENGTH_SHORT).show();  
        }
    } 
    /**
     * The button is re-enabled and index reset when the session is requested, not when the reply
     * arrives.
     */
    private void upData(final String phoneNumbers) {
   
    	BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(getContext(),
				new BillingSessionHttpApp.RequestHttpSesssionListener() {

					@Override
					public HttpSession getRequestHttpSesssion() {
						sentSession = new RecommendFriendsSendPhoneSession(phoneNumbers);
						buttonSend.setClickable(true);
						index = 0;
						return sentSession;
					}
				});
         billingHttpApp.setOnHttpResultListener(this);
         billingHttpApp.request();
	}
	@Override
	public void onHttpResult(HttpResult httpResult) {
			// Failed replies are ignored for both request types.
			if (httpResult.isSuccess()) {
				HttpSession httpSession = httpResult.getHttpSession();
				// Replies are routed by comparing the returned session with the two stored session
				// objects.
				if(httpSession.equals(sentSession)){
					// After a successful upload, the friend list is requested again, so newly
					// recommended contacts get marked as sent.
					RecommendFriendsSendPhoneSession.JsonData jsonData = new RecommendFriendsSendPhoneSession.JsonData((String)httpSession.getResponseData());
					System.out.println("----jsonData--"+jsonData.getFailPutIn());
					BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(getContext(),
							new BillingSessionHttpApp.RequestHttpSesssionListener() {

								@Override
								public HttpSession getRequestHttpSesssion() {
									getPhoneSession = new RecommendFriendsGetPhoneSession();
									return getPhoneSession;
								}
							});
			        billingHttpApp.setOnHttpResultListener(this);
			        billingHttpApp.request();
					
				}
				
				else if(httpSession.equals(getPhoneSession)){
					RecommendFriendsGetPhoneSession.JsonData jsonData = new RecommendFriendsGetPhoneSession.JsonData((String)httpSession.getResponseData());
					friends.clear();
					friends = jsonData.getFriends();
					// Remaining invitation quota: with a total of 10 and a current number of 3,
					// RecommendFriendsPage allows at most 7 selections.
					RecommendFirendsData.number = jsonData.getCurrent_total()-jsonData.getCurrent_number();
					System.out.println(RecommendFirendsData.number+"----friends--"+jsonData.getCurrent_total());
					// Contacts are loaded only after the friend list arrives, because Comparison
					// needs friends filled.
					getPhoneContracts();
				}
				
				
	    }
	}
	
	 /**
     * 读取SIM卡存储的联系人
     * @param context
     * @return
     */
    public  List SimQuery(Context context){
        // Reads contacts stored on the SIM card's ADN table. It adds those whose raw number passes
        // isValidateMobile and whose blank-stripped number is not already among the phone
        // contacts.
        Uri uri = Uri.parse("content://icc/adn");
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null,null);
         
        if(cursor!=null){
            while(cursor.moveToNext()){
                // The _id value is read and then immediately overwritten by the name column.
                String name= cursor.getString(cursor.getColumnIndex("_id"));
                name= cursor.getString(cursor.getColumnIndex("name"));
                String number= cursor.getString(cursor.getColumnIndex("number"));
                System.out.println(name+"--SimQuery---"+number);
                if(BillingStringUtil.isValidateMobile(number)&&!phonenumberlist.contains(BillingStringUtil.replaceBlank(number))){
                	ReceiveData receiver = new ReceiveData();
    	            receiver.setIsCheck(false);
    	            receiver.setName(name);
    	            receiver.setPhone(BillingStringUtil.replaceBlank(number));
    	            list.add(receiver);
                }
            }
            cursor.close();
        }
         
        return list;
    }
}
