/*
 * Activity on the shared BaseActivity whose layout hook returns 0 and whose post-create hook is
 * empty.
 */
package com.quadavel.print.dl.funcDoc;

import android.os.Bundle;

import com.quadavel.print.dl.base.BaseActivity;

public class DocDirAct extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {

    }
}
