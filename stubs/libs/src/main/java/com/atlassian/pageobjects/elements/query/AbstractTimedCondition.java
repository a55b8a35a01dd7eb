/*
 * Stand-in test library: replaces the page-object library's AbstractTimedCondition: a timed
 * condition that waits for its current value to be true, and gives the current value at the
 * timeout.
 */
package com.atlassian.pageobjects.elements.query;

public abstract class AbstractTimedCondition extends AbstractTimedQuery<Boolean> implements TimedCondition
{
    protected AbstractTimedCondition(long defaultTimeout, long interval)
    {
        super(defaultTimeout, interval, ExpirationHandler.RETURN_CURRENT);
    }

    @Override
    protected boolean shouldReturn(Boolean currentEval)
    {
        return Boolean.TRUE.equals(currentEval);
    }
}
