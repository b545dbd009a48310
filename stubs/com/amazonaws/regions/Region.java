// Stand-in for the AWS Mobile SDK's Region, written for Pelviria: the region a client is made for.
package com.amazonaws.regions;

public final class Region {
    private final Regions region;

    private Region(Regions region) {
        this.region = region;
    }

    public static Region getRegion(Regions region) {
        return new Region(region);
    }
}
