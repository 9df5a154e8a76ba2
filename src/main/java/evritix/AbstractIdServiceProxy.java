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

    protected AbstractIdServiceProxy(IBinder remote, String descriptor) {
        binder = remote;
        interfaceToken = descriptor;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(interfaceToken);
        return request;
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
    protected final Parcel transactAndRead(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, request, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }
}
