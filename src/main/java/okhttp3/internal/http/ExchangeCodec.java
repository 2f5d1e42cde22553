/*
 * Declares what one HTTP exchange does over a RealConnection: it writes request headers, gives a
 * sink for the request body, reads response headers and a source for the body, reports the body
 * length, and cancels.
 */
package okhttp3.internal.http;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okio.Sink;
import okio.Source;

/**
 * Each of the nine members is abstract, so an implementor must supply all of them, including
 * cancel.
 */
public interface ExchangeCodec {
    void a();

    void writeRequestHeaders(Request request);

    Source openResponseBodySource(Response response);

    void cancel();

    Response.Builder readResponseHeaders(boolean expectContinue);

    RealConnection connection();

    void f();

    long reportedContentLength(Response response);

    Sink createRequestBody(Request request, long length);
}
