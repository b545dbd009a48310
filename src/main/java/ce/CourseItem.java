package ce;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ib.CourseSearchInfo;

/**
 * One item of a result list: its id, title and image, with the data it was made from.
 */
public class CourseItem implements Serializable {

    public final long id;
    public final String title;
    public final String imageUrl;
    public final Object data;

    public CourseItem(long id, String title, String imageUrl, Object data) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.data = data;
    }

    /** The items of found courses (CourseSearchInfo), each keeping its course as data. */
    public static List<CourseItem> fromList(List courses) {
        List<CourseItem> items = new ArrayList<>();
        for (Object course : courses) {
            CourseSearchInfo info = (CourseSearchInfo) course;
            items.add(new CourseItem(info.getId(), info.getTitle(), info.getImageUrl(), info));
        }
        return items;
    }
}
