package common;

import logging.LogWriter;

public final class Logger {
    public static final LogWriter writer = new LogWriter();
}
