package com.cyrorel.data;

import com.cyrorel.session.data.ReceiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * 互推好禮
 *
 *
 */
public class RecommendFirendsData {

	//遊戲好友
	public static List<ReceiveData> myGameReceice = new ArrayList<ReceiveData>();
	//電話好友
	public static List<ReceiveData> myPhoneReceive = new ArrayList<ReceiveData>();
	//已選擇好友結果
	public static List<ReceiveData> selectData = new ArrayList<ReceiveData>();
	//遊戲好友數字
	public static int number = 10000;
}
