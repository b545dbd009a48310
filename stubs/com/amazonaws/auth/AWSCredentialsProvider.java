// Stand-in for the AWS Mobile SDK's AWSCredentialsProvider, written for Pelviria. The local
// bucket folder asks for no credentials, so the app only passes providers around.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
}
