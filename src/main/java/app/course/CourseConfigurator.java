/*
 * Holds a course's step list plus two integer settings, and builds itself from a server reply in
 * parse. The reply is read as an object whose data member may hold a general object with sequence
 * and scheduler, and a steps array that is handed to CourseStep.parseList as JSON text.
 */
package app.course;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseConfigurator {

    /**
     * Starts as an empty list, which stays in place when the reply has no steps.
     */
    private List steps = new ArrayList();
    private int sequence;
    private int scheduler;

    public CourseConfigurator() {

    }

    /**
     * Returns null for null input or text that is not a JSON object; a reply without data yields a
     * configurator with zero settings and an empty step list. A key that is present but not
     * numeric reads as 0 through optInt.
     */
    public static CourseConfigurator parse(String s) {
        CourseConfigurator courseConfigurator = new CourseConfigurator();

        if ( s == null ) {
            return null;
        }

        try {
            JSONObject jRoot = new JSONObject(s);

            if ( jRoot.has("data") ) {
                JSONObject jData = jRoot.getJSONObject("data");

                if ( jData.has("general") ) {
                    JSONObject jGeneral = jData.getJSONObject("general");

                    if ( jGeneral.has("sequence") ) {
                        courseConfigurator.setSequence(jGeneral.optInt("sequence"));
                    }

                    if ( jGeneral.has("scheduler") ) {
                        courseConfigurator.setScheduler(jGeneral.optInt("scheduler"));
                    }
                }

                if ( jData.has("steps") ) {
                    // The array is turned back into a string so CourseStep.parseList can parse it
                    // itself; its result replaces the default empty list.
                    courseConfigurator.setSteps(CourseStep.parseList(jData.get("steps").toString()));
                }

            }
        } catch (Exception e) {
          return null;
        }

        return courseConfigurator;
    }

    public int getScheduler() {
        return scheduler;
    }

    public int getSequence() {
        return sequence;
    }

    public List getSteps() {
        return steps;
    }

    public void setScheduler(int scheduler) {
        this.scheduler = scheduler;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSteps(List steps) {
        this.steps = steps;
    }
}
