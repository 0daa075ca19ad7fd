/*
 * Orders ReceiveData items by their sort letters: "@" sorts before all others, "#" sorts after all
 * others, and anything else falls back to plain string order.
 */
package com.cyrorel.util;

import com.cyrorel.session.data.ReceiveData;

import java.util.Comparator;

/**
 * 实现拼音排序的比较器
 */
public class PinyinComparator implements Comparator<ReceiveData>
{

	@Override
	public int compare(ReceiveData o1, ReceiveData o2)
	{
		// 根据拼音的首字母来做排序操作
		if (o1.getSortLetters().equals(o2.getSortLetters()))
		{
			return 0;
		} else if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#"))
		{
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@"))
		{
			return 1;
		} 
		
			return o1.getSortLetters().compareTo(o2.getSortLetters());
	}

}
