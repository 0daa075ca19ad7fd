/*
 * Builds a signed query for the mobile numbers recommended by an account and parses the reply into
 * ReceiveData entries and two counters. The default constructor queries for the current account
 * with an empty recommended value, and the other passes both values through. Both end in init,
 * which sets the address, adds the two pairs and builds the parameters. JsonData parses the reply
 * only when its code is 1.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.session.data.ReceiveData;
import com.cyrorel.session.response.AbstractBaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFriendsGetPhoneSession extends BillingDataInfoHttpSession {
	
	public RecommendFriendsGetPhoneSession() {
		super();
		String aid=AccountManager.getCurrentAccount().getAid();
		// An empty string rather than null, so the recommended pair is still sent.
		String recommended="";
		init(aid,recommended);
	}
	/**
	 * 指定条件获取
	 */
	public RecommendFriendsGetPhoneSession(String aid,String recommended){
		super();
		init(aid,recommended);
	}
	private void  init(String aid,String recommended)
	{
		DataCache dataCache = DataCache.getInstance();
		String hostName = dataCache.hostParams.hostBusiness;
		String address = String.format(
				"http://%s/fbi/ws/passport/recommend/query.do", 
				hostName);
		this.setAddress(address);
		
		addBillingPair("aid", aid);
		addBillingPair("recommended", recommended);
		
		buildParamPair();
	}
	@Override
	public BillingSecurity getSecurity() {
		DataCache dataCache = DataCache.getInstance();
		if(dataCache.isSandbox){
			return BillingSecurity.securitySandbox2;
		}else{
			return BillingSecurity.security;
		}
	}
	
	public static class JsonData extends AbstractBaseResponse {
		private List<ReceiveData> friends;
		private int current_total;
		private int current_number;
		public JsonData(String responseJsonString) {
			super();

			this.setResponseJson(responseJsonString);

			try {
				if(this.getCode() == 1){
					// friends is created only here, so getFriends returns null for any reply whose
					// code is not 1.
					friends=new ArrayList<ReceiveData>();
					ReceiveData friend;
					JSONArray array= new  JSONObject(responseJsonString).getJSONArray("recommentedMobile");
					
					// current_total arrives as a string and is parsed, so "12" gives 12. A
					// non-numeric value throws NumberFormatException, which leaves the constructor
					// because only JSONException is caught.
					current_total = Integer.parseInt(((new JSONObject(responseJsonString)).getString("current_total")));
					// current_number, by contrast, is read directly as an int.
					current_number =  (new JSONObject(responseJsonString)).getInt("current_number");
					
					for (int i=0; i < array.length();i++){
						// Each array element is read as a string and passed to ReceiveData as is.
						friend=new ReceiveData(array.getString(i));
						friends.add(friend);
					}
				}
			} catch (JSONException e) {
				// On a JSON error, friends keeps whatever entries were added before the error,
				// possibly none.
				e.printStackTrace();
			}

		}

		public List<ReceiveData>  getFriends() {
			return friends;
		}
		public int getCurrent_total(){
			return current_total;
		}
		public int getCurrent_number(){
			return current_number;
		}
	}
}
