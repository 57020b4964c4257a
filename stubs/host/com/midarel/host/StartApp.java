// The start class: the README's start command runs it under Robolectric. It launches the manifest's
// launcher activity, lets the looper run, prints the screen's visible text and saves a screenshot.
package com.midarel.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.prepareDevice(true);
        AppHost.startBeacons();
        Activity activity = AppHost.launch();
        AppHost.run(5000);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        System.out.println(AppHost.visibleText(activity));
        File shot = AppHost.screenshot(activity, new File("target/screenshots/main.png"));
        System.out.println("screenshot: " + shot.getAbsolutePath());
    }
}
