/*
 * Holds the geometry for laying characters along a circular arc: a centre, a radius, two split
 * points with their radian angles, an arc length and a rotation delta, plus one ArcItem per
 * character. compareTo orders models by descending radius, so sorting a list puts the largest
 * circle first.
 */
package com.quadavel.print.dl.article.pojo;

import android.graphics.Point;

import java.util.ArrayList;

public class ArtArcModel implements Comparable{
    /**
     * One placed character, with its top-left position and its own rotation.
     */
    public static class ArcItem{
        public int x;// left
        public int y;// top
        public float deg;// 旋转角度
        public String item;// 单个字符
    }

    public Point circle;
    public float radius;
    public Point splitPointLeft;
    public Point splitPointRight;
    public double arcLength;
    public double splitRadainLeft;
    public double splitRadainRight;
    public double rotateDelta;
    public ArrayList<ArcItem> drawItems;

    public ArtArcModel(Point circle, float radius, Point splitPointLeft, Point splitPointRight) {
        this.circle = circle;
        this.radius = radius;
        this.splitPointLeft = splitPointLeft;
        this.splitPointRight = splitPointRight;
        this.drawItems = new ArrayList<>();
    }

    // 按半径从大到小排序
    @Override
    public int compareTo(Object o) {
        // Any object that is not an ArtArcModel makes this model sort before it.
        if (!(o instanceof ArtArcModel)) {
            return -1;
        }

        float bRadius = ((ArtArcModel) o).radius;
        if (radius == bRadius) {
            return 0;
        }

        // Example: radius 10 against radius 5 gives -1, so the radius-10 model comes first.
        return radius > bRadius ? -1 : 1;
    }

}
