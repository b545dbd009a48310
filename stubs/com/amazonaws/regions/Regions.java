// Stand-in for the AWS Mobile SDK's Regions, written for Pelviria: the regions the app's
// settings can name.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1,
    EU_WEST_2
}
