/*
 * Stand-in test library: replaces the host's CollectorsUtil, handing on to Guava.
 */
package com.atlassian.collectors;

import com.google.common.collect.ImmutableSet;

import java.util.stream.Collector;

public final class CollectorsUtil
{
    public static <E> Collector<E, ?, ImmutableSet<E>> toImmutableSet()
    {
        return ImmutableSet.toImmutableSet();
    }

    private CollectorsUtil()
    {
    }
}
