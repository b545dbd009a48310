/*
 * Builds a badge from a server JSON object and resolves its icon key to app drawables. fromJson
 * reads the title, the path and the icon key, then calls iconResource twice with the same key to
 * store a large and a small drawable id. iconResource can also be called on its own with any key
 * and size.
 */
package app.profile;

import java.io.Serializable;

import org.json.JSONObject;

import miraro.pelviria.R;

/**
 * Serializable, so a badge can be put in an Intent or Bundle; all four fields are strings or ints.
 */
public class Badge implements Serializable {
    private String title;
    /**
     * These are drawable resource ids from iconResource, not image data. 0 is never stored, since
     * both switches end in a default.
     */
    private int smallIconRes;
    private int largeIconRes;
    /**
     * ProfileFragment loads this path with Picasso to show the latest game level.
     */
    private String path;

    /**
     * Private, so instances come only from fromJson.
     */
    private Badge() {
    }

    /**
     * optString returns an empty string for a missing key and never null, so iconResource never
     * gets null here. A missing "icon" therefore falls to the default drawables. For example,
     * {"title":"Learner"} yields the free-trial-employee icons and an empty path.
     */
    public static Badge fromJson(JSONObject json) {
        Badge i = new Badge();

        i.largeIconRes = iconResource(json.optString("icon"), true);
        i.smallIconRes = iconResource(json.optString("icon"), false);
        i.title = json.optString("title");
        i.path = json.optString("path");

        return i;
    }

    // Maps a server icon key to its large or small drawable.
    public static int iconResource(String iconName, boolean large) {
        // Every branch sets resource, so the starting 0 is always overwritten. A null iconName
        // would make the String switch throw NullPointerException, so callers must pass a non-null
        // key.
        int resource = 0;
        if (large) {
            switch (iconName) {
                case "pelviria-collector" -> resource = R.drawable.badge_collector_large;
                case "pelviria-contributor" -> resource = R.drawable.badge_contributor_large;
                case "pelviria-community_builder" -> resource = R.drawable.badge_community_builder_large;
                case "pelviria-social_folk" -> resource = R.drawable.badge_social_folk_large;
                case "pelviria-influencer" -> resource = R.drawable.badge_influencer_large;
                case "pelviria-learner" -> resource = R.drawable.badge_learner_large;
                case "pelviria-instructor" -> resource = R.drawable.badge_instructor_large;
                case "pelviria-course" -> resource = R.drawable.badge_course_large;
                case "pelviria-team_builder" -> resource = R.drawable.badge_team_builder_large;
                case "pelviria-curriculum" -> resource = R.drawable.badge_curriculum_large;
                case "pelviria-free_trial_manager" -> resource = R.drawable.badge_free_trial_manager_large;
                case "pelviria-academies" -> resource = R.drawable.badge_academies_large;
                case "pelviria-free_trial_employee" -> resource = R.drawable.badge_free_trial_employee_large;
                case "pelviria-goal_management" -> resource = R.drawable.badge_goal_management_large;
                case "pelviria-certifications" -> resource = R.drawable.badge_certifications_large;
                case "pelviria-knowledge_profile" -> resource = R.drawable.badge_knowledge_profile_large;
                case "pelviria-gamification" -> resource = R.drawable.badge_gamification_large;
                case "pelviria-accomplishments" -> resource = R.drawable.badge_accomplishments_large;
                case "pelviria-training" -> resource = R.drawable.badge_training_large;
                case "pelviria-exam" -> resource = R.drawable.badge_exam_large;
                case "pelviria-discoverer" -> resource = R.drawable.badge_discoverer_large;
                // Any key not listed, including an empty one, gets the free-trial-employee
                // drawable. The small switch below uses the same fallback, so both sizes stay
                // paired.
                default -> resource = R.drawable.badge_free_trial_employee_large;
            }
        } else {
            // Same keys in the same order, mapped to the _small drawables. A key added to one
            // switch must also be added to the other, or the two sizes will differ.
            switch (iconName) {
                case "pelviria-collector" -> resource = R.drawable.badge_collector_small;
                case "pelviria-contributor" -> resource = R.drawable.badge_contributor_small;
                case "pelviria-community_builder" -> resource = R.drawable.badge_community_builder_small;
                case "pelviria-social_folk" -> resource = R.drawable.badge_social_folk_small;
                case "pelviria-influencer" -> resource = R.drawable.badge_influencer_small;
                case "pelviria-learner" -> resource = R.drawable.badge_learner_small;
                case "pelviria-instructor" -> resource = R.drawable.badge_instructor_small;
                case "pelviria-course" -> resource = R.drawable.badge_course_small;
                case "pelviria-team_builder" -> resource = R.drawable.badge_team_builder_small;
                case "pelviria-curriculum" -> resource = R.drawable.badge_curriculum_small;
                case "pelviria-free_trial_manager" -> resource = R.drawable.badge_free_trial_manager_small;
                case "pelviria-academies" -> resource = R.drawable.badge_academies_small;
                case "pelviria-free_trial_employee" -> resource = R.drawable.badge_free_trial_employee_small;
                case "pelviria-goal_management" -> resource = R.drawable.badge_goal_management_small;
                case "pelviria-certifications" -> resource = R.drawable.badge_certifications_small;
                case "pelviria-knowledge_profile" -> resource = R.drawable.badge_knowledge_profile_small;
                case "pelviria-gamification" -> resource = R.drawable.badge_gamification_small;
                case "pelviria-accomplishments" -> resource = R.drawable.badge_accomplishments_small;
                case "pelviria-training" -> resource = R.drawable.badge_training_small;
                case "pelviria-exam" -> resource = R.drawable.badge_exam_small;
                case "pelviria-discoverer" -> resource = R.drawable.badge_discoverer_small;
                default -> resource = R.drawable.badge_free_trial_employee_small;
            }
        }
        return resource;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

}
