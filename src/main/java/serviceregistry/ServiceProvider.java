package serviceregistry;

import creator.ServiceCreator;

/**
 * A service entry of scanner.registry: it is found by the interfaces of its service class, and its
 * priority is the id that findService prefers.
 */
public abstract class ServiceProvider implements ServiceCreator {

    public abstract int getPriority();

    public abstract Class getServiceClass();

    @Override
    public Class<?>[] getInterfaces() {
        return getServiceClass().getInterfaces();
    }

    @Override
    public int getId() {
        return getPriority();
    }
}
