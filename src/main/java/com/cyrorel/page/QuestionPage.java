/*
 * Shows a chat-style transcript of the player's support tickets and lets them open a new ticket or
 * add a follow-up to the open one. On resume it either loads every ticket and then each ticket's
 * log in a chain of requests, or rebuilds the list at once from the cached WorkDataManager data.
 * While the page is visible, a RefreshTask polls the newest ticket and the current ticket's log
 * every three minutes. Three HttpApp instances split the user's actions, the first load and the
 * silent refresh, and each listener tells responses apart by comparing the result's session with
 * the session fields. initDatas turns the cache into rows and sets isNew, isFinish and id, which
 * decide what the send button does.
 */
package com.cyrorel.page;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.data.WorkDataManager;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.QueryAreaSession;
import com.cyrorel.session.WorkContinueAskSession;
import com.cyrorel.session.WorkQuerySession;
import com.cyrorel.session.WorkRecordLogSession;
import com.cyrorel.session.WorkSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {
	private View buttonBack;
	private View buttonClose;
	private ListView listView;
	private EditText inputProblem;
	private View button;

	/**
	 * Rows of the list, each a map from newMap; the same list object is kept across rebuilds, so
	 * the adapter built on it keeps seeing the current rows.
	 */
	private List<Map<String, Object>> data;
	private SimpleAdapter adapter;
	private RefreshTask task;

	private HttpApp httpApp;

	private String id;// workformId
	/**
	 * Set only by initDatas: true when there is no current ticket or it is finished, so the next
	 * send opens a new ticket.
	 */
	private boolean isNew;
	/**
	 * True only together with isNew, when the current ticket is finished.
	 */
	private boolean isFinish;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_question_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));// 返回
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));// 退出
		buttonClose.setOnClickListener(this);
		listView = (ListView) findViewById(ResUtil.getViewId("cyrorel_question_list_recode"));
		inputProblem = (EditText) findViewById(ResUtil.getViewId("cyrorel_question_input"));
		button = findViewById(ResUtil.getViewId("cyrorel_question_button"));
		button.setOnClickListener(this);

		// httpApp handles the user's area, save and follow-up requests, httpQuery the first load,
		// and httpRefresh the timer polls, with its dialog disabled so background refreshes show
		// nothing.
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
		httpQuery = new HttpApp(getContext());
		httpQuery.setOnHttpResultListener(queryResultListener);
		httpRefresh = new HttpApp(getContext());
		httpRefresh.setDialogUseful(false);
		httpRefresh.setOnHttpResultListener(refreshResultListener);

		textStart = ResUtil.getString("cyrorel_question_text_start");
		textWait = ResUtil.getString("cyrorel_question_text_wait");
		textEnd = ResUtil.getString("cyrorel_question_text_end");
		task = new RefreshTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no cached tickets, all of them are fetched (0 to Integer.MAX_VALUE) and the dialog
		// is held open because log requests follow; otherwise the list is built from the cache and
		// scrolled to the last row.
		if (WorkDataManager.getInstance().problemIsNull()) {
			workQuerySession = new WorkQuerySession(0, Integer.MAX_VALUE);
			httpQuery.setDialogAutoDismiss(false);
			httpQuery.request(workQuerySession);
		}
		else {
			initListView();
			task.start();
			listView.setSelection(listView.getCount() - 1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping the timer here means polling runs only while the page is resumed.
		task.stop();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			// Back pops to the previous page; close finishes the whole hosting activity.
			getPageManager().backward();
		}
		else if (v.equals(buttonClose)) {
			getActivity().finish();
		}
		else if (v.equals(button)) {

			// Kept in a field because the area-query and follow-up results read it later, when
			// building the save request and the local log entry.
			content = inputProblem.getText().toString();
			if (TextUtils.isEmpty(content)) {
				MyOneDialog.show(getContext(),
						ResUtil.getString("cyrorel_question_input"));
				return;
			}

			// A new ticket must be at least 20 characters and pass validateContent; for example, a
			// 25-character message that contains one of the filler phrases is still refused.
			if (isNew) {// 第一次提问

				if (content.length() < 20) {
					MyOneDialog.show(getContext(), "请您详细描述所遇到的问题");
					return;
				}
				if (!validateContent(content)) {
					MyOneDialog.show(getContext(), "请您详细描述所遇到的问题");
					return;
				}

				// Without a known area id, the area is queried first with the dialog kept open,
				// and that result then starts the save request.
				if (DataCache.getInstance().areaId == null) {
					queryAreaSession = new QueryAreaSession();
					httpApp.setDialogAutoDismiss(false);
					httpApp.request(queryAreaSession);
				}
				else {
					workSaveSession = new WorkSaveSession(content);
					httpApp.request(workSaveSession);
				}
			}
			else {
				// A follow-up goes to the current ticket id, with blanks removed by
				// BillingStringUtil.replaceBlank.
				if (!isFinish) {
					workContinueAskSession = new WorkContinueAskSession(id,
							BillingStringUtil.replaceBlank(content));
					httpApp.request(workContinueAskSession);
				}
			}
		}
	}

	/**
	 * Returns false when any phrase of the fixed set occurs anywhere in s as a substring, and true
	 * otherwise.
	 */
	private boolean validateContent(String s) {
		Set<String> phrases = new HashSet<String>();
		phrases.add("在吗");
		phrases.add("在吗在吗");
		phrases.add("在不在");
		phrases.add("有人吗");
		phrases.add("有人在吗");
		phrases.add("你好你好");
		phrases.add("你好吗");
		phrases.add("好啊");
		phrases.add("好吗");
		phrases.add("在了吗");
		phrases.add("还有人吗");
		phrases.add("有没有人");
		for (String phrase : phrases) {
			if (s.indexOf(phrase) != -1) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		HttpSession httpSession = httpResult.getHttpSession();
		// Responses are matched by session identity; a failed request (isSuccess false) for any of
		// these three falls through with no message here.
		if (httpSession.equals(queryAreaSession)) {
			// 查询区服
			if (httpResult.isSuccess()) {
				QueryAreaSession.Response response = new QueryAreaSession.Response((String) httpSession.getResponseData());
				// Code 1 means success: the area id is cached so later new tickets skip the area
				// query, and the save is chained under the still-open dialog.
				if (response.getCode() == 1) {
					DataCache.getInstance().areaId = response.getAreaId();
					workSaveSession = new WorkSaveSession(content);
					httpApp.request(workSaveSession);
				}
				else {
					httpApp.dialogDismiss();
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (httpSession.equals(workSaveSession)) {
			// 保存工单
			if (httpResult.isSuccess()) {
				WorkSaveSession.JsonData response = new WorkSaveSession.JsonData((String) httpSession.getResponseData());
				if (response.getCode() == 1) {
					// The new ticket goes into the cache with state "1" and the request's own
					// title, content and date, so the list can show it without reloading from the
					// server.
					id = response.getId();

					// 添加到数据仓库
					WorkQuerySession.JsonData.Problem problem = new WorkQuerySession.JsonData.Problem();
					problem.setId(id);
					problem.setState("1");
					problem.setTitle(workSaveSession.getTitle());
					problem.setContent(workSaveSession.getContent());
					problem.setCreateDate(workSaveSession.getCreateDate());
					WorkDataManager.getInstance().createProblem(problem);

					// 刷新界面
					inputProblem.setText("");
					// initDatas re-reads the cache and also resets isNew, isFinish and id for the
					// next send.
					initDatas();
					adapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
				}
				else {
					httpApp.dialogDismiss();
					Toast.makeText(getContext(),
							ResUtil.getString("cyrorel_question_text_error"), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		else if (httpSession.equals(workContinueAskSession)) {
			if (httpResult.isSuccess()) {
				BaseJsonResponse response = new BaseJsonResponse(
                        (String) httpSession.getResponseData());
				if (response.getCode() == 1) {
					// 添加到数据仓库
					WorkRecordLogSession.JsonData.RecordLog recordLog = new WorkRecordLogSession.JsonData.RecordLog();
		            recordLog.setContent(content);
		            recordLog.setType(workContinueAskSession.getType());
		            recordLog.setOperateDate(workContinueAskSession.getOperateDate());
					WorkDataManager.getInstance().addLog(id, recordLog);

					// 刷新界面
					inputProblem.setText("");
					initDatas();
					adapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
				}
				else {
					httpApp.dialogDismiss();
					// Code 91005 shows the generic error text; any other failure code shows the
					// server's own message.
					if(response.getCode() == 91005){
						Toast.makeText(getContext(),ResUtil.getString("cyrorel_question_text_error"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getContext(),response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	// ///////////////////////////////////////////查询工单
	private WorkQuerySession workQuerySession;
	/**
	 * One log request per ticket, built in reverse ticket order and sent one at a time.
	 */
	private List<WorkRecordLogSession> workRecordLogSessionList;
	private HttpApp httpQuery;

	private OnHttpResultListener queryResultListener = new OnHttpResultListener() {

		@Override
		public void onHttpResult(HttpResult httpResult) {

			HttpSession httpSession = httpResult.getHttpSession();

			if (httpSession.equals(workQuerySession)) {

				if (httpResult.isSuccess()) {

					WorkQuerySession.JsonData response = new WorkQuerySession.JsonData(
                            (String) httpSession.getResponseData());
					if (response.getCode() == 1) {

						// 添加到数据仓库
						WorkDataManager.getInstance().setProblems(response);

						// 继续查找工单日志
						if (!WorkDataManager.getInstance().problemIsEmpty()) {
							List<WorkQuerySession.JsonData.Problem> list = WorkDataManager
									.getInstance().getProblems();
							workRecordLogSessionList = new ArrayList<WorkRecordLogSession>();
							// Sessions are added from the last ticket to the first, the same order
							// in which initDatas draws them, and only the first is sent; each
							// response sends the next.
							for (int i = list.size() - 1; i >= 0; i--) {
								WorkQuerySession.JsonData.Problem problem = list.get(i);
								workRecordLogSessionList.add(new WorkRecordLogSession(problem
										.getId()));
							}

							httpQuery.setDialogAutoDismiss(false);
							httpQuery.request(workRecordLogSessionList.get(0));
						}
						else {
							// 无工单
							httpQuery.dialogDismiss();
							initListView();
							task.start();
						}
					}
					else {
						// onResume turned auto-dismiss off for this result, so a refusal dismisses by hand.
						httpQuery.dialogDismiss();
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				else {
					// A cancelled load leaves the page; other failures do nothing here, so no list
					// is built.
					if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
						getPageManager().backward();
					}
				}
			}
			else {
				// 查询工单日志
				if (workRecordLogSessionList != null) {
					for (int i = 0; i < workRecordLogSessionList.size(); i++) {
						WorkRecordLogSession workRecordLogSession = workRecordLogSessionList
								.get(i);
						// The matching index i tells where in the chain this response sits.
						if (httpSession.equals(workRecordLogSession)) {
							if (httpResult.isSuccess()) {
								WorkRecordLogSession.JsonData response = new WorkRecordLogSession.JsonData(
                                        (String) httpSession.getResponseData());
								if (response.getCode() == 1) {
									WorkDataManager.getInstance().setLog(
											workRecordLogSession.getWorkformId(),
											response.getRecordLogs());
								}
							}

							// Auto-dismiss is switched off only when the next request is not the
							// last. For three sessions: at i=0 it is switched off and index 1 is
							// sent; at i=1 index 2 is sent with no such call; at i=2 the list is
							// built and polling starts.
							if (i < workRecordLogSessionList.size() - 2) {
								httpQuery.setDialogAutoDismiss(false);
							}

							// Runs whether or not the request succeeded, so a failed or refused
							// log does not stop the chain.
							if (i < workRecordLogSessionList.size() - 1) {
								httpQuery.request(workRecordLogSessionList.get(i + 1));
							}
							else {
								initListView();
								listView.setSelection(listView.getCount() - 1);
								task.start();
							}
						}
					}
				}
			}
		}
	};

	// ///////////////////////////////////////刷新工单
	private HttpApp httpRefresh;
	private WorkQuerySession refreshQuerySession;
	private WorkRecordLogSession refreshRecordLogSession;
	private String content;
	private String textStart;
	private String textWait;
	private String textEnd;

	private OnHttpResultListener refreshResultListener = new OnHttpResultListener() {

		@Override
		public void onHttpResult(HttpResult httpResult) {

			HttpSession httpSession = httpResult.getHttpSession();

			// Each poll asks only for the newest ticket (0, 1) and merges it with refreshProblem;
			// the log request for id is sent afterwards even if that query failed.
			if (httpSession.equals(refreshQuerySession)) {

				if (httpResult.isSuccess()) {
					WorkQuerySession.JsonData response = new WorkQuerySession.JsonData(
                            (String) httpSession.getResponseData());
					if (response.getCode() == 1) {
						WorkDataManager.getInstance().refreshProblem(response);
						initDatas();
						adapter.notifyDataSetChanged();
					}
				}
				refreshRecordLogSession = new WorkRecordLogSession(id);
				httpRefresh.request(refreshRecordLogSession);
			}
			else if (httpSession.equals(refreshRecordLogSession)) {
				if (httpResult.isSuccess()) {
					WorkRecordLogSession.JsonData response = new WorkRecordLogSession.JsonData(
                            (String) httpSession.getResponseData());
					if (response.getCode() == 1) {
						// The polled log replaces the cached log of the current ticket, and the
						// list is rebuilt.
						WorkDataManager.getInstance().setLog(id, response.getRecordLogs());
						initDatas();
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	// ///////////////////////////////////////定时器
	public class RefreshTask {
		/**
		 * Both the first delay and the period, in milliseconds: 180000 ms is three minutes.
		 */
		private static final int time = 180000;
		/**
		 * Timer runs on its own thread, so each tick is posted to the main looper, where the
		 * HttpApp request and the list updates run.
		 */
		private Handler handler = new Handler(Looper.getMainLooper());
		private Timer timer;

		public void start() {
			// Any running timer is cancelled first so repeated start calls never leave two polls
			// running; a cancelled Timer cannot be rescheduled, hence a new one.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							refreshQuerySession = new WorkQuerySession(0, 1);
							httpRefresh.request(refreshQuerySession);
						}
					});
				}
			};
			// The first poll comes after one full period, not at once.
			timer.schedule(task, time, time);
		}

		public void stop() {
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	/**
	 * Creates data on first use, fills it and attaches a fresh MessageAdapter that binds the
	 * "message" key to the row's text view.
	 */
	private void initListView() {
		if (data == null) {
			data = new ArrayList<Map<String, Object>>();
		}
		initDatas();

		int resource = ResUtil.getLayoutId("cyrorel_question_item");
		String[] from = new String[] { "message" };
		int[] to = new int[] { ResUtil.getViewId("cyrorel_question_text") };
		adapter = new MessageAdapter(getContext(), data, resource, from, to);
		listView.setAdapter(adapter);
	}

	private void initDatas() {
		// Rebuilt from scratch each time. Each ticket, taken from the end of the list, gives the
		// opening prompt, its content as the user's row, the waiting text, each log row on the
		// side its type gives, and the closing text if finished.
		data.clear();

		if (!WorkDataManager.getInstance().problemIsEmpty()) {
			List<WorkQuerySession.JsonData.Problem> list = WorkDataManager.getInstance()
					.getProblems();

			for (int i = list.size() - 1; i >= 0; i--) {

				WorkQuerySession.JsonData.Problem problem = list.get(i);

				data.add(newMap(textStart, false));
				data.add(newMap(problem.getContent(), true));
				data.add(newMap(textWait, false));
				if (WorkDataManager.getInstance().hasLog(problem.getId())) {
					List<WorkRecordLogSession.JsonData.RecordLog> logs = WorkDataManager
							.getInstance().getLog(problem.getId());
					for (WorkRecordLogSession.JsonData.RecordLog recordLog : logs) {
						data.add(newMap(recordLog.getContent(), recordLog.getTypeIsMine()));
					}
				}

				if (problem.getStateIsFinish()) {
					data.add(newMap(textEnd, false));
				}

			}
		}

		WorkQuerySession.JsonData.Problem problem = WorkDataManager.getInstance()
				.getCurrentProblem();
		// A trailing opening prompt invites a new question when there is no open ticket. For
		// example, one finished ticket with two logs gives start, content, wait, log, log, end,
		// start: seven rows.
		if (problem == null || problem.getStateIsFinish()) {
			data.add(newMap(textStart, false));
		}

		// These flags drive onClick: no current ticket or a finished one means the next send opens
		// a new ticket, while an open one means a follow-up to its id.
		if (problem == null) {
			isNew = true;
			isFinish = false;
		}
		else if (problem.getStateIsFinish()) {
			isNew = true;
			isFinish = true;
		}
		else {
			isNew = false;
			isFinish = false;
			this.id = problem.getId();
		}
	}

	/**
	 * "message" feeds SimpleAdapter's text binding; "is_mine" is read only by MessageAdapter to
	 * pick the bubble side.
	 */
	private Map<String, Object> newMap(String message, boolean isMine) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("message", message);
		map.put("is_mine", isMine);
		return map;
	}

	private class MessageAdapter extends SimpleAdapter {

		private final static String MESSAGE = "message";
		private final static String IS_MINE = "is_mine";

		public MessageAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super binds the message text; the rest of the method only sets the side.
			convertView = super.getView(position, convertView, parent);
			View imageLeft = convertView.findViewById(ResUtil.getViewId("cyrorel_question_image_left"));
			View imageLeft2 = convertView.findViewById(ResUtil.getViewId("cyrorel_question_image_left2"));
			View imageRight = convertView.findViewById(ResUtil.getViewId("cyrorel_question_image_right"));
			View imageRight2 = convertView.findViewById(ResUtil.getViewId("cyrorel_question_image_right2"));
			TextView textView = (TextView) convertView.findViewById(ResUtil.getViewId("cyrorel_question_text"));

			// Reads the outer data list, the same one the adapter was given; every row from newMap
			// has is_mine, so the Boolean cast holds.
			Map<String, Object> map = data.get(position);
			// Both branches set every view property because a recycled row may come from the other
			// side. User rows get the right icons, the mine background, white text and a 100 px
			// left margin; other rows mirror this with black text.
			if ((Boolean) map.get(IS_MINE)) {
				imageLeft.setVisibility(View.INVISIBLE);
				imageLeft2.setVisibility(View.INVISIBLE);
				imageRight.setVisibility(View.VISIBLE);
				imageRight2.setVisibility(View.VISIBLE);
				textView.setBackgroundResource(ResUtil.getDrawableId("cyrorel_bg_question_mine"));
				textView.setTextColor(Color.WHITE);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView
						.getLayoutParams();
				layoutParams.leftMargin = 100;
				layoutParams.rightMargin = 0;
				textView.setLayoutParams(layoutParams);
			}
			else {
				imageLeft.setVisibility(View.VISIBLE);
				imageLeft2.setVisibility(View.VISIBLE);
				imageRight.setVisibility(View.INVISIBLE);
				imageRight2.setVisibility(View.INVISIBLE);
				textView.setBackgroundResource(ResUtil.getDrawableId("cyrorel_bg_question_mine_not"));
				textView.setTextColor(Color.BLACK);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView
						.getLayoutParams();
				layoutParams.leftMargin = 0;
				layoutParams.rightMargin = 100;
				textView.setLayoutParams(layoutParams);
			}

			return convertView;
		}
	}

	// ///////////////////////////////////////保存工单
	private WorkSaveSession workSaveSession;
	// ////////////////////////////////////////继续提问
	private WorkContinueAskSession workContinueAskSession;
	// //////////////////////////////////////查询区服
	private QueryAreaSession queryAreaSession;

}
