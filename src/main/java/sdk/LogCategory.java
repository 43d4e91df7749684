/*
 * The category put before each LogWriter message; there is only one.
 */
package sdk;

public enum LogCategory {
    APP_EVENTS
}
