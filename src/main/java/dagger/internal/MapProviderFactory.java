package dagger.internal;

import java.util.Map;

import javax.inject.Provider;

import dagger.Lazy;

/** 值为 {@link Provider} 的实例而不是实例本身的 map 工厂。 */
public final class MapProviderFactory<K, V>
        extends AbstractMapFactory<K, V, Provider<V>> implements Lazy<Map
        <K, Provider<V>>> {

    private MapProviderFactory(Map<K, Provider<V>> contributingMap) {
        super(contributingMap);
    }

    /** 返回一个新的{@link Builder}. */
    public static <K, V> Builder<K, V> builder(int size) {
        return new Builder<K, V>(size);
    }

    /**
     * 返回贡献的 map 本身，因此不必在每次调用时构造中间 {@code Map}。
     */
    @Override
    public Map<K, Provider<V>> get() {
        // No map is built per call; every caller gets the map held by the base class, and the
        // value providers are not called here.
        return contributingMap();
    }

    /** {@link MapProviderFactory} 的构建器 */
    public static final class Builder<K, V> extends AbstractMapFactory.Builder<K, V, Provider<V>> {

        private Builder(int size) {
            super(size);
        }

        /**
         * 返回 {@link MapProviderFactory} 的新实例.
         *
         */
        public MapProviderFactory<K, V> build() {
            // Passes the builder's map field to the new factory.
            return new MapProviderFactory<K, V>(map);
        }

        @Override
        public Builder<K, V> put(K key, Provider<V> providerOfValue) {
            // Overridden only to narrow the return type to Builder, so chained put and putAll calls
            // keep the subclass type.
            super.put(key, providerOfValue);
            return this;
        }

        @Override
        public Builder<K, V> putAll(Provider<Map<K, Provider<V>>> mapProvider) {
            super.putAll(mapProvider);
            return this;
        }
    }
}
