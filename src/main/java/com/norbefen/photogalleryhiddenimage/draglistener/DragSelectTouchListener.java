package com.norbefen.photogalleryhiddenimage.draglistener;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag selection over a RecyclerView. startDragSelection begins a drag at an item (usually on a
 * long-press); while it is on, moving the finger over items reports each range that became
 * selected or unselected; lifting the finger ends it. While no drag is on it takes no touch.
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnDragSelectListener {
        void onSelectionStarted(int start);

        void onSelectChange(int start, int end, boolean isSelected);
    }

    public OnDragSelectListener mSelectListener;
    public boolean mIsActive;
    public int mStart, mEnd, mLastStart, mLastEnd;

    public DragSelectTouchListener withSelectListener(OnDragSelectListener selectListener) {
        mSelectListener = selectListener;
        return this;
    }

    public void startDragSelection(int position) {
        mIsActive = true;
        mStart = mEnd = mLastStart = mLastEnd = position;
        if (mSelectListener != null) {
            mSelectListener.onSelectionStarted(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!mIsActive) {
            return false;
        }
        onTouchEvent(rv, e);
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && position != mEnd) {
                    mEnd = position;
                    notifySelectRangeChange();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                mIsActive = false;
                break;
        }
    }

    /**
     * Compares the range from the start to the item under the finger with the last one and
     * reports what was added to it as selected and what left it as unselected.
     */
    public void notifySelectRangeChange() {
        int newStart = Math.min(mStart, mEnd);
        int newEnd = Math.max(mStart, mEnd);
        if (mSelectListener != null) {
            if (newStart > mLastStart) {
                mSelectListener.onSelectChange(mLastStart, newStart - 1, false);
            } else if (newStart < mLastStart) {
                mSelectListener.onSelectChange(newStart, mLastStart - 1, true);
            }
            if (newEnd > mLastEnd) {
                mSelectListener.onSelectChange(mLastEnd + 1, newEnd, true);
            } else if (newEnd < mLastEnd) {
                mSelectListener.onSelectChange(newEnd + 1, mLastEnd, false);
            }
        }
        mLastStart = newStart;
        mLastEnd = newEnd;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
