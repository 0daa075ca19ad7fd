/*
 * Looks up the area for the current server. The server id from DataCache becomes the last segment
 * of the request path on the imprest host, and no parameters or signing are added. The nested
 * Response reads areaId and areaName from the top level of the reply.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAreaSession extends HttpSession {
	public QueryAreaSession() {
		super();
		DataCache dataCache = DataCache.getInstance();
		
		String hostName = dataCache.hostParams.hostImprest;
		String address = String.format(
				"http://%s/m/ajax/query/area/%s",
				hostName,
				dataCache.serverId);
		setAddress(address);
	}

	
	public static class Response extends AbstractBaseResponse {
		private String areaId;
		private String areaName;

		public Response(String responseJsonString) {
			super();

			this.setResponseJson(responseJsonString);

			try {
				// Both fields stay null unless the code is 1 and the key is present, so callers
				// must handle null.
				if(this.getCode() == 1){
					JSONObject jsonObject = new JSONObject(responseJsonString);

					if(jsonObject.has("areaId")){
						areaId = jsonObject.getString("areaId");
					}
					if(jsonObject.has("areaName")){
						areaName = jsonObject.getString("areaName");
					}
					
				}
			} catch (JSONException e) {
				// Parse errors are only logged, and the fields keep the values they had.
				e.printStackTrace();
			}

		}
		
		public String getAreaId() {
			return areaId;
		}
		
		public String getAreaName() {
			return areaName;
		}
	}
}
