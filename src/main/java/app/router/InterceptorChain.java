/*
 * Runs a list of f_2 interceptors in order. On proceed, the interceptor at the current index
 * receives a new chain positioned one step further. Once the index reaches the list size, the
 * callback receives Response.defaultErrorResponse(). Each chain copies the list and carries the
 * same request, callback and async flag.
 */
package app.router;

import com.heytap.epona.Request;
import com.heytap.epona.Response;
import com.heytap.epona.a_2;
import com.heytap.epona.f_2;

import java.util.ArrayList;
import java.util.List;

class InterceptorChain implements f_2.a_2 {
    private final List<f_2> interceptors = new ArrayList<>();
    private final int index;
    private final Request request;
    private final a_2 callback;
    private final boolean async;

    InterceptorChain(List<f_2> interceptors, int index, Request request, a_2 callback, boolean async) {
        this.interceptors.addAll(interceptors);
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    private InterceptorChain withIndex(int index) {
        return new InterceptorChain(interceptors, index, request, callback, async);
    }

    @Override
    public void proceed() {
        // With two interceptors, chain 0 calls interceptor 0 with chain 1, and chain 1 calls
        // interceptor 1 with chain 2. If chain 2 proceeds, it sends the error response.
        if (index < interceptors.size()) {
            InterceptorChain next = withIndex(index + 1);
            interceptors.get(index).a(next);
        } else {
            callback.onReceive(Response.defaultErrorResponse());
        }
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public a_2 callback() {
        return callback;
    }

    @Override
    public boolean isAsync() {
        return async;
    }
}
