// Stand-in for the system-call SDK Epona's call callback (short name a_2): gets the response.
package com.heytap.epona;

public interface a_2 {
    void onReceive(Response response);
}
