/*
 * Setter contract for a pull-to-refresh loading indicator: the labels shown while pulling,
 * refreshing and ready to release, plus its drawable, typeface and last-updated text.
 */
package com.fenberen.mengwen.ui.controls.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setLoadingDrawable(Drawable loadingDrawable);
	
	public void setTextTypeface(Typeface newTypeface);
	
	public void setLastUpdatedLabel(CharSequence charSequence);
}
