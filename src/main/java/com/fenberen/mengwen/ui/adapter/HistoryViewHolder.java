/*
 * Groups one history row's views: a name text view, a meng name text view and a delete image.
 */
package com.fenberen.mengwen.ui.adapter;

import android.widget.ImageView;

import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

class HistoryViewHolder {
	VerticalHorTextView textview_history_name;
	VerticalTextView textview_history_meng_name;
	ImageView imageview_delete;
}
