/*
 * A list row for batch song selection. It inflates a layout holding a check box plus song and
 * singer text, and exposes the check state and its change listener. The public song field is what
 * playClick plays, and nothing plays while it is null. SetData fills only the two text views.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.util.PlayUtil;

public class BatchSongList_Ctrl extends RelativeLayout {
    TextView txtsong;
    TextView txtsinger;
    RelativeLayout relcon;
    Activity m_context;
    
    public MySong song ;
    
    public CheckBox rbtncheck ;
    public BatchSongList_Ctrl(Activity context) {
        super(context);
        m_context = context;
        // Inflating with attachToRoot true makes this view the parent, which is why the
        // findViewById calls below find the children.
        LayoutInflater.from(context).inflate(R.layout.songlistforbatch_ctrl_item, this, true);
        rbtncheck = (CheckBox) this.findViewById(R.id.rbcheck);
        txtsong = (TextView) this.findViewById(R.id.txtsong);
        txtsinger = (TextView) this.findViewById(R.id.txtsinger);
        relcon = (RelativeLayout) this.findViewById(R.id.relcon);
    }
    public boolean GetCheckStatus()
    {
    	return rbtncheck.isChecked();
    }
    public void SetCheck(boolean ischeck)
    {
    	rbtncheck.setChecked(ischeck);
    }
    /**
     * A new listener replaces any earlier one. SetCheck also fires it whenever the checked state
     * actually changes.
     */
    public void SetCheckCliker(CompoundButton.OnCheckedChangeListener checkClicker)
    {
    	rbtncheck.setOnCheckedChangeListener(checkClicker);
    }
    public void SetData(String song, String singer, String favcount) {
        txtsong.setText(song);
        txtsinger.setText(singer);
    }
    
    View.OnClickListener playClick = new View.OnClickListener() {

		public void onClick(View v)
		{
	        if(song != null){
	        	PlayUtil.playMusic(m_context, song);
	        }
		}
    };
}
