package evritix;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for binder proxies. Every request parcel starts with the interface token, and every reply
 * is checked for a remote exception before any value is read from it.
 */
public class AbstractIdServiceProxy implements IInterface {
    private final IBinder binder;
    private final String interfaceToken;

    protected AbstractIdServiceProxy(IBinder iBinder, String str) {
        binder = iBinder;
        interfaceToken = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    protected final Parcel obtainRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(interfaceToken);
        return obtain;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Always recycles the request parcel, so callers must not touch it again. The caller owns the
     * returned reply and must recycle it. On a RuntimeException or RemoteException the reply is
     * recycled before the exception is rethrown.
     */
    protected final Parcel transactAndRead(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            binder.transact(i, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException | RemoteException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
