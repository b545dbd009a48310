package core.schoox.leaderboard;

import java.io.Serializable;

import core.pelviria.utils.PelviriaActivity;

/**
 * A leaderboard (extras leaderboardId, state): a navigation target whose screen this code does not hold.
 */
public class Activity_LeaderboardDashboard extends PelviriaActivity {

    /** Whose leaderboard opens, in which academy, and as which role or type. */
    public static class LeaderboardState implements Serializable {
        public long academyId;
        public long userId;
        public String role;
        public String type;
    }
}
