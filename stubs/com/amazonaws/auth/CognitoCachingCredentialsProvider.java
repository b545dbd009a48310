// Stand-in for the AWS Mobile SDK's CognitoCachingCredentialsProvider, written for Pelviria. It
// keeps the identity pool and region the app names; the local bucket folder needs nothing more.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {
    private final String identityPoolId;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
