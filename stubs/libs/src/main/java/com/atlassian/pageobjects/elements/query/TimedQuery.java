/*
 * Stand-in test library: replaces the page-object library's TimedQuery: a value read again and
 * again until it is the one wanted or its default timeout passes.
 */
package com.atlassian.pageobjects.elements.query;

public interface TimedQuery<T>
{
    long defaultTimeout();

    long interval();

    /** The value now, without waiting. */
    T now();

    /** The value once it is the one wanted, or what the expiration handler gives at the timeout. */
    T byDefaultTimeout();
}
