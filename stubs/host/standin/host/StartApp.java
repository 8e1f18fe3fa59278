/*
 * The README's start command, not a test: runs the app in its host, Robolectric, with the stand-in
 * cloud running. Robolectric creates the real App from the manifest; the launcher intent opens the
 * screen the app routes to; its visible texts are printed and a PNG of it is written to
 * target/start.png.   mvn -B test -Dtest=StartApp
 */
package standin.host;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        try {
            Activity screen = host.launch();
            File png = new File("target/start.png");
            Host.png(screen, png);
            System.out.println("screen: " + screen.getClass().getSimpleName());
            for (String text : Host.texts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            System.out.println("picture: " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }
}
