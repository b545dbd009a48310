/*
 * Holds one filter option as four final values and carries it across Android components as a
 * Parcelable, with CREATOR rebuilding instances and arrays from a Parcel.
 */
package core.pelviria.content_library.dialogFilteringSorting;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FilteringField implements Serializable, Parcelable
    {
        public final String key;
        public final String label;
        public final int type; 
        public final int position;

        /**
         * The read order must stay key, label, type, position to match writeToParcel. Because the
         * fields are final, they can only be assigned in a constructor.
         */
        protected FilteringField(Parcel in)
        {
            key = in.readString();
            label = in.readString();
            type = in.readInt();
            position = in.readInt();
        }

        @Override
        public int describeContents()
        {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(key);
            dest.writeString(label);
            dest.writeInt(type);
            dest.writeInt(position);
        }

        public static final Creator<FilteringField> CREATOR = new Creator<FilteringField>()
        {
            @Override
            public FilteringField createFromParcel(Parcel in)
            {
                return new FilteringField(in);
            }

            @Override
            public FilteringField[] newArray(int size)
            {
                return new FilteringField[size];
            }
        };
    }
