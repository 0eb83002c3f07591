/*
 * Turns touches on a RecyclerView into click and long-click callbacks that carry the touched child
 * view and its adapter position. Intercepted events go to a GestureDetector. A single tap up makes
 * onInterceptTouchEvent report a click, and a long press is reported from inside the detector. The
 * listener never claims the touch stream, so the RecyclerView and its children still receive every
 * event.
 */
package com.renlelin.app3.adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
        void onItemLongClick(View view, int pos);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                Intrinsics.checkParameterIsNotNull(e, "e");
                // The child is looked up again from the long-press coordinates.
                // getChildAdapterPosition can return -1 for a child without a known position, and
                // that value is passed on unchanged.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && listener != null) {
                    listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Intrinsics.checkParameterIsNotNull(e, "e");
                // Returning true makes the detector's onTouchEvent return true for the up event of
                // a tap, which onInterceptTouchEvent treats as a click.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        Intrinsics.checkParameterIsNotNull(rv, "rv");
        Intrinsics.checkParameterIsNotNull(e, "e");
        View view = rv.findChildViewUnder(e.getX(), e.getY());
        // Because of the && order, the detector only sees events that land on a child. A click is
        // reported when the detector returns true for that event.
        if (view != null && listener != null && gestureDetector.onTouchEvent(e)) listener.onItemClick(view, rv.getChildAdapterPosition(view));
        // Returning false leaves the touch stream with the RecyclerView, so the onTouchEvent below
        // is not called for it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        Intrinsics.checkParameterIsNotNull(rv, "rv");
        Intrinsics.checkParameterIsNotNull(e, "e");
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private final OnItemClickListener listener;

    private final GestureDetector gestureDetector;
}
