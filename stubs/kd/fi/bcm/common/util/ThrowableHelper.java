// Stand-in for the BCM product's exception text helper.
package kd.fi.bcm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableHelper {

    public static String toString(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** The innermost cause's message, then at most the given number of its stack lines. */
    public static String generateFirstThreadCauseMessageInfo(Throwable t, int lines) {
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause)
            cause = cause.getCause();
        StringBuilder text = new StringBuilder(String.valueOf(cause.getMessage()));
        StackTraceElement[] stack = cause.getStackTrace();
        for (int i = 0; i < Math.min(lines, stack.length); i++)
            text.append("\n\tat ").append(stack[i]);
        return text.toString();
    }
}
