/*
 * Groups one hot-key row's views: key name and meng name text views, a hot image, and right and
 * bottom line views.
 */
package com.fenberen.mengwen.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

class HotKeyViewHolder {
	VerticalHorTextView textview_key_name;
	VerticalTextView textview_key_meng_name;
	ImageView imageview_hot;
	View line_right;
	View line_bottom;
}
