// Stand-in for the system-call SDK Epona's provider lookup (short name g_2) by component name.
package com.heytap.epona;

import provider.ProviderInfo;

public interface g_2 {
    b_2 findProvider(String component);

    ProviderInfo findProviderProviderInfo(String component);
}
