/*
 * Holds the support problem list and the record logs for each problem, for one account and the
 * game id taken from DataCache. init must run first: it creates the log map and drops both caches
 * when the account (ignoring case) or the game id differs from the last call. The first call
 * therefore always resets. Index 0 of the problem list is treated as the current problem.
 */
package com.cyrorel.data;

import com.cyrorel.session.WorkQuerySession.JsonData;
import com.cyrorel.session.WorkQuerySession.JsonData.Problem;
import com.cyrorel.session.WorkRecordLogSession.JsonData.RecordLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkDataManager {
	private static WorkDataManager instance = null;
	
	public static final WorkDataManager getInstance(){
		if(instance == null){
			instance = new WorkDataManager();
		}
		return instance;
	}
	
	private WorkDataManager(){
	}
	
	private String account;
	private String gameId;
	
	public void init(String account){
		if(this.account == null || gameId == null ||
			!this.account.equalsIgnoreCase(account) ||
			!gameId.equals(DataCache.getInstance().gameId)){
			this.problemList = null;
			this.logList = new HashMap<String,List<RecordLog>>();
		}
		
		this.account = account;
		this.gameId = DataCache.getInstance().gameId;
	}
	
	private List<Problem> problemList;
	private Map<String,List<RecordLog>> logList;
	
	public boolean problemIsNull(){
		if(problemList == null){
			return true;
		}
		return false;
	}
	
	public boolean problemIsEmpty(){
		return problemList.isEmpty();
	}
	
	public List<Problem> getProblems(){
		return this.problemList;
	}
	
	public Problem getCurrentProblem(){
		if(problemIsNull() || problemIsEmpty()){
			return null;
		}
		return problemList.get(0);
	}
	
	public void setProblems(JsonData data){
		if(problemIsNull()){
			problemList = new ArrayList<Problem>();
		}
		// A total of 0 leaves the list as it was, so after a first call with no problems the list
		// is empty rather than null, and getCurrentProblem returns null.
		if(data.getTotal()>0){
			problemList = data.getProblems();
		}
	}
	
	public void createProblem(Problem problem){
		problemList.add(0, problem);
	}
	
	public void refreshProblem(JsonData data){
		problemList.remove(0);
		problemList.add(0, data.getProblems().get(0));
	}
	
	public boolean hasLog(String problemId){
		
		return logList.containsKey(problemId);
	}
	
	public List<RecordLog> getLog(String problemId){
		return logList.get(problemId);
	}
	
	public void setLog(String problemId,List<RecordLog> data){
		logList.put(problemId, data);
	}
	
	public void addLog(String problemId,RecordLog data){
		
		// The first log for a problem id creates its list, so callers need not call setLog first.
		if(!hasLog(problemId)){
			List<RecordLog> list = new ArrayList<RecordLog>();
			logList.put(problemId, list);
		}
		logList.get(problemId).add(data);
	}
}
