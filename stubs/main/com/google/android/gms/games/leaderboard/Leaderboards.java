// Part of the Play services stand-in: scores go to the leaderboards that a run declares
// (Games.leaderboards) and the best one is kept (Games.scores).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

public class Leaderboards {

    public static class SubmitScoreResult {
        private final Status status;
        public boolean released;

        SubmitScoreResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }

        public void release() {
            released = true;
        }
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId,
            long score, String scoreTag) {
        int code;
        // The real call throws when disconnected instead of returning a status.
        if (!client.isConnected()) {
            code = GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED;
        } else if (!Games.leaderboards.contains(leaderboardId)) {
            code = GamesStatusCodes.STATUS_LEADERBOARD_NOT_FOUND;
        } else {
            // Always keeps the higher score and ignores scoreTag; real leaderboards may rank lower
            // scores as better.
            Games.scores.merge(leaderboardId, score, Math::max);
            code = GamesStatusCodes.STATUS_OK;
        }
        return new PendingResult<>(new SubmitScoreResult(new Status(code)));
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard", leaderboardId);
    }
}
