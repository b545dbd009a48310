/*
 * Carries one sort option, made of a key, a label and a direction, through a Parcel. writeToParcel
 * writes what the Parcel constructor reads, and CREATOR turns Parcels back into instances and
 * sized arrays.
 */
package core.pelviria.content_library.dialogFilteringSorting;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SortingField implements Serializable, Parcelable
    {
        private String key;
        private String label;
        private int direction;

        protected SortingField(Parcel in)
        {
            // The read order is key, direction, label, not declaration order. writeToParcel uses
            // the same sequence, so both must change together.
            key = in.readString();
            direction = in.readInt();
            label = in.readString();
        }

        public static final Creator<SortingField> CREATOR = new Creator<SortingField>()
        {
            @Override
            public SortingField createFromParcel(Parcel in)
            {
                return new SortingField(in);
            }

            @Override
            public SortingField[] newArray(int size)
            {
                return new SortingField[size];
            }
        };

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(key);
            dest.writeInt(direction);
            dest.writeString(label);
        }
    }
