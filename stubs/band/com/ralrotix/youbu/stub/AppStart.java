package com.ralrotix.youbu.stub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, the way its user starts it, on Robolectric, its host: a phone with Bluetooth
 * LE (Phone), the stub server on this machine, the band in range (address of the setting
 * youbu.band), and the launcher's intent. Prints the texts on the screen and writes
 * target/screens/start.png.
 *
 * Run: mvn -B test -Dtest=AppStart (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Rule
    public final Host host = new Host();

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp();
        new Band(System.getProperty("youbu.band", "C4:BE:84:00:00:01")).comeIntoRange();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Screen.open(launcher);
        host.run(1000);
        System.out.println("screen " + screen.getClass().getSimpleName() + ": " + Screen.texts(screen));
        System.out.println("screenshot " + Screen.shot(screen, "start").getAbsolutePath());
    }
}
