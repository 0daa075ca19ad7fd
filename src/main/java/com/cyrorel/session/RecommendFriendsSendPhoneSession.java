/*
 * Builds a signed request that submits a recommended mobile entry on behalf of an account, and
 * parses the list of entries the server failed to store. The single-argument constructor fills in
 * the account, server id and role name from AccountManager and DataCache and uses an empty ext;
 * the other constructor takes all six values. init sets the address, adds six pairs in a fixed
 * order and builds the parameters last. JsonData, unlike the other parsers here, reads its field
 * without checking the reply code.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFriendsSendPhoneSession extends BillingDataInfoHttpSession {
	
	public RecommendFriendsSendPhoneSession(String recommended) {
		super();
		String aid=AccountManager.getCurrentAccount().getAid();
		String account=AccountManager.getCurrentAccount().getAccount();
		String serverid=DataCache.getInstance().serverId;
		String gamerolename=DataCache.getInstance().gameRoleName;
		// Even when ext is empty, it is still sent as a pair.
		String ext="";
		init(aid,account,recommended,serverid,gamerolename,ext);
	}
	public RecommendFriendsSendPhoneSession(String aid,String account,String recommended,
			String serverid,String gamerolename,String ext){
		super();
		init(aid,account,recommended,serverid,gamerolename,ext);
	}
	private void  init(String aid,String account,String recommended,
			String serverid,String gamerolename,String ext)
	{
		DataCache dataCache = DataCache.getInstance();
		String hostName = dataCache.hostParams.hostBusiness;
		String address = String.format(
				"http://%s/fbi/ws/passport/recommend/put.do", 
				hostName);
		this.setAddress(address);
		addBillingPair("aid", aid);
		addBillingPair("account", account);
		addBillingPair("recommended", recommended);
		addBillingPair("serverid", serverid);
		// The role name is sent under the key gamerole.
		addBillingPair("gamerole",gamerolename);
		addBillingPair("ext", ext);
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
		private String failPutIn;
		public JsonData(String responseJsonString) {
			super();
			this.setResponseJson(responseJsonString);
			// Writes the whole raw reply to standard output every time a reply is parsed.
			System.out.println("jsonString---"+responseJsonString);
			try {
				JSONObject jsobj= new JSONObject(responseJsonString);
				// failPutIn must be a JSON array, and its text form is kept as a string. A missing
				// key or a value that is not an array throws JSONException and leaves failPutIn
				// null.
				failPutIn = jsobj.getJSONArray("failPutIn").toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		public String  getFailPutIn() {
			return failPutIn;
		}
	}
}
