package core.schoox.leaderboard;

import core.pelviria.utils.PelviriaActivity;

import java.io.Serializable;

/**
 * The academy's leaderboards (extra state, and leaderboardId from an email link): a navigation
 * target whose screen this code does not hold.
 */
public class Activity_LeaderboardDashboard extends PelviriaActivity {

    /** Whose leaderboard to show, in which role and of which type. */
    public static class LeaderboardState implements Serializable {
        public long academyId;
        public long userId;
        public String role;
        public String type;
    }
}
