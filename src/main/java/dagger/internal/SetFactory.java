/*
 * Produces a fresh unmodifiable Set on every get() by calling two kinds of providers, ones that
 * yield single elements and ones that yield whole collections. Builder fills both lists, and
 * build() hands those same lists to the factory, so providers added to the builder afterwards also
 * take part. In get(), collection providers are called first so their sizes can presize the set,
 * then single elements are added, then collection elements. Equal elements collapse, and empty()
 * shares one factory over the empty set.
 */
package dagger.internal;

import static dagger.internal.Preconditions.checkNotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Provider;

/** 对集合贡献的 {@link Factory} 实现 */
public final class SetFactory<T> implements Factory<Set<T>> {

    /**
     * Shared by every call to empty(); it only ever returns the empty set.
     */
    @SuppressWarnings("unchecked")
    private static final Factory<Set<Object>> EMPTY_FACTORY =InstanceFactory.create(Collections.<Object>emptySet());

    /**
     * Not copied from the builder; these are the builder's own lists.
     */
    private final List<Provider<T>> individualProviders;
    private final List<Provider<Collection<T>>> collectionProviders;

    /** {@link SetFactory} 的构造器 */
    public static final class Builder<T> {
        private final List<Provider<T>> individualProviders;
        private final List<Provider<Collection<T>>> collectionProviders;

        private Builder(int individualProviderSize, int collectionProviderSize) {
            // Sizes are only initial capacities, not limits on how many providers can be added.
            this.individualProviders = DaggerCollections.presizedList(individualProviderSize);
            this.collectionProviders = DaggerCollections.presizedList(collectionProviderSize);
        }

        /**
         * 将 {@link Collection} 的 {@link Provider} 添加为 {@link SetFactory} 的贡献
         */
        public Builder<T> addCollectionProvider(Provider<? extends Collection<? extends T>> collectionProvider) {
            // Raw cast from the wildcard type; the provider is only read from, so storing it as
            // Provider<Collection<T>> lets get() iterate its elements as T.
            @SuppressWarnings("unchecked")
            final Provider<Collection<T>>  collection = (Provider) collectionProvider;
            collectionProviders.add(collection);
            return this;
        }

        public Builder<T> addProvider(Provider<? extends T> provider) {
            @SuppressWarnings("unchecked")
            final Provider<T> t = (Provider) provider;
            individualProviders.add(t);
            return this;
        }

        /** 返回一个新的 {@link SetFactory} 通过添加 {@link Provider Providers} 组成集合贡献的元素 */
        public SetFactory<T> build() {
            return new SetFactory<T>(individualProviders, collectionProviders);
        }
    }

    @Override
    public Set<T> get() {

        // size starts with one slot per single provider and gains each collection's size. For
        // example, 2 single providers and collections of 3 and 4 elements give 9, an upper bound
        // because duplicates collapse.
        int size = individualProviders.size();
        List<Collection<T>> providedCollections =new ArrayList<Collection<T>>(collectionProviders.size());
        int listSize = collectionProviders.size();
        for(int index = 0;index < listSize;index++) {
            // Each collection provider is called once and its result kept, so the copy loop below
            // reuses the collection instead of calling get() again.
            Collection<T> collection = collectionProviders.get(index).get();
            size += collection.size();
            providedCollections.add(collection);
        }

        Set<T> set = DaggerCollections.newHashSetWithExpectedSize(size);
        int individualCount = individualProviders.size();

        int i;
        for(i = 0;i < individualCount;++i) {
            // Single elements go in before collection elements, each through checkNotNull.
            set.add(checkNotNull(individualProviders.get(i).get()));
        }

        // i is reused here as the number of fetched collections.
        i = providedCollections.size();

        for(int collectionIndex = 0;collectionIndex < i;collectionIndex++) {
            Iterator<T> iterator = providedCollections.get(collectionIndex).iterator();

            while(iterator.hasNext()) {
                T element = (T) iterator.next();
                set.add(checkNotNull(element));
            }
        }

        // Callers get a read-only view of a set built for this call only; nothing is cached
        // between calls.
        return Collections.unmodifiableSet(set);
    }

    private SetFactory(List<Provider<T>> individualProviders, List<Provider<Collection<T>>> collectionProviders) {
        this.individualProviders = individualProviders;
        this.collectionProviders = collectionProviders;
    }

    /**
     * Returns a {@link Builder} for constructing a {@link SetFactory} with the given
     * number of {@link Provider Providers} and {@link Collection} of {@link Provider Providers}
     * values to add.
     */
    public static <T> Builder<T> builder(int individualProviderSize, int collectionProviderSize) {
        return new Builder<T>(individualProviderSize,collectionProviderSize);
    }

    /**
     * The raw cast lets one shared empty factory serve any element type, since its set has no
     * elements to be read as T.
     */
    public static <T> Factory<Set<T>> empty() {
        return (Factory) EMPTY_FACTORY;
    }
}
