package com.telralor.game.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs the app as a phone would and takes commands from standard input (see README). Named so that
 * a plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppHost {

    private static final String HELP = "commands: click ID [N] | type ID TEXT | swipe ID [back] | back | show | wait | shot FILE.png | open CLASS | quit";

    @Test
    public void run() throws Exception {
        AppDriver app = AppDriver.launch();
        print(app);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            String[] words = line.trim().split("\\s+", 3);
            String cmd = words[0];
            try {
                if (cmd.equals("quit")) {
                    break;
                } else if (cmd.equals("click") && words.length > 1) {
                    app.click(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                } else if (cmd.equals("type") && words.length > 1) {
                    app.type(words[1], words.length > 2 ? words[2] : "");
                } else if (cmd.equals("swipe") && words.length > 1) {
                    app.swipe(words[1], !(words.length > 2 && words[2].equals("back")));
                } else if (cmd.equals("back")) {
                    app.back();
                } else if (cmd.equals("wait")) {
                    app.waitForNetwork();
                } else if (cmd.equals("shot") && words.length > 1) {
                    app.shot(words[1]);
                    System.out.println("[host] wrote " + words[1]);
                    continue;
                } else if (cmd.equals("open") && words.length > 1) {
                    app.open(words[1]);
                } else if (!cmd.equals("show")) {
                    System.out.println(HELP);
                    continue;
                }
                // as the tests do: the app's pending background work finishes before the next command
                app.waitForNetwork();
                print(app);
            } catch (RuntimeException e) {
                System.out.println("[host] " + e);
            }
        }
    }

    private static void print(AppDriver app) {
        for (String toast : app.takeToasts()) {
            System.out.println("[toast] " + toast);
        }
        for (android.content.Intent other : app.outside) {
            System.out.println("[outside] " + other.getAction() + " " + other.getData());
        }
        app.outside.clear();
        System.out.print(app.show());
        System.out.flush();
    }
}
