// Stand-in for the on-device AI unit SDK's service connection callback under its short name b_2
// (the same interface as the service SDK's com.oplus.rensalia.core.callback.b_2).
package com.oplus.aiunit.core.callback

typealias b_2 = com.oplus.rensalia.core.callback.b_2

typealias ServiceConnectionCallback = com.oplus.rensalia.core.callback.b_2
