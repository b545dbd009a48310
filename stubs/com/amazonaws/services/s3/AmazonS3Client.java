// Stand-in for the AWS Mobile SDK's AmazonS3Client, written for Pelviria. TransferUtility works
// on a local folder, so the client only holds what the app builds it with.
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client {
    private final AWSCredentialsProvider credentials;
    private final Region region;

    public AmazonS3Client(AWSCredentialsProvider credentials, Region region) {
        this.credentials = credentials;
        this.region = region;
    }
}
