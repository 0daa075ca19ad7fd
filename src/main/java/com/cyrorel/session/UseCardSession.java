/*
 * Builds a signed request on the business host that uses a prop card for an account. The
 * single-argument constructor takes only the card number and fills in the rest: the current
 * account's aid, an empty card password, type "1", DataCache's server id as typeRelateId, and the
 * local IP. The other constructor takes all six values. Both go through init, which adds the six
 * pairs in a fixed order and builds the parameters last.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.util.BillingUtil;

public class UseCardSession extends BillingDataInfoHttpSession {
	public UseCardSession(String propCardNo) {
		super();
		String aid=AccountManager.getCurrentAccount().getAid();
		String propCardPwd="";
		String type="1";
		String typeRelateId=DataCache.getInstance().serverId;
		String clientIp=BillingUtil.getLocalIp();
		init(aid,propCardNo,propCardPwd,type,typeRelateId,clientIp);
	}
	public UseCardSession(String aid,String propCardNo,String propCardPwd,String type,String typeRelateId,String clientIp) {
		super();
		
        init(aid,propCardNo,propCardPwd,type,typeRelateId,clientIp);
	}
	private void init(String aid,String propCardNo,String propCardPwd,String type,String typeRelateId,String clientIp){
		DataCache dataCache = DataCache.getInstance();
		String hostName = dataCache.hostParams.hostBusiness;
		String address = String.format(
				"http://%s/ws/propcard.do?method=useCard", 
				hostName);
		this.setAddress(address);
		
		addBillingPair("aid", aid);
		addBillingPair("propCardNo", propCardNo);
		addBillingPair("propCardPwd", propCardPwd);
		addBillingPair("type", type);
		addBillingPair("typeRelateId", typeRelateId);
		addBillingPair("clientIp", clientIp);
		
		// Must stay after the six addBillingPair calls so that all of them are part of the built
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
}
