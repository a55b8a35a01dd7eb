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

import org.openqa.selenium.WebDriverException;

/**
 * A class here with four queries, where the library's TimedElement is an interface with many more,
 * such as hasClass and getValue.
 */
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
        return new Query<>(element::getText);
    }

    public TimedQuery<String> getAttribute(String name)
    {
        return new Query<>(() -> element.getAttribute(name));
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

        /** The value now; null while the element is being replaced on the page. */
        @Override
        protected T currentValue()
        {
            try
            {
                return value.get();
            }
            catch (WebDriverException e)
            {
                return null;
            }
        }

        @Override
        protected boolean shouldReturn(T currentEval)
        {
            return !Boolean.FALSE.equals(currentEval) && currentEval != null;
        }
    }
}
