package com.quadavel.print.dl;

import android.content.Intent;

import com.quadavel.print.dl.launch.GuideAct;
import com.quadavel.print.dl.launch.LaunchAct;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The program's start: the launcher activity as the manifest declares it.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherLeadsToTheGuideTheFirstTime() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.quadavel.print.dl");
        LaunchAct act = start(LaunchAct.class, launch);
        clickInDialog(R.id.pop_dialog_confirm);
        Intent next = nextStarted(act);
        assertEquals(GuideAct.class.getName(), next.getComponent().getClassName());
    }
}
