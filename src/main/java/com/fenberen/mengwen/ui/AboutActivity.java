package com.fenberen.mengwen.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.R;

/**
 * 关于页面：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("关于");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
	}
}
