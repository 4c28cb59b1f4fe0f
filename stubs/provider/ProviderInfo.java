// Stand-in for the system-call SDK Epona's description of a registered provider.
package provider;

public class ProviderInfo {}
