/*
 * Shows the about page and writes the installed version name into the name line.
 */
package com.quadavel.print.dl.funcMain;

import android.os.Bundle;
import android.widget.TextView;

import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.universal.util.AppUtil;

/**
 * About: the app's logo, name and version, and who supports it.
 */
public class AboutAct extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_mine_about;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        TextView name = findViewById(R.id.about_name);
        // The version name from AppUtil is formatted into the about_name_version string.
        name.setText(getString(R.string.about_name_version, AppUtil.getVersionName(this)));
    }
}
