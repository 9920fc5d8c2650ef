/*
 * Draws a tab-shaped add control and calls AppController.addTab on each press. The tab color is
 * read from the controller on every draw, so setController must run before the first draw or
 * touch. The Paint and Path are reused, so each draw resets the path and restyles the paint.
 */
package com.renrino.appviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrino.appviewer.controller.AppController;
import com.renrino.appviewer.utils.AppUtils;

public class TabFolderAddView extends View {
    Paint paint = new Paint();
    int cornerRadius = 12;
    int tabHeight = 36;
    int viewWidth = 0;
    int padding = 10;
    View parentView = null;
    private AppController controller;
    final float density;
    CornerPathEffect sharpCorners;
    CornerPathEffect roundedCorners;
    Path path;

    public TabFolderAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;

        // Each field is overwritten with its pixel value, so the conversion must happen exactly
        // once; all later reads are pixels.
        cornerRadius = AppUtils.dpToPx(cornerRadius, density);
        tabHeight = AppUtils.dpToPx(tabHeight, density);
        padding = AppUtils.dpToPx(padding, density);

        sharpCorners = new CornerPathEffect(0.0f);
        roundedCorners = new CornerPathEffect(cornerRadius);
        path = new Path();
    }

    public void setController(AppController controller) {
        this.controller = controller;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (parentView == null) {
            parentView = (View) this.getParent();
        }

        viewWidth = this.getWidth();

        paint.setColor(controller.getTabColor());
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2);
        paint.setPathEffect(roundedCorners);
        paint.setStyle(Paint.Style.FILL);

        path.reset();
        // A tabHeight square at the left, then a peak cornerRadius above the top edge at x
        // tabHeight, then down to the right edge; filling closes the open path back to the origin.
        path.moveTo(0, 0);
        path.lineTo(0, tabHeight);
        path.lineTo(tabHeight, tabHeight);
        path.lineTo(tabHeight, -(cornerRadius));
        path.lineTo(viewWidth, 0);

        canvas.drawPath(path, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

        paint.setPathEffect(sharpCorners);
        canvas.drawLine(viewWidth, 0, 0, 0, paint);

        // Draw the + icon
        paint.setStrokeWidth(AppUtils.dpToPx(3, density));
        int right = viewWidth - 10;
        // The plus runs from padding to tabHeight minus padding on each axis and crosses at
        // tabHeight / 2; for example tabHeight 72 and padding 20 give strokes from 20 to 52
        // crossing at 36.
        canvas.drawLine(padding, tabHeight / 2, tabHeight - padding, tabHeight / 2, paint);
        canvas.drawLine(tabHeight / 2, padding, tabHeight / 2, tabHeight - padding, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                controller.addTab();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }

        // Returning false leaves the gesture unconsumed, so later events of it skip this view; the
        // tab is added on the press alone.
        return false;
    }
}
