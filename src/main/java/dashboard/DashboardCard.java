package dashboard;

import java.io.Serializable;

/**
 * A card of a dashboard: its title (null when the card's reply names none).
 */
public class DashboardCard implements Serializable {

    private String title;

    public String getTitle() {
        return title;
    }
}
