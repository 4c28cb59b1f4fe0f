// Stand-in for the system-call SDK Epona's interceptor (short name f_2) and its chain (a_2): each
// interceptor handles a call or passes it on with proceed().
package com.heytap.epona;

public interface f_2 {
    void a(a_2 chain);

    interface a_2 {
        void proceed();

        Request request();

        com.heytap.epona.a_2 callback();

        boolean isAsync();
    }
}
