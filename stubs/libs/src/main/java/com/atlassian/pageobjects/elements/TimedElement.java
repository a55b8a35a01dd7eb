/*
 * Stand-in test library: replaces the page-object library's TimedElement: a page element's state
 * as timed queries, within the default timeout.
 */
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.query.AbstractTimedQuery;
import com.atlassian.pageobjects.elements.query.ExpirationHandler;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;

import java.util.function.Supplier;

public class TimedElement
{
    private final PageElement element;
    private final Timeouts timeouts;

    TimedElement(PageElement element, Timeouts timeouts)
    {
        this.element = element;
        this.timeouts = timeouts;
    }

    public TimedCondition isPresent()
    {
        return condition(element::isPresent);
    }

    public TimedCondition isVisible()
    {
        return condition(element::isVisible);
    }

    public TimedQuery<String> getText()
    {
        return new Query<>(() -> element.isPresent() ? element.getText() : null);
    }

    public TimedQuery<String> getAttribute(String name)
    {
        return new Query<>(() -> element.isPresent() ? element.getAttribute(name) : null);
    }

    private TimedCondition condition(Supplier<Boolean> value)
    {
        class Condition extends Query<Boolean> implements TimedCondition
        {
            Condition()
            {
                super(value);
            }
        }
        return new Condition();
    }

    private class Query<T> extends AbstractTimedQuery<T>
    {
        private final Supplier<T> value;

        Query(Supplier<T> value)
        {
            super(timeouts.timeoutFor(TimeoutType.DEFAULT), timeouts.timeoutFor(TimeoutType.EVALUATION_INTERVAL), ExpirationHandler.RETURN_CURRENT);
            this.value = value;
        }

        @Override
        protected T currentValue()
        {
            return value.get();
        }

        @Override
        protected boolean shouldReturn(T currentEval)
        {
            return !Boolean.FALSE.equals(currentEval) && currentEval != null;
        }
    }
}
