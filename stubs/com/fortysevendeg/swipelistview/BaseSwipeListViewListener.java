// Stand-in (stubs/) for outside code that can't be had here; the class comment says what it replaces, the README lists it.
package com.fortysevendeg.swipelistview;

/**
 * Stand-in for the SwipeListView library's listener: override the events of interest.
 */
public class BaseSwipeListViewListener {

    /** A row starts to open; right tells the direction of the swipe. */
    public void onStartOpen(int position, int action, boolean right) {
    }

    /** The front of a row (its closed face) was tapped. */
    public void onClickFrontView(int position) {
    }
}
