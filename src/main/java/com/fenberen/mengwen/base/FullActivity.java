/*
 * Shows one fragment full-screen with no title bar: startFullActivity parks the fragment in a
 * static field and launches the activity, and onCreate adds it to the content container under TAG.
 * Fragments added later through addFragment stack above it without a back stack, so onKeyUp
 * removes them one at a time on Back until only the tagged root remains; after that, Back goes to
 * the base class. onDestroy clears the static handoff.
 */
package com.fenberen.mengwen.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.R;

public class FullActivity extends BaseActivity {


    public static String TAG = "FullActivity";

    // fragment handed over by startFullActivity, shown in onCreate
    private static BaseFragment baseFragment;

    public FullActivity() {
    }

    public static void startFullActivity(Context context, BaseFragment fragment){
        if(fragment == null) return;
        baseFragment = fragment;
        Intent intent=new Intent(context, FullActivity.class);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_activity);
        // A non-null bundle means the fragment manager is restoring the earlier fragments itself,
        // and adding here as well would put a second copy in the container.
        if (savedInstanceState == null && baseFragment != null) {
            addFragment(baseFragment, TAG);
        }
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        //不显示头部
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        baseFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isMenuOpen()) {
                cancelMenu();
                return true;
            }
            FragmentManager fragmentMgr = getSupportFragmentManager();
            Fragment baseFrag = fragmentMgr
                    .findFragmentByTag(TAG);
            Fragment curFrag = fragmentMgr
                    .findFragmentById(R.id.full_content_fragment);
            // Fragments are committed without addToBackStack, so default Back handling would not
            // pop them; this removes the top non-root fragment instead. After
            // replaceCurrentFragment the tagged root is gone and baseFrag is null, so Back removes
            // the replacement rather than reaching super.
            if (curFrag != null && curFrag != baseFrag) {
                fragmentMgr.beginTransaction().remove(curFrag).commit();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public FragmentManager getFragmentMgr() {
        return getSupportFragmentManager();
    }


    @Override
    public void replaceCurrentFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.full_content_fragment, fragment).commit();
    }

    @Override
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.full_content_fragment, fragment).commit();
    }

    public void addFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.full_content_fragment, fragment, tag).commit();
    }

    @Override
    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
