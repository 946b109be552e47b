package dagger.internal;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.Lazy;

/**
 * 总是返回同一个实例的 {@link Factory}，{@link #get()} 将始终返回相同的值。
 */
public final class InstanceFactory<T> implements Factory<T>, Lazy<T> {

    /**
     * One shared factory holding null, reused by createNullable for every type.
     */
    @SuppressWarnings("unchecked")
    private static final InstanceFactory<Object> NULL_INSTANCE_FACTORY =
            new InstanceFactory<Object>(null);

    private final T instance;

    private InstanceFactory(T instance) {
        this.instance = instance;
    }

    /**
     * 返回 {@link InstanceFactory} 可能为 null，导致工厂的 {@link #get()} 方法返回 null。
     */
    public static <T> Factory<T> createNullable(T instance) {
        // A null instance never allocates a new factory.
        return instance == null ? InstanceFactory.<T>nullInstanceFactory() : new InstanceFactory<T>(instance);
    }

    /**
     * 返回 {@code @NonNull} 的 {@link InstanceFactory}，实例先经
     * {@link Preconditions#checkNotNull(Object, String)} 检查。
     */
    public static <T> Factory<T> create(T instance) {
        return new InstanceFactory<T>(
                checkNotNull(instance, "instance cannot be null")
        );
    }

    @SuppressWarnings("unchecked")
    private static <T> InstanceFactory<T> nullInstanceFactory() {
        // The unchecked cast holds because the shared instance only ever returns null, which fits
        // any T.
        return (InstanceFactory<T>) NULL_INSTANCE_FACTORY;
    }

    @Override
    public T get() {
        return instance;
    }
}
