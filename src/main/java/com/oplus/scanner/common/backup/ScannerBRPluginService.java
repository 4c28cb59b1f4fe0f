package com.oplus.scanner.common.backup;

import com.oplus.backup.sdk.component.BRPluginService;

/**
 * backup & restore
 **/
public final class ScannerBRPluginService extends BRPluginService {
}
