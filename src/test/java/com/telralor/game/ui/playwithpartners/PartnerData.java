package com.telralor.game.ui.playwithpartners;

import org.json.JSONArray;
import org.json.JSONObject;

import server.MallServer;

/** Reads the server's partner records (State.partners, see PartnerApi). */
final class PartnerData {

    /** One partner's entry for a game, or null. */
    static JSONObject game(MallServer server, String uuid, String game) throws Exception {
        for (JSONObject p : server.state().partners) {
            JSONArray games = p.getJSONArray("games");
            // The uuid test sits in the loop condition, so other partners' games are never
            // compared.
            for (int i = 0; p.getString("uuid").equals(uuid) && i < games.length(); i++) {
                if (games.getJSONObject(i).getString("game").equals(game)) {
                    return games.getJSONObject(i);
                }
            }
        }
        // The result is null when the uuid has no entry for that game. Callers dereference it
        // directly, so a miss fails as a NullPointerException.
        return null;
    }
}
