/*
 * Carries a selected view's hash, a single-click flag and target coordinates; the one-argument
 * constructor leaves the flag false and both coordinates at zero.
 */
package com.quadavel.print.dl.article.pojo;

public class ArtSelectEvent
{
    public int selectedViewHash;
    public boolean isSingleClick = false;
    public int targetX;
    public int targetY;

    public ArtSelectEvent(int selectedViewHash)
    {
        this.selectedViewHash = selectedViewHash;
    }

    public ArtSelectEvent(int selectedViewHash, boolean isSingleClick, int targetX, int targetY)
    {
        this.selectedViewHash = selectedViewHash;
        this.isSingleClick = isSingleClick;
        this.targetX = targetX;
        this.targetY = targetY;
    }
}
