/*
 * Implements all three SeekBar change callbacks as no-ops, so a subclass or anonymous instance can
 * override just the ones it handles.
 */
package com.quadavel.print.dl.util;

import android.widget.SeekBar;

public class SeekBarChangeIMPL implements SeekBar.OnSeekBarChangeListener{
    //触发操作，拖动
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
    //表示进度条刚开始拖动，开始拖动时候触发的操作
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    //停止拖动时候
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
