package errors;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ErrorFormatter {
    /** The error with its stack trace, as text. */
    public static String format(Throwable error) {
        StringWriter writer = new StringWriter();
        // Prints causes and suppressed errors too, as printStackTrace does.
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
