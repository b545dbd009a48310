/*
 * Lists the three tabs of an exam screen, each with a lookup id, a position and a translated
 * title.
 */
package app.exam;

import core.pelviria.utils.AppUtils;

public enum ExamTab {
    /**
     * Titles are translated only once, when the enum class is first loaded.
     */
    INFO("info", 0, AppUtils.translate("Info")),
    ACTIONS("actions", 1, AppUtils.translate("Actions")),
    ATTEMPTS("attempts", 2, AppUtils.translate("Attempts"));

    private final String id;
    private final int position;
    private final String tabName;

    ExamTab(String id, int position, String tabName) {
        this.id = id;
        this.position = position;
        this.tabName = tabName;
    }

    public static ExamTab findBy(String id) {
        for (ExamTab examTab : values()) {
            // The match ignores case, so "Attempts" finds ATTEMPTS. A null or unknown id matches
            // nothing and falls through to INFO.
            if (examTab.id.equalsIgnoreCase(id)) {
                return examTab;
            }
        }
        return INFO; //default
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getTabName() {
        return tabName;
    }
}
