/*
 * A WebView that turns raw touches into tap, drag, release and pull-past-top callbacks on a
 * ViewGestureCallback, and builds a long-press context menu for image and link hits. onTouchEvent
 * counts the pointers that are down and records where the first one landed. It ends each gesture
 * as a tap or a release once the count returns to zero. Menu choices go to a
 * ContextMenuClickListener that holds this view and the hit's URL.
 */
package com.renrino.appviewer.controller;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;

public class AppWebView extends WebView {
    Activity activity;
    BrowserController controller;
    private ViewGestureCallback gestureHandler;
    /**
     * Number of pointers currently down, counted from the event stream; reaching zero ends the
     * gesture.
     */
    private int pointerCount;
    /**
     * prevCoords and lastCoords hold pointer 0's position on the previous and the current event,
     * and their difference is the drag delta; downCoords is where the first pointer went down.
     */
    private MotionEvent.PointerCoords prevCoords;
    private MotionEvent.PointerCoords lastCoords;
    private MotionEvent.PointerCoords downCoords;
    /**
     * Set once movement passes the 10px threshold; at gesture end it picks release over tap.
     */
    private boolean scrolling;
    /**
     * Highest pointerCount seen in the current gesture, reset to 0 when the gesture ends.
     */
    private int maxPointerCount;

    public AppWebView(BrowserController controller, Activity activity, ViewGestureCallback handler) {
        super(activity);
        this.pointerCount = 0;
        this.maxPointerCount = 0;
        this.prevCoords = new MotionEvent.PointerCoords();
        this.lastCoords = new MotionEvent.PointerCoords();
        this.downCoords = new MotionEvent.PointerCoords();
        this.activity = activity;
        this.controller = controller;
        this.gestureHandler = handler;
    }

    /**
     * The hit's getExtra URL serves as both the menu header and the target that the listener acts
     * on. Item ids 0, 1 and 2 must match the switch in ContextMenuClickListener.
     */
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        HitTestResult result = getHitTestResult();
        if (result == null) {
            return;
        }
        String linkUrl = result.getExtra();
        if (linkUrl != null && !linkUrl.isEmpty()) {
            MenuItem downloadItem;
            ContextMenuClickListener menuListener = new ContextMenuClickListener(this, linkUrl);
            // Image and link hits get items. Other hits get none.
            if (result.getType() == HitTestResult.IMAGE_TYPE || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                menu.setHeaderTitle(result.getExtra());
                downloadItem = menu.add(0, 0, 0, "Save Image");
            } else if (result.getType() == HitTestResult.ANCHOR_TYPE || result.getType() == HitTestResult.SRC_ANCHOR_TYPE) {
                menu.setHeaderTitle(result.getExtra());
                menu.add(0, 1, 0, "Open in new tab").setOnMenuItemClickListener(menuListener);
                downloadItem = menu.add(0, 2, 0, "Download");
            } else {
                return;
            }
            // The save or download item shares the listener, which chooses its action by item id.
            downloadItem.setOnMenuItemClickListener(menuListener);
        }
    }

    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // A clamped scroll at Y 0 means the view sits at the top and was pushed further up; the
        // callback fires before the superclass handles the overscroll.
        if (scrollY == 0 && clampedY) {
            this.gestureHandler.onViewPulledPastTop(this);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Each pointer going down adds one to pointerCount, and each going up or cancelled
        // removes one.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                this.pointerCount++;
                if (this.pointerCount > this.maxPointerCount) {
                    this.maxPointerCount = this.pointerCount;
                }
                // On the first pointer all three positions are set to the same point, so the first
                // drag delta starts at zero and the threshold is measured from here.
                if (this.pointerCount == 1) {
                    event.getPointerCoords(0, this.downCoords);
                    event.getPointerCoords(0, this.prevCoords);
                    event.getPointerCoords(0, this.lastCoords);
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                this.pointerCount--;
                break;
        }
        // ACTION_UP has already brought the count to zero here. A cancelled gesture ends the same
        // way, so one that never moved also reports a tap.
        if (this.pointerCount == 0) {
            if (!this.scrolling) {
                this.gestureHandler.onViewTapped(this);
            } else {
                this.gestureHandler.onViewReleased(this);
            }
            this.maxPointerCount = 0;
            this.scrolling = false;
            return super.onTouchEvent(event);
        }
        // Shift current into previous before reading the new position; pointer index 0 is used
        // even with several pointers down.
        this.prevCoords.x = this.lastCoords.x;
        this.prevCoords.y = this.lastCoords.y;
        event.getPointerCoords(0, this.lastCoords);
        // Scrolling starts once the pointer has moved more than 10px from where it went down
        if (!this.scrolling && ((this.downCoords.x - this.lastCoords.x > 10.0f || this.downCoords.x - this.lastCoords.x < -10.0f) || (this.downCoords.y - this.lastCoords.y > 10.0f || this.downCoords.y - this.lastCoords.y < -10.0f))) {
            // Example: down at x=100, a move to x=110 gives -10 and does not start scrolling,
            // while x=111 gives -11 and does.
            this.scrolling = true;
        }
        if (this.scrolling) {
            // Delta is previous minus current, so a finger moving from y=200 to y=205 passes
            // dy=-5. Only this event's step is sent, not the distance already covered before the
            // threshold.
            this.gestureHandler.onViewDragged(this, this.prevCoords.x - this.lastCoords.x, this.prevCoords.y - this.lastCoords.y);
        }
        return super.onTouchEvent(event);
    }
}
