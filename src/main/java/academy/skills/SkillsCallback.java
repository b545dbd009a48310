/*
 * Receives the list of skills once loading is done.
 */
package academy.skills;

import java.util.ArrayList;

public interface SkillsCallback {
	public void onSkillsLoaded(ArrayList skills);
}
