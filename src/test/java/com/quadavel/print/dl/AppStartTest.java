/*
 * Drives the app from its launcher intent under Robolectric, against the test API server that
 * AppTestBase starts for each test. The first test confirms the first-launch dialog and checks
 * that LaunchAct then starts GuideAct. The second test goes on from the guide's enter button to
 * MainAct and waits for the home tab. It then gathers every visible non-empty text with
 * collectTexts and passes them, with a screenshot, to write. Each screen is started from the
 * intent the previous one recorded, so the steps only work in this order.
 */
package com.quadavel.print.dl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavel.print.dl.launch.GuideAct;
import com.quadavel.print.dl.launch.LaunchAct;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The program's start: the launcher activity as the manifest declares it. The second test is also
 * the README's start command: it writes what the main screen shows to target/start/.
 */
public class AppStartTest extends AppTestBase {

    private static Intent launcherIntent() {
        // Built as a home screen builds a launch intent: ACTION_MAIN with CATEGORY_LAUNCHER, tied
        // to the app's package.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.quadavel.print.dl");
    }

    @Test
    public void launcherLeadsToTheGuideTheFirstTime() {
        LaunchAct act = start(LaunchAct.class, launcherIntent());
        // On the first launch the privacy dialog is showing, and confirming it lets LaunchAct move
        // on. clickInDialog idles the main looper, so the follow-up runs before nextStarted looks.
        clickInDialog(R.id.pop_dialog_confirm);
        // nextStarted polls the shadow until LaunchAct has recorded a started intent, and fails
        // after 10 seconds.
        Intent next = nextStarted(act);
        assertEquals(GuideAct.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsToTheMainScreen() throws Exception {
        // NATIVE graphics mode makes decor.draw in write render real pixels into the screenshot.
        LaunchAct launch = start(LaunchAct.class, launcherIntent());
        clickInDialog(R.id.pop_dialog_confirm);
        // The guide is started from the intent LaunchAct recorded, so it receives whatever extras
        // LaunchAct put on it.
        GuideAct guide = start(GuideAct.class, nextStarted(launch));
        guide.findViewById(R.id.guide_enter_home).performClick();
        Intent main = nextStarted(guide);
        assertEquals(MainAct.class.getName(), main.getComponent().getClassName());

        MainAct act = start(MainAct.class, main);
        // The home tab's views may not exist right after setup, so the main looper is idled until
        // the PDF entry is found.
        waitUntil("the home tab", () -> act.findViewById(R.id.home_func_pdf) != null);
        List<String> texts = new ArrayList<>();
        collectTexts(act.getWindow().getDecorView(), texts);
        write(act, texts);
        // The collected texts are the failure message, so a failed run shows what the screen held.
        assertTrue(String.valueOf(texts), !texts.isEmpty());
    }

    private static void collectTexts(View view, List<String> out) {
        // Depth-first walk: a view that is not VISIBLE is skipped together with all its children,
        // so hidden tabs add nothing, and texts come out in layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** The screenshot and the visible texts, for a person to look at. */
    private static void write(Activity act, List<String> texts) throws Exception {
        // Maven sets basedir when it runs the tests; without it the files go under the working
        // directory.
        File dir = new File(System.getProperty("basedir", "."), "target/start");
        dir.mkdirs();
        View decor = act.getWindow().getDecorView();
        // A view that has not been laid out has width or height 0, and createBitmap rejects a size
        // of 0, hence the floor of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "texts.txt"), "UTF-8")) {
            texts.forEach(out::println);
        }
        System.out.println("main screen: " + new File(dir, "main.png").getAbsolutePath() + "\n" + String.join(" | ", texts));
    }
}
