// Stand-in for the AWS Mobile SDK's TransferService, written for Pelviria. Transfers run on
// TransferUtility's own threads; the app only starts and stops this service.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TransferService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
