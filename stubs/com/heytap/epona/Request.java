// Stand-in for the system-call SDK Epona's request of one cross-process call (Epona is the
// device's own; it is not rebuilt).
package com.heytap.epona;

public class Request {}
