/*
 * Redeclares ActionSpan.Callback's onFinished as this package's completion callback type.
 */
package com.oplus.scanner.common.utils;

import span.ActionSpan;

public interface TaskListener extends ActionSpan.Callback {
    @Override
    void onFinished();
}
