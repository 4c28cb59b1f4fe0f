package util.singleton;

/**
 * 这是一个提供check逻辑的代理类。
 */
public class CheckDelegate implements Checkable {

    private Checkable delegate;

    private CheckDelegate() {
        //静止直接创建
    }

    private static class InstanceHolder {
        /**
         * Created on first getInstance call. JVM class initialisation makes this thread-safe
         * without locking.
         */
        private static CheckDelegate INSTANCE = new CheckDelegate();
    }

    public static CheckDelegate getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 实现类回调逻辑，默认执行为false
     */
    @Override
    public boolean check() {
        if (isDelegateNull()) {
            return false;
        }
        return delegate.check();
    }

    /**
     * 逻辑是否空
     */
    public boolean isDelegateNull() {
        return delegate == null;
    }
}
