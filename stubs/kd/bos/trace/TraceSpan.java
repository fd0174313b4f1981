// Stand-in for the hosting platform's trace span.
package kd.bos.trace;

public interface TraceSpan extends AutoCloseable {

    @Override
    void close();
}
