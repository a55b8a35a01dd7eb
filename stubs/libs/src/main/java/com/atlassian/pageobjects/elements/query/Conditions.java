/*
 * Stand-in test library: replaces the page-object library's Conditions: timed conditions made of
 * other timed queries, within the timeout of the first.
 */
package com.atlassian.pageobjects.elements.query;

import java.util.Arrays;
import java.util.Objects;

public final class Conditions
{
    public static TimedCondition and(TimedCondition... conditions)
    {
        return new AbstractTimedCondition(conditions[0].defaultTimeout(), conditions[0].interval())
        {
            @Override
            protected Boolean currentValue()
            {
                return Arrays.stream(conditions).allMatch(condition -> Boolean.TRUE.equals(condition.now()));
            }
        };
    }

    public static <T> TimedCondition isEqual(T expected, TimedQuery<T> query)
    {
        return new AbstractTimedCondition(query.defaultTimeout(), query.interval())
        {
            @Override
            protected Boolean currentValue()
            {
                return Objects.equals(expected, query.now());
            }
        };
    }

    private Conditions()
    {
    }
}
