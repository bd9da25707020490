/*
 * Smoke test that launches the main activity the way the home screen would and checks its starting
 * state. It then writes out what is on screen for a person to inspect. Native graphics mode lets
 * the decor view draw real pixels into the bitmap.
 */
package master.ds.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.network.NetworkServerAdapter;
import dev.master.jiodubai.R;

// The app's start: opens the launcher activity, prints the screen's texts and saves a picture of it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    @Test
    public void mainScreenOpens() throws Exception {
        // A launcher intent addressed to the app's package and activity class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("dev.master.jiodubai", OpenVPNClient.class.getName());
        ActivityController<OpenVPNClient> controller = Robolectric.buildActivity(OpenVPNClient.class, launch).setup();
        OpenVPNClient activity = controller.get();
        // Runs work posted during setup before anything is checked.
        ShadowLooper.idleMainLooper();

        // The server spinner's adapter starts in mode 0.
        assertEquals(0, ((NetworkServerAdapter) activity.serverSpinner.getAdapter()).mode);
        assertNotNull(activity.findViewById(R.id.ssl_websocket_btn));
        assertNotNull(activity.findViewById(R.id.chart));
        assertNotNull(activity.findViewById(R.id.connect_btn));
        assertTrue(activity.progressBar.getVisibility() == View.VISIBLE);

        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Main screen texts:" + texts);
        // The size comes from the laid-out decor view; createBitmap rejects a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the output folder if needed; the PNG is then written at quality 100.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Ends the activity through pause, stop and destroy.
        controller.pause().stop().destroy();
    }

    /**
     * Walks the view tree depth first, adding the text of each shown, non-empty TextView on its
     * own indented line. Buttons are TextViews, so their labels appear too.
     */
    static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
