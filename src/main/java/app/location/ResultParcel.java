/*
 * Wraps a Status so it can cross Binder. Writing delegates to the Status's own writeToParcel, and
 * CREATOR reads it back with Status.CREATOR, so the parcel layout is exactly that of the Status.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

/** Result of a location call: the status it ended with. */
public final class ResultParcel implements Parcelable {
    public static final Creator<ResultParcel> CREATOR = new Creator<ResultParcel>() {
        @Override
        public ResultParcel createFromParcel(Parcel source) {
            // No presence flag is read here; ParcelUtils.readParcelable reads that flag before
            // calling this creator.
            return new ResultParcel(Status.CREATOR.createFromParcel(source));
        }

        @Override
        public ResultParcel[] newArray(int size) {
            return new ResultParcel[size];
        }
    };

    public final Status status;

    public ResultParcel(Status status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        status.writeToParcel(dest, flags);
    }
}
