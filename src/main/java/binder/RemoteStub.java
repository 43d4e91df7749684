package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder that is its own interface. Transactions with codes from 1 up to the interface's call
 * count are checked against the descriptor and handed to onTransact(data, code); the rest, and
 * those it returns false for, go to Binder's own handling.
 */
public abstract class RemoteStub extends Binder implements IInterface {
    private final String descriptor;
    private final int callCount;

    public RemoteStub(String descriptor, int callCount) {
        this.descriptor = descriptor;
        this.callCount = callCount;
        // Lets queryLocalInterface(descriptor) return this object to callers in the same process.
        attachInterface(this, descriptor);
    }

    public abstract boolean onTransact(Parcel data, int code);

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only codes 1 to callCount get the descriptor check; other codes go straight to Binder.
        if (code >= 1 && code <= callCount) {
            // A caller with another token gets a SecurityException, which Binder writes back into
            // the reply.
            data.enforceInterface(descriptor);
            if (onTransact(data, code)) {
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
