package ta;

/**
 * The app's analytics session; events go through AppUtils.trackEvent.
 */
public class Analytics {
}
