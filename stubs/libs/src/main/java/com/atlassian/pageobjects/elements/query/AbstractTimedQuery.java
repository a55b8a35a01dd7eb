/*
 * Stand-in test library: replaces the page-object library's AbstractTimedQuery: a timed query
 * that reads currentValue() every interval until shouldReturn accepts it or the timeout passes.
 */
package com.atlassian.pageobjects.elements.query;

public abstract class AbstractTimedQuery<T> implements TimedQuery<T>
{
    private final long defaultTimeout;
    private final long interval;
    private final ExpirationHandler expirationHandler;

    protected AbstractTimedQuery(long defaultTimeout, long interval, ExpirationHandler expirationHandler)
    {
        this.defaultTimeout = defaultTimeout;
        this.interval = interval;
        this.expirationHandler = expirationHandler;
    }

    protected abstract T currentValue();

    protected abstract boolean shouldReturn(T currentEval);

    @Override
    public long defaultTimeout()
    {
        return defaultTimeout;
    }

    @Override
    public long interval()
    {
        return interval;
    }

    @Override
    public T now()
    {
        return currentValue();
    }

    /**
     * Only the default timeout is offered; the library's timed queries also wait for a timeout
     * given on each call.
     */
    @Override
    public T byDefaultTimeout()
    {
        long end = System.currentTimeMillis() + defaultTimeout;
        while (true)
        {
            T value = currentValue();
            if (shouldReturn(value))
            {
                return value;
            }
            if (System.currentTimeMillis() > end)
            {
                return expirationHandler.expired(this, value, defaultTimeout);
            }
            Poller.sleep(interval);
        }
    }
}
