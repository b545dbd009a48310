/*
 * Holds one person who can be mentioned in the mentions library's post editor: an id, a name and a
 * photo read from a JSON entry, and parcelable so it can be passed between components. The name is
 * the shown text in every display mode and is also the suggestion text. The id is the suggestion's
 * identity.
 */
package core.pelviria.wall;

import android.os.Parcel;
import android.os.Parcelable;

import com.linkedin.android.spyglass.mentions.Mentionable;

import org.json.JSONObject;

/**
 * A person that can be mentioned in a wall post: the id, name and photo of one entry of the server's
 * getMentions list. The mention shows the full name and is deleted whole.
 */
public class S_Mention implements Mentionable {

    private final int id;
    private final String name;
    private final String photo;

    public S_Mention(int id, String name, String photo) {
        this.id = id;
        this.name = name;
        this.photo = photo;
    }

    public static S_Mention fromJson(JSONObject json) {
        // Missing keys fall back to the defaults of optInt and optString instead of throwing.
        return new S_Mention(json.optInt("id"), json.optString("name"), json.optString("photo"));
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    @Override
    public String getTextForDisplayMode(MentionDisplayMode mode) {
        return name;
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {
        // Deleting into the mention removes all of it at once.
        return MentionDeleteStyle.FULL_DELETE;
    }

    @Override
    public int getSuggestibleId() {
        return id;
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, name, photo must match the read order in CREATOR below; changing one
        // without the other mixes up the fields.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(photo);
    }

    public static final Parcelable.Creator<S_Mention> CREATOR = new Parcelable.Creator<S_Mention>() {
        @Override
        public S_Mention createFromParcel(Parcel in) {
            return new S_Mention(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public S_Mention[] newArray(int size) {
            return new S_Mention[size];
        }
    };
}
