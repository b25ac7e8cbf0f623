// Stand-in for Google Play games services (sign-in; not served, and it needs the Play services
// app): one local player, whose sign-in a run grants through `signedIn`, and the scores and
// unlocked achievements it keeps.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static boolean signedIn;
    public static Player player;
    public static final Set<String> leaderboards = new HashSet<>();
    public static final Map<String, Long> scores = new HashMap<>();
    public static final Set<String> unlocked = new HashSet<>();

    public static final PlayersApi Players = new PlayersApi();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final Leaderboards Leaderboards = new Leaderboards();

    /**
     * Only clears the flag and leaves the client connected; the real signOut returns a
     * PendingResult.
     */
    public static void signOut(GoogleApiClient client) {
        signedIn = false;
    }

    public static final class PlayersApi {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? player : null;
        }
    }

    public static final class AchievementsApi {
        /**
         * Drops the unlock while disconnected, whereas the real call throws.
         */
        public void unlock(GoogleApiClient client, String id) {
            if (client.isConnected()) {
                unlocked.add(id);
            }
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }

    private Games() {
    }
}
