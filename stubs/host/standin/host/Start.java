/*
 * The program's start under Robolectric, which stands in for the device: creates the Application
 * (CalreNor), launches the launcher activity Splash against the server, follows the app to the first
 * screen that waits for the user, prints that screen's name and texts and saves a PNG of it.
 * Run: mvn -q test -Dtest=Start [-Dserver.url=http://127.0.0.1:PORT]
 */
package standin.host;

import android.app.Activity;

import com.calrenor.activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.launch(Splash.class);
        Activity screen = host.follow(null, 60000);
        File png = Host.screenshot(screen, new File("target/start.png"));
        System.out.println("Server: " + Host.serverUrl());
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Host.texts(screen)) System.out.println("  " + text);
        System.out.println("Picture: " + png.getPath());
    }
}
