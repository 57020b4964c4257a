// The start class: the README's start command runs it under Robolectric. It launches the manifest's
// launcher activity with simulated beacons advertising, saves a screenshot of the screen as it
// opens (still scanning), lets the looper run, prints the screen's visible text and saves a screenshot.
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
        System.out.println("screenshot: " + AppHost.screenshot(activity, new File("target/screenshots/start.png")));
        AppHost.run(5000);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        System.out.println(AppHost.visibleText(activity));
        System.out.println("screenshot: " + AppHost.screenshot(activity, new File("target/screenshots/main.png")));
    }
}
