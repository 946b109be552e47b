package dagger.internal;

import static dagger.internal.Preconditions.checkNotNull;

import javax.inject.Provider;

import dagger.Lazy;

/**
 * 以双重检查锁缓存结果的提供者。如果多个线程同时调用 {@code get} 方法，
 * 则只有一个线程会调用被包装的提供者，而所有线程都将获得其结果。
 */
public final class DoubleCheck<T> implements Provider<T>, Lazy<T> {

    /**
     * Sentinel distinct from any provider result, so a null result can be cached and returned
     * without calling the delegate again.
     */
    private static final Object UNINITIALIZED = new Object();

    // 保证线程安全的延迟加载
    private volatile Provider<T> provider;
    private volatile Object instance = UNINITIALIZED;

    private DoubleCheck(Provider<T> delegate) {
        this.provider = delegate;
    }

    @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
    @Override
    public T get() {
        // The volatile field is read once; a cached value is returned without taking the lock.
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                // Re-read under the lock because another thread may have stored the result while
                // this one was waiting.
                result = instance;
                // 经过第一层判定后大幅减少了 if 分支的进入 提升了效率
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    // The lock is reentrant, so a recursive get() during provider.get() can store
                    // instance first; reentrantCheck() then rejects a second, different result.
                    instance = reentrantCheck(instance, result);
                    // 结果已缓存，不再需要被包装的提供者
                    provider = null;
                }
            }
        }

        return (T) result;
    }

    /** 返回延迟包装。如果给定的提供程序已经是延迟的，则直接返回该提供程序 */
    public static <P extends Provider<T>, T> Lazy<T> lazy(P delegate) {
        // Any Lazy, including a DoubleCheck or an InstanceFactory, is returned as is instead of
        // being wrapped again.
        if (delegate instanceof Lazy) {
            @SuppressWarnings("unchecked")
            Lazy<T> lazy = (Lazy<T>) delegate;
            return lazy;
        }
        return new DoubleCheck<T>(Preconditions.checkNotNull(delegate));
    }

    /** 返回提供者。如果给定的提供程序已经是 {@link DoubleCheck}, 直接返回该提供程序 */
    public static <P extends Provider<T>, T> Provider<T> provider(P delegate) {
        checkNotNull(delegate);
        // Only a DoubleCheck is returned as is; an InstanceFactory or another Lazy still gets a new
        // wrapper here.
        if (delegate instanceof DoubleCheck) {
            // 参数本身就是 Provider<T>，转换是安全的
            @SuppressWarnings("unchecked")
            final Provider<T> p = (Provider<T>) delegate;
            return p;
        }
        return new DoubleCheck<T>(delegate);
    }

    /**
     * 如果递归调用已经缓存了另一个不同的结果，则抛出异常；否则返回新值。
     */
    private static Object reentrantCheck(Object oldValue, Object newValue) {
        // Identity comparison: the same object returned twice is accepted.
        if (oldValue != UNINITIALIZED && oldValue != newValue) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + oldValue + " & " + newValue + ". This is likely "
                    + "due to a circular dependency.");
        }
        return newValue;
    }
}
