package com.norbefen.photogalleryhiddenimage.draglistener;

import java.util.Set;

/**
 * Turns the drag listener's start and range changes into selection updates for a handler. In
 * Simple mode the start selects the first item and each change selects or unselects its range.
 */
public class DragSelectionProcessor implements DragSelectTouchListener.OnDragSelectListener {

    public enum Mode {
        Simple
    }

    public interface ISelectionHandler {
        Set<Integer> getSelection();

        void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart);
    }

    public final ISelectionHandler mSelectionHandler;
    public Mode mMode = Mode.Simple;

    public DragSelectionProcessor(ISelectionHandler selectionHandler) {
        mSelectionHandler = selectionHandler;
    }

    public DragSelectionProcessor withMode(Mode mode) {
        mMode = mode;
        return this;
    }

    @Override
    public void onSelectionStarted(int start) {
        mSelectionHandler.updateSelection(start, start, true, true);
    }

    @Override
    public void onSelectChange(int start, int end, boolean isSelected) {
        mSelectionHandler.updateSelection(start, end, isSelected, false);
    }
}
