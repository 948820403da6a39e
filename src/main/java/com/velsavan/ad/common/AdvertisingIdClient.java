/*
 * Binds to the advertising id service, waits for its binder, then makes two raw binder
 * transactions on it, one for the id and one for the limit-ad-tracking flag, and unbinds before
 * returning. Each call binds afresh and returns a new AdInfo; nothing is cached between calls.
 */
package com.velsavan.ad.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the advertising id from the device's advertising id service. It blocks until the service
 * answers, so it must run off the main thread. It throws where the device has no such service.
 */
public class AdvertisingIdClient {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // Checking resolveService first turns a device without the service into an IOException
        // instead of a bind that never connects.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            throw new IOException("advertising id service not available");
        }

        // Capacity 1 holds the single binder handed from the connection callback, which runs on
        // the main thread, to the waiting caller thread; a later connect after a service restart
        // is simply refused by offer.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising id service bind failed");
        }
        try {
            // Waits at most 10 seconds; a null here means no connection arrived in that time.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new TimeoutException("advertising id service did not connect");
            }
            // Both transactions go to the same binder, id first; each reply parcel is recycled as
            // soon as it has been read.
            Parcel reply = call(binder, 1);
            String id = reply.readString();
            reply.recycle();
            reply = call(binder, 2);
            boolean limitAdTrackingEnabled = reply.readInt() != 0;
            reply.recycle();
            return new AdInfo(id, limitAdTrackingEnabled);
        } finally {
            // Unbinding in finally releases the service on every path, including the timeout and
            // remote failures.
            context.unbindService(connection);
        }
    }

    /**
     * Transaction 1 answers the id, 2 the limit-ad-tracking flag (asked with 1, "use the default").
     */
    private static Parcel call(IBinder binder, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_INTERFACE);
            if (code == 2) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            // readException rethrows an exception the service wrote into the reply, so a failing
            // call throws here instead of handing back an unread reply.
            reply.readException();
            return reply;
        } finally {
            // Only the request parcel is recycled here; the reply goes back to the caller, which
            // recycles it after reading.
            data.recycle();
        }
    }
}
