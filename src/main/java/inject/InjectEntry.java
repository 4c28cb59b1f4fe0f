package inject;

import creator.InjectCreator;

/**
 * A module or page entry of app.module.registry: its tag is the inject type it is found by, and its
 * id orders it among the entries of that tag (the camera previews use it as their priority).
 */
public interface InjectEntry<T> extends InjectCreator<T> {

    String getTag();

    @Override
    default String getInjectType() {
        return getTag();
    }

}
