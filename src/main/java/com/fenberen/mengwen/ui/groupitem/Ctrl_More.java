/*
 * Empty container that inflates the more_ll layout into itself; it carries no data or behavior of
 * its own.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.fenberen.mengwen.R;

public class Ctrl_More extends RelativeLayout{
	public Ctrl_More(Activity context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.more_ll, this, true);
	}

}
