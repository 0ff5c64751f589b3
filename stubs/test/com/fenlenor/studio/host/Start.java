package com.fenlenor.studio.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Host part (test scope): the README's start. Runs the app in Robolectric, its host here: scans the
 * media files under -Dmedia=FOLDER, starts MainActivity, then does the steps in -Dsteps, split by
 * ";": "tap LABEL", "long LABEL", "menu ID", "type TEXT", "drag LABEL FROM TO" (fractions of the
 * width), "back", "up" (the toolbar's arrow), "wait SECONDS". It prints what the screen shows
 * after each step and writes a PNG of the top window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() {
        String media = System.getProperty("media", "");
        Host host = media.isEmpty() ? Host.start() : Host.start(new File(media));
        System.out.println(host.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String[] words = step.split(" ", 2);
            String argument = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "tap": host.tap(argument); break;
                case "long": host.longPress(argument); break;
                case "menu": host.menu(argument); break;
                case "type": host.type(argument); break;
                case "back": host.back(); break;
                case "up": host.up(); break;
                case "wait": host.waitFor((long) (Double.parseDouble(argument) * 1000)); break;
                case "drag":
                    String[] parts = argument.split(" ");
                    host.drag(parts[0], Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
                    break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.println("> " + step + "\n" + host.screen());
        }
        host.screenshot(new File("target/screen.png"));
        System.out.println("screenshot: target/screen.png");
    }
}
