// Stand-in (stubs/) for outside code that can't be had here; the class comment says what it replaces, the README lists it.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Stand-in for the SwipeListView library, which no registry serves: a list whose rows have a
 * front view (ids swipelist_frontview) and a back view of actions (swipelist_backview). A
 * sideways swipe on a row opens it (its back shows) and closes any other; a sideways swipe on the
 * open row closes it. Tapping a row's front reports a front click.
 */
public class SwipeListView extends ListView {

    public static final int SWIPE_ACTION_REVEAL = 0;

    private final int frontId;
    private final int backId;
    private final int touchSlop;
    private BaseSwipeListViewListener listener;
    private int openPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontId = getResources().getIdentifier("swipelist_frontview", "id", context.getPackageName());
        backId = getResources().getIdentifier("swipelist_backview", "id", context.getPackageName());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    public void closeOpenedItems() {
        openPosition = INVALID_POSITION;
        refreshRows();
    }

    private void open(int position, boolean right) {
        if (listener != null) {
            listener.onStartOpen(position, SWIPE_ACTION_REVEAL, right);
        }
        openPosition = position;
        refreshRows();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        refreshRows();
    }

    /** Shows each visible row's back while it is open and its front otherwise. */
    private void refreshRows() {
        for (int i = 0; i < getChildCount(); i++) {
            final int position = getFirstVisiblePosition() + i;
            View row = getChildAt(i);
            View front = row.findViewById(frontId);
            View back = row.findViewById(backId);
            if (front == null || back == null) {
                continue;
            }
            boolean open = position == openPosition;
            back.setVisibility(open ? VISIBLE : GONE);
            front.setVisibility(open ? GONE : VISIBLE);
            front.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickFrontView(position);
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return swiping || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return swiping || super.onTouchEvent(event);
    }

    private void track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!swiping && downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    if (downPosition == openPosition) {
                        closeOpenedItems();
                    } else {
                        open(downPosition, dx > 0);
                    }
                }
                break;
            default:
                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    swiping = false;
                }
        }
    }
}
