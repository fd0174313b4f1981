// Stand-in for the hosting platform's tracer: spans record nothing.
package kd.bos.trace;

public class Tracer {

    public static TraceSpan create(String type, String name) {
        return () -> { };
    }
}
