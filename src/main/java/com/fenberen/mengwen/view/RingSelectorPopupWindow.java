/*
 * Creates a popup window tied to an Activity and inflates the ring selector layout; the
 * constructor only keeps the Activity and the inflated view in fields.
 */
package com.fenberen.mengwen.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.fenberen.mengwen.R;

public class RingSelectorPopupWindow extends PopupWindow {

    private Activity mContext;

    private View mMenuView;

    public RingSelectorPopupWindow(Activity context) {
        super(context);

        mContext = context;

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the layout's root LayoutParams are not applied until the view is
        // attached somewhere.
        mMenuView = mInflater.inflate(R.layout.ring_selector_popwindow, null);

    }
}
