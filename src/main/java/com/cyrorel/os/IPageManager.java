/*
 * Page navigation contract: install a first page, push forward to a page class, and pop back by a
 * count.
 */
package com.cyrorel.os;

import android.os.Bundle;

public interface IPageManager {
	public void setFirstPage(Class<?> cls);
	public void setFirstPage(Class<?> cls, Bundle args);
	
	public void forward(Class<?> cls);
	public void forward(Class<?> cls, Bundle args);
	
	public void backward();
	public void backward(int count);
}
