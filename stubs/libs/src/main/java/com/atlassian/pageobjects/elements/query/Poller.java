/*
 * Stand-in test library: replaces the page-object library's Poller: waits, within a timed query's
 * default timeout, until its value matches, and fails the test with an AssertionError if it does
 * not.
 */
package com.atlassian.pageobjects.elements.query;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.StringDescription;

public final class Poller
{
    public static void waitUntilTrue(TimedQuery<Boolean> condition)
    {
        waitUntilTrue("", condition);
    }

    public static void waitUntilTrue(String message, TimedQuery<Boolean> condition)
    {
        waitUntil(message, condition, Matchers.is(true));
    }

    public static void waitUntilFalse(TimedQuery<Boolean> condition)
    {
        waitUntilFalse("", condition);
    }

    public static void waitUntilFalse(String message, TimedQuery<Boolean> condition)
    {
        waitUntil(message, condition, Matchers.is(false));
    }

    public static <T> void waitUntilEquals(T expected, TimedQuery<T> query)
    {
        waitUntilEquals("", expected, query);
    }

    public static <T> void waitUntilEquals(String message, T expected, TimedQuery<T> query)
    {
        waitUntil(message, query, Matchers.equalTo(expected));
    }

    public static <T> void waitUntil(TimedQuery<T> query, Matcher<? super T> matcher)
    {
        waitUntil("", query, matcher);
    }

    /**
     * Each wait lasts the query's own default timeout; the library's Poller can also take a
     * timeout for the call, which this stub lacks.
     */
    public static <T> void waitUntil(String message, TimedQuery<T> query, Matcher<? super T> matcher)
    {
        long end = System.currentTimeMillis() + query.defaultTimeout();
        while (true)
        {
            T value = query.now();
            if (matcher.matches(value))
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError(message + "\nExpected: " + StringDescription.toString(matcher) + " within "
                        + query.defaultTimeout() + " ms\n     but: was " + value);
            }
            sleep(query.interval());
        }
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private Poller()
    {
    }
}
