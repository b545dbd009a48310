package core.schoox.profile;

import core.pelviria.utils.PelviriaActivity;

/**
 * The chart of one knowledge section (extra EXTRA_KNOWLEDGE_SECTION, an app.profile.StatSection):
 * a navigation target whose screen this code does not hold.
 */
public class Activity_KnowledgeChart extends PelviriaActivity {
    public static final String EXTRA_KNOWLEDGE_SECTION = "knowledgeSection";
}
