/*
 * Collects set contributions in a list and turns them into an unmodifiable Set in build(). Create
 * it with newSetBuilder, call add or addAll any number of times, then build. Each element goes
 * through checkNotNull as it is added, and build() reads the list as it stands at that moment.
 */
package dagger.internal;

import static dagger.internal.Preconditions.checkNotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * {@link SetBuilder#build()} 在没有添加任何元素或只添加了一个元素时返回
 * {@link Collections#emptySet()} 或 {@link Collections#singleton(Object)}，
 * 否则返回由 {@link HashSet} 构成的不可修改集合
 */
public final class SetBuilder<T> {
    private final List<T> contributions;

    private static final String SET_CONTRIBUTIONS_CANNOT_BE_NULL = "Set contributions cannot be null";

    /**
     * size only presizes the list; more elements than that can still be added.
     */
    private SetBuilder(int size) {
        this.contributions = new ArrayList<T>(size);
    }

    /** 将{@code Collection} 的所有元素添加到此构建器 */
    public SetBuilder<T> addAll(Collection<? extends T> values) {
        // Every element is checked before any is copied in, so if checkNotNull rejects one, the
        // list is not left partly filled.
        final Iterator<? extends T> iterator = values.iterator();
        while (iterator.hasNext()) {
            final T element = iterator.next();
            checkNotNull(element, SET_CONTRIBUTIONS_CANNOT_BE_NULL);
        }
        contributions.addAll(values);
        return this;
    }

    public Set<T> build() {
        // The choice uses the raw count, duplicates included: contributions [a, a] has size 2 and
        // takes the HashSet branch, which yields {a}. A single contribution becomes a singleton,
        // and none gives the empty set.
        switch (contributions.size()) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(contributions.get(0));
            default:
                return Collections.unmodifiableSet(new HashSet<T>(contributions));
        }
    }

    /**
     * 返回{@link SetBuilder} 通过指定直接要添加到 {@link Set} 的元素数量来初始化容量
     */
    public static <T> SetBuilder<T> newSetBuilder(int size) {
        return new SetBuilder<T>(size);
    }

    public SetBuilder<T> add(T element) {
        contributions.add(checkNotNull(element, SET_CONTRIBUTIONS_CANNOT_BE_NULL));
        return this;
    }
}
