// Stand-in for Google Places' AutocompleteActivityMode, written for Pelviria.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY
}
