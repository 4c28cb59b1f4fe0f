package creator;

/**
 * An entry that ComponentInit.findInjectCreators selects by its inject type.
 */
public interface InjectCreator<T> {

    String getInjectType();

    int getId();

    T createInstance();
}
