/*
 * Builds the ordered list of named sections for a coaching session from the server's section keys
 * and the current user's role. buildSections always returns details first, then form, signoff,
 * notes, previousSession and manage, each only when its rule passes.
 */
package data;

import core.schoox.utils.Application_Pelviria;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionList implements Serializable {
    // Section key, e.g. "details", "form", "signoff", "notes", "previousSession" or "manage"

    private String name;

    public static SectionList create(String name) {
        SectionList listItem = new SectionList();
        listItem.setName(name);
        return listItem;
    }

    /**
     * The current user is compared with coachId and coacheeId to pick a role. A user matching
     * neither follows the third-party rules below.
     */
    public static ArrayList buildSections(ArrayList sections, long coachId, long coacheeId, int progress, SignOffRequirementType signOffRequirement, boolean coacheeCanSignOff,
                                          boolean isArchived, boolean canEdit, boolean canManage) {
        boolean signOffDisabled = Application_Pelviria.getInstance().getAcademy().isSignoffDisabled();
        boolean isCoach = Application_Pelviria.getInstance().getCurrentUserId() == coachId;
        boolean isCoachee = Application_Pelviria.getInstance().getCurrentUserId() == coacheeId;
        // A null sections list yields an empty result, without even the details entry.
        if (sections == null) {
            return new ArrayList();
        }
        ArrayList list = new ArrayList();
        list.add(create("details"));
        // "form" matches case-insensitively and is added with the caller's own spelling. Duplicate
        // keys produce duplicate entries, and any unlisted key is dropped.
        for (String section : (ArrayList<String>) sections) {
            if (section.equalsIgnoreCase("form") && !isArchived) {
                list.add(create(section));
            }
        }
        if (signOffRequirement != null) {
            if (isCoach || signOffDisabled) {
                list.add(create("signoff"));
            } else if (isCoachee) {
                // && binds tighter than ||, so both alternatives need progress 100. For example,
                // progress 100, coacheeCanSignOff false and a COACH_ONLY requirement give false;
                // progress 99 always gives false.
                boolean enableCoacheeSignOff = coacheeCanSignOff && progress == 100 || progress == 100 && signOffRequirement.getType() != SignOffRequirementType.COACH_ONLY.getType();
                if (enableCoacheeSignOff)
                    list.add(create("signoff"));

            } else if (!isArchived && progress == 100) {
                list.add(create("signoff"));
            }
        }
        for (String section : (ArrayList<String>) sections) {
            if (section.equalsIgnoreCase("notes") && Application_Pelviria.getInstance().getCurrentUserId() != coacheeId && !isArchived) {
                list.add(create(section));
            }
        }
        for (String section : (ArrayList<String>) sections) {
            // The server key lastSession is renamed to previousSession in the result.
            if (section.equalsIgnoreCase("lastSession")) {
                list.add(create("previousSession"));
            }
        }
        // The manage entry is never added for the coachee or for archived sessions, even with edit
        // or manage rights.
        if ((canEdit || canManage) && !isCoachee && !isArchived) {
            list.add(create("manage"));
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
