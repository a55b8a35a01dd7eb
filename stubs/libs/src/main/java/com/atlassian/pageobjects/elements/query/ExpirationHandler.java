/*
 * Stand-in test library: replaces the page-object library's ExpirationHandler: what a timed query
 * gives when its timeout passes before it has the value wanted.
 */
package com.atlassian.pageobjects.elements.query;

public interface ExpirationHandler
{
    ExpirationHandler RETURN_CURRENT = new ExpirationHandler()
    {
        @Override
        public <T> T expired(TimedQuery<T> query, T currentValue, long timeout)
        {
            return currentValue;
        }
    };

    <T> T expired(TimedQuery<T> query, T currentValue, long timeout);
}
