/*
 * Holds an option list paramSet with a selected paramIndex and an allowed range
 * minIndex..maxIndex; the two-argument constructor sets only the range, leaving paramSet null and
 * paramIndex 0.
 */
package com.quadavel.universal.connector;

public class HCParamPair{
    int minIndex;
    int maxIndex;
    int paramIndex;
    String[] paramSet;
    public HCParamPair(int defaultIndex, String[] paramSet, int low, int high) {
        this.paramIndex = defaultIndex;
        this.paramSet = paramSet;
        this.minIndex = low;
        this.maxIndex = high;
    }
    public String[] getParamSet(){
        return paramSet;
    }
    public int getParamIndex() {
        return paramIndex;
    }
    //仅设置取值范围
    public HCParamPair(int low, int high){
        this.minIndex = low;
        this.maxIndex = high;

    }
    public int getMinIndex() {
        return minIndex;
    }

    public int getMaxIndex() {
        return maxIndex;
    }
}
