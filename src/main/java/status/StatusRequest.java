package status;

/** A host's request for a status code. */
public interface StatusRequest {
}
