/*
 * Checks how FeedResponse.fromJson reads a feed. The showMore section counts as enabled only when
 * it has a url. Non-object entries in data are dropped, so three entries give two posts. A null
 * title and the "fa-unknown" icon class both read back as null, while "icon_skills" is kept. Text
 * that is not JSON yields null instead of a response.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedResponseTest {

    @Test
    public void feedReadsItsPostsAndPaging() {
        FeedResponse feed = FeedResponse.fromJson("{\"showMore\":{\"title\":\"More posts\",\"url\":\"/feed?page=2\"},\"data\":["
                + "{\"postId\":11,\"title\":\"Pier opens\",\"icon_class\":\"icon_skills\"},"
                + "{\"postId\":12,\"title\":null,\"icon_class\":\"fa-unknown\"}, 5]}");
        assertTrue(feed.isShowMoreEnabled());
        assertEquals("/feed?page=2", feed.getShowMoreUrl());
        // The bare number 5 in data is skipped, leaving only the two post objects.
        assertEquals(2, feed.getItems().size());
        FeedPost first = (FeedPost) feed.getItems().get(0);
        assertEquals("Pier opens", first.getTitle());
        assertEquals("icon_skills", first.getIconClass());
        FeedPost second = (FeedPost) feed.getItems().get(1);
        assertNull(second.getTitle());
        assertNull(second.getIconClass());

        // A showMore with a title but no url is not enabled.
        assertFalse(FeedResponse.fromJson("{\"showMore\":{\"title\":\"More posts\"}}").isShowMoreEnabled());
        assertNull(FeedResponse.fromJson("not json"));
    }
}
