package training;

import java.io.Serializable;

/**
 * A member of a training, as the member list hands it to the task list: user id, name, photo and
 * the time the member completed the training (seconds, 0 when not completed).
 */
public class Member implements Serializable {

    private final long userId;
    private final String name;
    private final String imageUrl;
    private final long completedAt;

    public Member(long userId, String name, String imageUrl, long completedAt) {
        this.userId = userId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.completedAt = completedAt;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getCompletedAt() {
        return completedAt;
    }
}
