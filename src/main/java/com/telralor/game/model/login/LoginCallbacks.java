/*
 * Declares three callback interfaces: a login result with user info or an error text, a logout
 * result code, and notices for deleted, saved and loaded accounts.
 */
package com.telralor.game.model.login;

import com.telralor.game.model.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginCallbacks {

    public interface LoginCallback {
        void onResult(boolean success, UserInfo userInfo, String errorInfo);
    }

    public interface LogoutCallback {
        void onLogout(int resultCode);
    }

    public interface AccountActionCallback {
        void onDeleted();

        void onSaved();

        void onAccountsLoaded(ArrayList<HashMap<String, Object>> accounts);
    }
}
