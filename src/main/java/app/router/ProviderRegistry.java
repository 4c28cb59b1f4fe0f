/*
 * Looks up b_2 providers and their ProviderInfo by component name in two ConcurrentHashMaps,
 * returning null for an unknown name; a null name makes ConcurrentHashMap.get throw
 * NullPointerException.
 */
package app.router;

import com.heytap.epona.b_2;
import com.heytap.epona.g_2;

import provider.ProviderInfo;

import java.util.concurrent.ConcurrentHashMap;

public class ProviderRegistry implements g_2 {
    private final ConcurrentHashMap<String, b_2> providers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ProviderInfo> providerInfos = new ConcurrentHashMap<>();

    @Override
    public b_2 findProvider(String component) {
        return providers.get(component);
    }

    @Override
    public ProviderInfo findProviderProviderInfo(String component) {
        return providerInfos.get(component);
    }
}
