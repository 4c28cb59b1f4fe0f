/*
 * Single-method callback that receives a boolean value.
 */
package com.oplus.scanner.common.core.observables;

public interface ValueListener {

    void onValueChanged( boolean value);
}
