package status;

/** Answers a host's request with a status code. */
public interface StatusCodeProvider {
    /**
     * Returns the code as an Object; its type is left to the host.
     */
    Object statusCode(StatusRequest request);
}
