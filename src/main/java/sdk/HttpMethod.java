/*
 * The HTTP verbs for ApiRequest; the constant's name is sent as the request method.
 */
package sdk;

public enum HttpMethod {
    GET,
    POST
}
