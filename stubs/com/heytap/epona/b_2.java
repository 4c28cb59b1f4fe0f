// Stand-in for the system-call SDK Epona's provider (short name b_2) of a component's calls.
package com.heytap.epona;

public interface b_2 {}
