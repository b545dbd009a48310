/*
 * Opens the share chooser for element 51 and taps its two options in turn, checking each label and
 * the intent each tap starts. Team share leads to Activity_Share with the id as an int extra, and
 * group share leads to Activity_Assignments with the id as a long.
 */
package core.pelviria.content_library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import categories.ContentItem;
import core.pelviria.assignments.Activity_Assignments;
import core.pelviria.content_library.content_card.Activity_ElementShare;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class ElementShareTest {

    @Test
    public void theChooserOpensTheTeamShareOrTheGroupShare() {
        ContentItem element = new ContentItem();
        element.setId(51);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ElementShare.class)
                .putExtra("content", element).putExtra("category_name", "Safety");
        Activity_ElementShare chooser = Robolectric.buildActivity(Activity_ElementShare.class, intent).setup().get();
        assertEquals("Team Members", ((TextView) chooser.findViewById(R.id.share_team_text)).getText().toString());
        assertEquals("Groups", ((TextView) chooser.findViewById(R.id.share_group_text)).getText().toString());

        chooser.findViewById(R.id.share_team_layout).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call yields the group
        // intent rather than this one again.
        Intent team = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Activity_Share.class.getName(), team.getComponent().getClassName());
        assertEquals(51, team.getIntExtra("elementId", 0));
        assertEquals(512, team.getIntExtra("share_type", 0));

        chooser.findViewById(R.id.share_group_layout).performClick();
        Intent group = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Activity_Assignments.class.getName(), group.getComponent().getClassName());
        // getLongExtra returns the default for an extra stored as an int, so 51L passing shows
        // that contentId is put as a long, unlike elementId above.
        assertEquals(51L, group.getLongExtra("contentId", 0));
        assertEquals("share_with_group", group.getStringExtra("action"));
    }
}
