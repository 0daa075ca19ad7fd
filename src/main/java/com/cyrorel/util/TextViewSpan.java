/*
 * Turns a whole string into one clickable span, so text in a TextView can act like a button. The
 * color and click handler are read from the outer object when the span draws or is clicked, so
 * setting them after getSpan still takes effect.
 */
package com.cyrorel.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 用于在TextView中使用链接来代替按钮 
 */
public class TextViewSpan
{

	public interface OnClick
	{
		void onTextViewSpanClick();
	}

	private OnClick click;
	private String text;
	private Integer color;


	public TextViewSpan(String text)
	{
		this.text = text;
	}


	public void setOnClick(OnClick click)
	{
		this.click = click;
	}


	public void setColor(int color)
	{
		this.color = color;
	}


	public SpannableString getSpan()
	{
		ClickableSpan clickableSpan = new MyClickableSpan();
		SpannableString spanStr = new SpannableString(text);
		spanStr.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return spanStr;
	}


	private class MyClickableSpan extends ClickableSpan
	{

		@Override
		public void updateDrawState(TextPaint ds)
		{
			// super is not called, so the default link color and underline are never applied, and
			// with no color set the paint keeps its current color.
			if(color != null)
				ds.setColor(color);
		}


		@Override
		public void onClick(View widget)
		{
			if (click != null)
				click.onTextViewSpanClick();
		}


	}


}
