/*
 * Builds a signed request to the business host's currency configuration endpoint and parses its
 * reply. The constructor sets the address and adds two fixed billing pairs, then calls
 * buildParamPair last so the pairs it turns into parameters already exist. getSecurity picks the
 * credential set from the sandbox flag. The nested Response reads an SMS flag and a
 * comma-separated game list from the reply's data field, which is itself JSON text that is parsed
 * a second time.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.session.response.AbstractBaseResponse;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRabbitQuerySession extends BillingDataInfoHttpSession {
	public PaymentRabbitQuerySession() {
		super();
		DataCache dataCache = DataCache.getInstance();
		
		String hostName = dataCache.hostParams.hostBusiness;
		String address = String.format(
				"http://%s/fbi/passport/queryCurrencyConf.do",
				hostName);
		this.setAddress(address);
		
		addBillingPair("currency", "o");
		addBillingPair("gameId","36");
		
		// Called after every addBillingPair so that the finished pair list is what becomes request
		// parameters.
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

	
	public static class Response extends AbstractBaseResponse {
		private boolean sms;

		private Set<String> games = new HashSet<String>();
        
		public Response(String responseJsonString) {
			super();

			this.setResponseJson(responseJsonString);

			try {
				// Only a reply whose code is 1 is parsed; otherwise sms stays false and games
				// stays empty.
				if(this.getCode() == 1){
					JSONObject jsonObject = new JSONObject(responseJsonString);

					// data holds JSON text rather than a nested object, so it is read as a string
					// and parsed again.
					JSONObject dataObject = new JSONObject(jsonObject.getString("data"));

					if(dataObject.has("sms")){
						// Only the exact string "1" sets sms to true; any other value, such as "0"
						// or "true", leaves it false.
						sms = dataObject.getString("sms").equals("1");
					}
					if(dataObject.has("games")){
						games = new HashSet<String>();
						// For example "12,36" gives the set {"12","36"}; duplicates collapse, and
						// spaces are kept, so " 36" would not match "36" in containGame.
						String[] gamelist = dataObject.getString("games").split(",");
						for(String game: gamelist){
							games.add(game);
						}
					}
					
					
					
				}
			} catch (JSONException e) {
				// A malformed reply is only logged, and the fields keep whatever was set before
				// the failure.
				e.printStackTrace();
			}

		}
		
		public boolean isSms() {
			return sms;
		}
		
		public boolean containGame(String gameId) {
			return games.contains(gameId);
		}

	}
}
