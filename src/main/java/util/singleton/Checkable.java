package util.singleton;

/** A check that a CheckDelegate hands on to. */
public interface Checkable {
    boolean check();
}
