/*
 * Builds each fragment's root as a vertical LinearLayout with an optional TitleBar on top and the
 * subclass's content view below. Subclasses decide whether the bar shows, configure it in
 * initTitleBar before it is added, and supply content from createView. The bar's back icon removes
 * this fragment.
 */
package com.telmerex.imusic.controller.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.imusic.view.titleBar.TitleBarImpl;

/**
 * Fragment基类：标题栏在上，createView返回的内容在下
 */
public abstract class BaseFragment extends Fragment
{
	/**
	 * Stays null when isShowTitleBar returns false, so getTitleBar can return null.
	 */
	private TitleBar titleBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setOrientation(LinearLayout.VERTICAL);
		// 拦截点击，避免穿透到下层界面
		rootView.setClickable(true);
		if (isShowTitleBar())
		{
			titleBar = new TitleBarImpl(getActivity());
			initTitleBar(titleBar);
			titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener()
			{
				@Override
				public void onBackIconClick()
				{
					// getFragmentManager returns null once the fragment is detached.
					if (getFragmentManager() != null)
					{
						getFragmentManager().beginTransaction().remove(BaseFragment.this).commit();
					}
				}
			});
			rootView.addView(titleBar.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// rootView is passed as the container but the view is added here, so createView must not
		// attach it itself, or addView would fail because it already has a parent.
		View contentView = createView(inflater, rootView, savedInstanceState);
		if (contentView != null)
		{
			rootView.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		return rootView;
	}

	/**
	 * 获得titleBar
	 */
	public TitleBar getTitleBar()
	{
		return titleBar;
	}

	/**
	 * 创建内容视图
	 */
	public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * 是否显示标题栏
	 */
	public abstract boolean isShowTitleBar();

	/**
	 * 初始化标题栏
	 */
	public abstract void initTitleBar(TitleBar titleBar);
}
