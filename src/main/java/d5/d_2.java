package d5;

import m5.a0_2;

import okhttp3.internal.connection.RealConnection;
import okhttp3.y_2;

/**
 * Each of the nine members is abstract, so an implementor must supply all of them, including
 * cancel.
 */
public interface d_2 {
    void a();

    void b(y_2 request);

    a0_2 c(okhttp3.a0_2 response);

    void cancel();

    okhttp3.a0_2.a_2 d(boolean flag);

    RealConnection e();

    void f();

    long g(okhttp3.a0_2 response);

    m5.y_2 h(y_2 request, long length);
}
