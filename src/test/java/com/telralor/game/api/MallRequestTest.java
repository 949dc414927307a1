package com.telralor.game.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.host.AppDriver;
import com.telralor.game.host.AppTestBase;
import com.telralor.game.util.ActionListener;
import com.telralor.game.util.BaseRequest;

import org.json.JSONObject;
import org.junit.Test;

public class MallRequestTest extends AppTestBase {

    private JSONObject answer;
    private String text;
    private Boolean ok;

    private MallRequest.ResultCallback callback() {
        return new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return true;
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                text = resultStr;
                answer = json;
                ok = success;
            }
        };
    }

    @Test
    public void signedRequestIsAnswered() {
        new MallRequest(MallRequest.apiUrl + "/config/get_app_config", MallRequest.MODE_NONE).execute(callback());
        new AppDriver().waitForNetwork();

        assertTrue(ok);
        assertTrue(answer.has("update"));
    }

    @Test
    public void tamperedSignatureIsRefused() {
        NamePairsList params = new NamePairsList();
        params.add("game", "lol");
        MallRequest.addCommonParams(params);
        MallRequest.addSignature(params);
        params.set("game", "wow");
        BaseRequest request = new BaseRequest();
        request.setAction(MallRequest.apiUrl + "/home/get_game_all_sale_type");
        request.execute(params, new ActionListener() {
            @Override
            public boolean isAlive() {
                return true;
            }

            @Override
            public void onAction(Object sender, String resultStr, boolean parsed) {
                text = resultStr;
            }
        });
        new AppDriver().waitForNetwork();

        assertFalse(MallRequest.isSuccessResponse(text));
        assertEquals("签名错误", MallRequest.getMessage(null, text, ""));
    }

    @Test
    public void loggedOutLoginRequiredRequestIsAnsweredLocally() {
        new MallRequest(MallRequest.apiUrl + "/user/user_tips2", MallRequest.MODE_LOGIN_REQUIRED).execute(callback());

        assertFalse(ok);
        assertNull(answer);
        assertEquals("未登录!", text);
    }

    @Test
    public void deadListenerGetsNoCallback() {
        MallRequest.ResultCallback dead = new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return false;
            }

            @Override
            public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                ok = success;
            }
        };
        new MallRequest(MallRequest.apiUrl + "/config/get_app_config", MallRequest.MODE_NONE).execute(dead);
        new AppDriver().waitForNetwork();

        assertNull(ok);
    }
}
