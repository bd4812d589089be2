package com.quadavel.print.dl.launch;

import android.os.Bundle;

import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;

/**
 * The connection guide, shown once after the first launch: connect a printer now (the device
 * screen opens above the main screen) or go straight to the main screen.
 */
public class GuideAct extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_guide;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        findViewById(R.id.guide_auto_connect).setOnClickListener(v -> {
            LoginManager.getInstance().setShowedConnGuide();
            Navigator.Main.toMainAct(this);
            Navigator.Device.toDeviceRecordAct(this, false);
            finish();
        });
        findViewById(R.id.guide_enter_home).setOnClickListener(v -> enterHome());
    }

    /**
     * Back leads on to the main screen as well, never back to the launcher.
     */
    @Override
    protected boolean canGobackToolbar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        enterHome();
    }

    private void enterHome() {
        LoginManager.getInstance().setShowedConnGuide();
        Navigator.Main.toMainAct(this);
        finish();
    }
}
