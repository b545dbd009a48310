// Stand-in for the AWS Mobile SDK's TransferType, written for Pelviria: which way a transfer goes.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferType {
    UPLOAD,
    DOWNLOAD
}
