package dagger.internal;

import static dagger.internal.Preconditions.checkNotNull;

import javax.inject.Provider;

import t1.e_2;

/** 提供包装给定提供者的延迟实例的提供者。 */
public final class p_2<T> implements Provider<e_2<T>> {

    private final Provider<T> a;

    private p_2(Provider<T> delegate) {
        this.a = delegate;
    }

    /**
     * 返回一个新的提供者，其 {@link Provider#get()} 返回
     * {@link DoubleCheck#lazy} 对给定提供者的包装。
     *
     * @param provider 被包装的提供者，不能为 {@code null}
     */
    public static <T> Provider<e_2<T>> create(Provider<T> provider) {
        return new p_2<T>(checkNotNull(provider));
    }

    @Override
    public e_2<T> get() {
        // Each call builds a new DoubleCheck unless a is already an e_2, so separate results cache
        // separately.
        return DoubleCheck.lazy(a);
    }
}
