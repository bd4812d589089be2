/*
 * Declares the actions that an editable layer holding data of type T must support: copying its
 * data, changing colour, deleting, moving, rotating, aligning, centring against a rectangle,
 * locking, zooming, applying new data, and reacting to clicks and touches. Sixteen of the edit
 * actions take a stepId together with a LinkedStepOperator. onLockAction takes only the operator.
 */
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
     * Returns a value of the same type T that applyData accepts, so a copied object can be applied
     * to another layer.
     */
    T onCopyAction();

    void onChangeColorFlag(int colorFlag);

    void onDeleteAction(long stepId, LinkedStepOperator operator);

    void moveTop(long stepId, LinkedStepOperator operator);

    void moveLeft(long stepId, LinkedStepOperator operator);

    void moveRight(long stepId, LinkedStepOperator operator);

    void moveBottom(long stepId, LinkedStepOperator operator);

    void onRotateAction(long stepId, LinkedStepOperator operator);

    /**
     * A Region rather than a Rect is returned, so the selectable area can be made of more than one
     * rectangle.
     */
    Region getMultipleSelectRegion();

    void alignLeft(long stepId, LinkedStepOperator operator);

    void alignRight(long stepId, LinkedStepOperator operator);

    void alignCenterVertical(long stepId, LinkedStepOperator operator);

    void alignTop(long stepId, LinkedStepOperator operator);

    void alignBottom(long stepId, LinkedStepOperator operator);

    /**
     * Unlike the relative variants below, this takes no source rectangle.
     */
    void alignCenterHorizontal(long stepId, LinkedStepOperator operator);

    /**
     * Centres the layer against the given source rectangle instead of against a single edge
     * value.
     */
    void relativeCenterHorizontal(long stepId, Rect mSrcRect, LinkedStepOperator operator);

    /**
     * Vertical counterpart of relativeCenterHorizontal, taking the same kind of source rectangle.
     */
    void relativeCenterVertical(long stepId, Rect mSrcRect, LinkedStepOperator operator);

    /**
     * Unlike the move, align, rotate and zoom actions, locking receives no stepId.
     */
    void onLockAction(LinkedStepOperator operator);
    
    void applyData(T mData);

    /**
     * Each of the three gesture callbacks receives the view that was touched.
     */
    void clickEvent(View v);
    void doubleClickEvent(View v);
    void longClickEvent(View v);

    /**
     * The boolean result tells the caller whether this layer handled the touch for the given handle
     * flag.
     */
    boolean onOperation(int opFlag, MotionEvent e);

    void zoomIn(long stepId, LinkedStepOperator operator);

    void zoomOut(long stepId, LinkedStepOperator operator);
    
}
