package com.telralor.game.host;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.model.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import server.MallServer;

/**
 * Each test gets a fresh server replacement on 127.0.0.1, the app pointed at it through the
 * mall.server setting, and the app's per-process state as a newly started process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MallServer server;
    protected AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = MallServer.start();
        System.setProperty("mall.server", server.url());
        MallRequest.initUrls(RuntimeEnvironment.getApplication());
        // statics that live as long as the process
        setStatic("com.telralor.game.ui.MainFragment", "firstResume", true);
        setStatic("com.telralor.game.model.AccountManager", "gameDataManager", null);
        setStatic("com.telralor.game.manager.server.config.ConfigManager", "instance", null);
        setStatic("com.telralor.game.login.model.AccountDbHelper", "instance", null);
        RuntimeEnvironment.getApplication().deleteDatabase("accounts.db");
        AccountManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        // windows left open (popups, dialogs) would otherwise be laid out in the next test
        for (View root : new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews())) {
            WindowManagerGlobal.getInstance().removeView(root, true);
        }
    }

    private static void setStatic(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Sends a request to the server as the app does (mode is MallRequest's login mode), with
     * name/value pairs, and waits for it; the reply.
     */
    /** One flash-sale slot, running all day, holding the first product, so no test hangs on the clock. */
    protected void flashSaleAllDay() throws Exception {
        JSONObject miaosha = server.state().seed.getJSONObject("miaosha");
        miaosha.put("display_times", new org.json.JSONArray().put("00:00"));
        miaosha.getJSONArray("products").getJSONObject(0).put("display_time", "00:00");
    }

    protected JSONObject ask(int mode, String action, String... params) {
        MallRequest request = new MallRequest(MallRequest.apiUrl + "/" + action, mode);
        for (int i = 0; i < params.length; i += 2) {
            request.addParam(params[i], params[i + 1]);
        }
        final JSONObject[] reply = new JSONObject[1];
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return true;
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                reply[0] = json;
            }
        });
        (app != null ? app : new AppDriver()).waitForNetwork();
        return reply[0];
    }

    /** A logged-in user's request, with name/value pairs: the server's refusal, or "" when done. */
    protected String refusal(String action, String... params) {
        JSONObject reply = ask(MallRequest.MODE_LOGIN_REQUIRED, action, params);
        return MallRequest.isSuccess(reply) ? "" : reply.optString("msg");
    }

    /** Closes the dialogs and popups shown over the screen. */
    protected void closeDialogs() {
        app.waitForNetwork();
        while (app.dialogShown()) {
            app.back();
            app.waitForNetwork();
        }
    }

    /** The fragment that the top CommonFragmentActivity hosts, or the activity's class. */
    protected String screen() {
        String fragment = app.activity().getIntent().getStringExtra(CommonFragmentActivity.EXTRA_START_FRAGMENT);
        return fragment != null ? fragment : app.activity().getClass().getName();
    }

    /** The fragment of that class that the top activity holds. */
    protected <T extends Fragment> T fragment(Class<T> cls) {
        for (Fragment f : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getName() + " is not shown");
    }

    /** On the login screen: logs in with a phone and password. */
    protected void logIn(String phone, String password) {
        app.waitForNetwork();
        app.click("ll_switchLoginWays", 0);
        app.type("account_id", phone);
        app.type("password", password);
        app.click("login_btn", 0);
        app.waitForNetwork();
    }

    /** From the app's start, logs in through the Personal page as phone, with the seed's password 123456. */
    protected void logInFromThePersonalPage(String phone) {
        launchToMain();
        closeDialogs();
        app.click("PersonaPageTab", 0);
        app.click("user_basic_info_ll", 0);
        logIn(phone, "123456");
    }

    /** Starts the app and goes past the welcome screen and the first-run guide to the main screen. */
    protected AppDriver launchToMain() {
        app = AppDriver.launch();
        if (!app.find("game_welcome_nav").isEmpty()) {
            for (int i = 0; i < 4; i++) {
                app.swipe("game_welcome_nav", true);
            }
            app.click("game_welcome_start", 0);
            app.waitForNetwork();
        }
        return app;
    }
}
