/*
 * Receives binder transactions for a location-provider callback interface, registered under a
 * fixed descriptor, and passes the status from each result parcel to the wrapped StatusCallback.
 */
package app.location;

import android.os.Parcel;

import binder.RemoteStub;
import callbacks.StatusCallback;

public final class LocationCallbackStub
        extends RemoteStub
        implements LocationCallback {
    public final StatusCallback callback;

    public LocationCallbackStub(StatusCallback callback) {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback", 2);
        this.callback = callback;
    }

    @Override
    public final boolean onTransact(Parcel data, int code) {
        // Code 1 reads a ResultParcel and forwards only its status. Code 2 is accepted without
        // reading data. Any other code returns false, so the transaction counts as unhandled.
        switch (code) {
            case 1:
                ResultParcel resultParcel = ParcelUtils.readParcelable(data, ResultParcel.CREATOR);
                callback.onResult(resultParcel.status);
                return true;
            case 2:
                return true;
            default:
                return false;
        }
    }
}
