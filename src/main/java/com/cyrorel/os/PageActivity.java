/*
 * Same page back stack as DialogPageActivity, but for Page objects whose content comes from a
 * layout resource id returned by createLayoutId, set without custom layout params. Unlike
 * DialogPageActivity, it forwards no saved-state or permission callbacks to the page.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Stack;

public class PageActivity extends Activity implements IPageManager {

	/**
	 * Reused as the onCreate argument for every page, including pages restored by backward.
	 */
	private Bundle savedInstanceState;
	private Stack<Page> stack = new Stack<Page>();
	private Page currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (currentPage != null) {
			currentPage.onRestart();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (currentPage != null) {
			currentPage.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentPage != null) {
			currentPage.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (currentPage != null) {
			currentPage.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (currentPage != null) {
			currentPage.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currentPage != null) {
			currentPage.onDestroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentPage != null) {
			currentPage.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (currentPage != null) {
			currentPage.onConfigurationChanged(newConfig);
		}
	}

	//处理返回事件
	@Override
	public void onBackPressed() {
		// Back presses go only to the current page; the Activity's default back handling runs only
		// through backward, once the stack is empty.
		if (currentPage != null) {
			currentPage.onBackPressed();
		}
	}

	@Override
	public void setFirstPage(Class<?> cls) {
		setFirstPage(cls, null);
	}

	@Override
	public void setFirstPage(Class<?> cls, Bundle args) {
		Page newPage = null;
		try {
			// A failed instantiation or cast is printed and ignored, leaving currentPage as it
			// was.
			newPage = (Page) cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (newPage != null) {
			newPage.setActivity(this);
			newPage.setPageArgs(args);

			setContentView(newPage.createLayoutId());

			newPage.onCreate(savedInstanceState);
			currentPage = newPage;
		}
	}

	@Override
	public void forward(Class<?> cls) {
		forward(cls, null);
	}

	@Override
	public void forward(Class<?> cls, Bundle args) {
		if (currentPage != null) {
			currentPage.onPause();
			currentPage.onStop();
			currentPage.onDestroy();
			// Pages are pushed after onDestroy, so returning to one repeats its onCreate.
			stack.push(currentPage);
		}

		Page newPage = null;
		try {
			newPage = (Page) cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (newPage != null) {
			newPage.setActivity(this);
			newPage.setPageArgs(args);

			setContentView(newPage.createLayoutId());
			newPage.onCreate(savedInstanceState);

			// Pages created here are started and resumed directly, whereas setFirstPage relies on
			// the Activity's later onStart and onResume.
			newPage.onStart();
			newPage.onResume();

			currentPage = newPage;
		}
	}
	
	@Override
	public void backward() {
		backward(0);
	}

	@Override
	public void backward(int count) {
		// Each pass discards one stored page; after that, an empty stack makes backward(count)
		// hand over to super.onBackPressed instead of showing a page.
		while (count > 0) {
			if (!stack.isEmpty()) {
				stack.pop();
			}
			count--;
		}
		if (stack.isEmpty()) {
			super.onBackPressed();
		} else {
			if (currentPage != null) {
				currentPage.onPause();
				currentPage.onStop();
				currentPage.onDestroy();
			}
			
			// The restored page gets its layout set again, then onCreate, onRestart, onStart and
			// onResume.
			Page oldPage = stack.pop();

			setContentView(oldPage.createLayoutId());
			oldPage.onCreate(savedInstanceState);

			oldPage.onRestart();
			oldPage.onStart();
			oldPage.onResume();
			
			currentPage = oldPage;
		}
	}
}
