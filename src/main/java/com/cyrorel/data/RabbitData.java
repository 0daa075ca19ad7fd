/*
 * Caches the last three payment query responses in one lazily created shared instance and answers
 * lookups across them. Each setter stores one response, and it must run before the lookups that
 * read that response. isSms needs both the single and the list response. getRabbitAmountData needs
 * the amount response, and getAllAmountData needs the amount and list responses. The literal pay
 * type id "o" is checked against the single response, and other ids are matched against currency
 * ids in the list response.
 */
package com.cyrorel.data;

import com.cyrorel.session.PaymentRabbitQueryAllSession;
import com.cyrorel.session.PaymentRabbitQueryAmountSession;
import com.cyrorel.session.PaymentRabbitQuerySession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RabbitData {	
	private static RabbitData instance = null;
	
	private PaymentRabbitQuerySession.Response rabbitResponse;
	private PaymentRabbitQueryAllSession.Response rabbitAllResponse;
	private PaymentRabbitQueryAmountSession.Response amountResponse;
	
	public static final RabbitData getInstance(){
		if(instance == null){
			instance = new RabbitData();
		}
		return instance;
	}
	
	private RabbitData(){
	}
	
	public void clear(){
	}
	
	public void setRabbit(PaymentRabbitQuerySession.Response response){
		this.rabbitResponse = response;
	}
	
	public PaymentRabbitQuerySession.Response getRabbit(){
		return this.rabbitResponse;
	}
	
	public void setRabbitAll(PaymentRabbitQueryAllSession.Response response){
		this.rabbitAllResponse = response;
	}
	
	public PaymentRabbitQueryAllSession.Response getRabbitAll(){
		return this.rabbitAllResponse;
	}
	
	public void setAmount(PaymentRabbitQueryAmountSession.Response response){
		this.amountResponse = response;
	}
	
	public boolean isSms(List<Map<String,String>> list){
		for(Map<String,String> cur : list){
			String payTypeId = cur.get("payTypeId");
			// An entry with id "o" matches when the single response has SMS on. Any id also
			// matches a list entry with the same currency id and SMS on. The first match returns
			// true, so an empty input list gives false.
			if(payTypeId.equals("o") && rabbitResponse.isSms()){
				return true;
			}
			for(PaymentRabbitQueryAllSession.Response.Data data : rabbitAllResponse.getList()){
				if(payTypeId.equals(data.getCurrencyId()) && data.isSms()){
					return true;
				}
			}
		}
		return false;
	}
	
	public PaymentRabbitQueryAmountSession.Response.Data getRabbitAmountData(){
		for(PaymentRabbitQueryAmountSession.Response.Data data : amountResponse.getList()){
			String cId = data.getPayTypeId();
			if(cId.equals("o")){
				return data;
			}
		}
		return null;
	}
	
	public List<PaymentRabbitQueryAmountSession.Response.Data> getAllAmountData(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		String todayStr = df.format(new Date());
		
		List<PaymentRabbitQueryAmountSession.Response.Data> rabbitAmountData = new ArrayList<PaymentRabbitQueryAmountSession.Response.Data>();
		for(PaymentRabbitQueryAmountSession.Response.Data data : amountResponse.getList()){
			String cId = data.getPayTypeId();
			boolean isHave = false;
			for(PaymentRabbitQueryAllSession.Response.Data all : rabbitAllResponse.getList()){
				if(cId.equals(all.getCurrencyId())){
					if(all.getGames().contains(DataCache.getInstance().gameId)){
						isHave = true;
						break;
					}
				}
			}
			// An entry is dropped when its pay type is not offered for the current game, when its
			// amount is exactly the string "0", or when its end time sorts before today's
			// yyyy-MM-dd string. An end time equal to today compares as 0 and is kept.
			if(	!isHave || 
				data.getAmount().equals("0") ||
				data.getEndTime().compareTo(todayStr)<0){
				continue;
			}
			
			rabbitAmountData.add(data);
		}
		
		return rabbitAmountData;
	}
}
