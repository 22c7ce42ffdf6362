/*
 * Shows text vertically by putting a line break after every character except the last.
 */
package com.fenberen.mengwen.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalHorTextView extends TextView{
    public VerticalHorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Multi-line display is needed so the inserted breaks stack the characters.
        this.setSingleLine(false);
    }
    @Override
    //每个字符后换行，使文字竖排显示
    public void setText(CharSequence text, BufferType type) {
        StringBuffer mStringBuffer = new StringBuffer();
        // Null or empty text becomes an empty string; "ab" becomes "a\nb".
        if(null != text && text.length() > 0){
        	int len = text.length();
        	for(int i = 0;i < len;i++){
        		if(i == len -1){
        			mStringBuffer.append(text.charAt(i));
        		}else{
        			 mStringBuffer.append(text.charAt(i)+"\n");
        		}
        	}
        }
        super.setText(mStringBuffer, type);
    }
    
    @Override
    public void setTextColor(int color) {
    	super.setTextColor(color);
    }
}
