package com.quadavel.print.dl.article.pojo;

import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.quadavel.print.dl.LinkedStepOperator;

/**
 * 一般动作的实现。
 */
public interface ArtActionable<T extends ArtDefault.Obj> {

    /**
     * Returns a new data object of the layer's own type T for a copied layer.
     */
    T onCopyAction();

    void onChangeColorFlag(int colorFlag);

    /**
     * The move, rotate, zoom, delete and align actions each take a LinkedStepOperator, so that
     * each change can be recorded as one linked step.
     */
    void onDeleteAction(long dragValue, LinkedStepOperator lso);

    void moveTop(long dragValue, LinkedStepOperator lso);

    void moveLeft(long dragValue, LinkedStepOperator lso);

    void moveRight(long dragValue, LinkedStepOperator lso);

    void moveBottom(long dragValue, LinkedStepOperator lso);

    void onRotateAction(long dragValue, LinkedStepOperator lso);

    Region getMultipleSelectRegion();

    void alignLeft(long startX, LinkedStepOperator lso);

    void alignRight(long endX, LinkedStepOperator lso);

    void alignCenterVertical(long centerX, LinkedStepOperator lso);

    void alignTop(long startY, LinkedStepOperator lso);

    void alignBottom(long endY, LinkedStepOperator lso);

    void alignCenterHorizontal(long centerY, LinkedStepOperator lso);

    /**
     * Centres the layer against the given source rectangle, starting from startX, instead of
     * against a single edge value.
     */
    void relativeCenterHorizontal(long startX, Rect mSrcRect, LinkedStepOperator lso);

    void relativeCenterVertical(long startY, Rect mSrcRect, LinkedStepOperator lso);

    void onLockAction(LinkedStepOperator lso);
    
    void applyData(T mData);

    void clickEvent(View v);
    void doubleClickEvent(View v);
    void longClickEvent(View v);

    /**
     * The boolean result tells the caller whether this layer handled the touch for the given scale
     * action.
     */
    boolean onOperation(int actionScale, MotionEvent e);

    void zoomIn(long dragValue, LinkedStepOperator lso);

    void zoomOut(long dragValue, LinkedStepOperator lso);
    
}
