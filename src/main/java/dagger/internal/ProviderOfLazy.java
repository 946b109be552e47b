package dagger.internal;

import static dagger.internal.Preconditions.checkNotNull;

import javax.inject.Provider;

import dagger.Lazy;

/** 提供包装给定提供者的延迟实例的提供者。 */
public final class ProviderOfLazy<T> implements Provider<Lazy<T>> {

    private final Provider<T> provider;

    private ProviderOfLazy(Provider<T> delegate) {
        this.provider = delegate;
    }

    /**
     * 返回一个新的提供者，其 {@link Provider#get()} 返回
     * {@link DoubleCheck#lazy} 对给定提供者的包装。
     *
     * @param provider 被包装的提供者，不能为 {@code null}
     */
    public static <T> Provider<Lazy<T>> create(Provider<T> provider) {
        return new ProviderOfLazy<T>(checkNotNull(provider));
    }

    @Override
    public Lazy<T> get() {
        // Each call builds a new DoubleCheck unless provider is already a Lazy, so separate
        // results cache separately.
        return DoubleCheck.lazy(provider);
    }
}
