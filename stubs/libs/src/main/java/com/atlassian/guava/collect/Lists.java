/*
 * Stand-in test library: replaces the host's repackaged Guava Lists, handing on to Guava.
 */
package com.atlassian.guava.collect;

import java.util.ArrayList;

public final class Lists
{
    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements)
    {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    private Lists()
    {
    }
}
