/*
 * Builds an adapter instance for a network config. It looks up the adapter class in the registry
 * map for the config's format, keyed by network name, and calls that class's public no-argument
 * constructor by reflection.
 */
package ads.mediation;

import ads.mediation.exceptions.AdapterException;

public final class AdapterFactory {

    public static Adapter<?> createAdapter(NetworkConfig adConfig, AdapterRegistry adapterRegistry)
            throws AdapterException {
        final String name = adConfig.getNetworkName();

        Class<?> adapterClass = null;
        // A null registry is handled like a missing entry and ends in the not-found exception.
        if (adapterRegistry != null) {
            AdapterInfo adapterInfo = adapterRegistry.getAdapters(adConfig.getFormat())
                    .get(name);
            if (adapterInfo != null) {
                adapterClass = adapterInfo.getAdClass();
            }
        }

        if (adapterClass == null) {
            throw new AdapterException("Adapter class for network '" + name + "' not found");
        }

        final Adapter<?> adapter;
        // Any reflective failure, or a class that is not an Adapter, is rethrown as an
        // AdapterException that carries only the message.
        try {
            adapter = Adapter.class
                    .cast(adapterClass.getConstructor()
                            .newInstance());
        } catch (Exception ex) {
            final String message = ex.getMessage();
            throw new AdapterException(message);
        }

        return adapter;
    }
}
