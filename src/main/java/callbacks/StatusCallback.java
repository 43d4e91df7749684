package callbacks;

import com.google.android.gms.common.api.Status;

/** Receives the status of a finished call. */
public interface StatusCallback {
    /**
     * Gets the status the call ended with, success or failure alike.
     */
    void onResult(Status status);
}
