package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google Cloud Messaging's GcmListenerService (not served by any registry here), the
 * superclass of Pushwoosh's GCMListenerService. The device's push host hands a message to
 * onMessageReceived; here a test or the start command does.
 */
public class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
