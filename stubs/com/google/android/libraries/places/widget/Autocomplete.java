// Stand-in for Google Places' Autocomplete, written for Pelviria. There is no Places search
// screen here: the built Intent carries the action below with the mode and the wanted fields,
// and whatever answers it returns the place as the extras "name", "address" and, when known,
// "latitude" and "longitude" (doubles).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    public static final String ACTION = "com.google.android.libraries.places.AUTOCOMPLETE";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent data) {
        LatLng latLng = data.hasExtra("latitude") && data.hasExtra("longitude")
                ? new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0))
                : null;
        return new Place(data.getStringExtra("name"), data.getStringExtra("address"), latLng);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) {
                names.add(field.name());
            }
            return new Intent(ACTION)
                    .putExtra("mode", mode.name())
                    .putStringArrayListExtra("fields", names);
        }
    }
}
