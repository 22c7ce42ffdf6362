/*
 * Contract for a host Activity that lets fragments reach its FragmentManager and replace, add
 * (plain, bottom-to-top or right-to-left) or remove fragments.
 */
package com.telmerex.imusic.controller.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 承载Fragment的Activity需实现的接口
 */
public interface IFragmentControllable
{
	public FragmentManager getFragmentMgr();

	public void replaceCurrentFragment(Fragment fragment);

	public void addFragment(Fragment fragment);

	public void addFragmentButtomToTop(Fragment fragment);

	public void addFragmentRightToLeft(Fragment fragment);

	public void removeFragment(Fragment fragment);
}
