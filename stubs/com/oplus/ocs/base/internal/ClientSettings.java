// Stand-in for the vendor service-kit SDK's settings handed to a client builder.
package com.oplus.ocs.base.internal;

public class ClientSettings {}
