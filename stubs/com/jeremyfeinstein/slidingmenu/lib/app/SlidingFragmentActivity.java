// Stand-in (stubs/) for outside code that can't be had here; the class comment says what it replaces, the README lists it.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import core.primadesk.com.activities.BaseActivity;

/**
 * Stand-in for the SlidingMenu library's fragment activity, on the app's BaseActivity so that its
 * screens keep the layer's lifecycle (ctx_ methods) and the app's dialogs. The sliding menu is made
 * in ctx_onCreate, before the subclass sets its content and menu.
 */
public class SlidingFragmentActivity extends BaseActivity {

    private SlidingMenu slidingMenu;
    private boolean slidingActionBarEnabled;

    @Override
    protected void ctx_onCreate(Bundle savedInstanceState) {
        super.ctx_onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
    }

    public void setBehindContentView(View view) {
        slidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Whether the action bar moves with the content; here it always stays. */
    public void setSlidingActionBarEnabled(boolean enabled) {
        slidingActionBarEnabled = enabled;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    public void showContent() {
        slidingMenu.showContent();
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }
}
