package creator;

/**
 * A service entry that ComponentInit.findService matches by interface and id.
 */
public interface ServiceCreator {

    /** The interfaces that the created service can be looked up by. */
    Class<?>[] getInterfaces();

    int getId();

    Object createInstance();
}
