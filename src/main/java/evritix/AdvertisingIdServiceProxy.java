package evritix;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Transaction codes used here are 1 (read the id string), 6 (read the limit-tracking flag) and 2
 * (set the flag). Each reply parcel is read once and then recycled.
 */
public final class AdvertisingIdServiceProxy extends AbstractIdServiceProxy implements AdvertisingIdService {
    AdvertisingIdServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        // transactAndRead has already recycled the request and checked the reply for a remote
        // exception, so only the reply is left to recycle here.
        Parcel transactAndRead = transactAndRead(1, obtainRequestParcel());
        String readString = transactAndRead.readString();
        transactAndRead.recycle();
        return readString;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel transactAndRead = transactAndRead(6, obtainRequestParcel());
        boolean readBoolean = LevelSession.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return readBoolean;
    }

    @Override
    public final boolean setLimitAdTracking(boolean z) throws RemoteException {
        Parcel obtainRequestParcel = obtainRequestParcel();
        LevelSession.writeBoolean(obtainRequestParcel, z);
        Parcel transactAndRead = transactAndRead(2, obtainRequestParcel);
        boolean readBoolean = LevelSession.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return readBoolean;
    }
}
