/*
 * Parcelable holder for a filter key, a value and a mode. writeToParcel writes the three fields in
 * the same order the Parcel constructor reads them, and CREATOR rebuilds instances through that
 * constructor. Any new field must therefore be added at the same position in both.
 */
package core.pelviria.dashboard.employees.job_training;

import android.os.Parcel;
import android.os.Parcelable;

public class S_FilterBy implements Parcelable {


    private String filterKey;
    private String filterValue;
    private int filterMode;

    protected S_FilterBy(Parcel in) {
        filterKey = in.readString();
        filterValue = in.readString();
        filterMode = in.readInt();
    }

    public static final Creator<S_FilterBy> CREATOR = new Creator<S_FilterBy>() {
        @Override
        public S_FilterBy createFromParcel(Parcel in) {
            return new S_FilterBy(in);
        }

        @Override
        public S_FilterBy[] newArray(int size) {
            return new S_FilterBy[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filterKey);
        dest.writeString(filterValue);
        dest.writeInt(filterMode);
    }
}
