/*
 * Lists the three scopes a session change can target, each with translated display text and an
 * integer tag from 1 to 3.
 */
package data;

import core.pelviria.utils.AppUtils;

public enum SessionScope {
    /**
     * translate runs once, when the enum class is initialised, so the text stays in the language
     * active at that moment.
     */
    SPECIFIC(AppUtils.translate("This session"), 1),
    THIS_AND_FUTURE(AppUtils.translate("This and future sessions"), 2),
    ALL(AppUtils.translate("All sessions"), 3);

    private String text;
    private int tag;

    SessionScope(String text, int tag) {
        this.text = text;
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }
}
