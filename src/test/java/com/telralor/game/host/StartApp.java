package com.telralor.game.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.MallServer;

/**
 * The start command: runs the marketplace server replacement on 127.0.0.1, points the app at it
 * (setting mall.server) and runs the app in Robolectric, reading commands from standard input.
 */
public class StartApp {

    public static void main(String[] args) {
        MallServer server = MallServer.start();
        // Set before runClasses, so the app started inside the host run can read mall.server to
        // find this server.
        System.setProperty("mall.server", server.url());
        System.out.println("[host] server at " + server.url());
        Result result = JUnitCore.runClasses(StartAppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[host] " + failure.getTrace());
        }
        server.stop();
        // Exit status 0 only when the host run succeeded; any failure traces are printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
