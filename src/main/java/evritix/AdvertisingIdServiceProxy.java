/*
 * Client-side Binder proxy for the advertising-id service: each call takes a request parcel headed
 * by the interface descriptor, sends it through transactAndRead with a fixed code, reads one value
 * from the reply and recycles it. Code 1 returns the id, 6 the limit-ad-tracking flag, and 2 sends
 * the new flag and reads a boolean back.
 */
package evritix;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends AbstractIdServiceProxy implements AdvertisingIdService {
    AdvertisingIdServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel reply = transactAndRead(1, obtainRequestParcel());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel reply = transactAndRead(6, obtainRequestParcel());
        boolean limited = LevelSession.readBoolean(reply);
        reply.recycle();
        return limited;
    }

    @Override
    public final boolean setLimitAdTracking(boolean limit) throws RemoteException {
        Parcel request = obtainRequestParcel();
        LevelSession.writeBoolean(request, limit);
        Parcel reply = transactAndRead(2, request);
        boolean limited = LevelSession.readBoolean(reply);
        reply.recycle();
        return limited;
    }
}
