package core.pelviria.players;

import core.pelviria.utils.PelviriaActivity;

/**
 * A web page (extra url): a navigation target whose screen this code does not hold.
 */
public class WebsiteViewLollipop extends PelviriaActivity {
}
