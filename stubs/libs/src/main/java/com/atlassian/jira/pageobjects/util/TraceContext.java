/*
 * Stand-in test library: replaces the page objects' TraceContext: checkpoints in the trace events
 * that the page's script records, and waits for an event raised after a checkpoint, on the same
 * page load or on a later one. Browser metrics' beacons are recorded and waited for the same way.
 */
package com.atlassian.jira.pageobjects.util;

import com.atlassian.pageobjects.elements.query.AbstractTimedQuery;
import com.atlassian.pageobjects.elements.query.ExpirationHandler;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;

public class TraceContext
{
    @Inject
    private WebDriver driver;
    @Inject
    private Timeouts timeouts;

    public Tracer checkpoint()
    {
        return checkpoint("traces");
    }

    public void waitFor(Tracer tracer, String key)
    {
        waitFor("traces", tracer, key);
    }

    /** A checkpoint in the page's list (traces or beacons): this page load, and the list's length. */
    public Tracer checkpoint(String list)
    {
        List<?> state = (List<?>) ((JavascriptExecutor) driver).executeScript("return [window.pageLoadId || null, (window[arguments[0]] || []).length];", list);
        return new Tracer(state.get(0), (Long) state.get(1));
    }

    /** The first entry of the page's list with the key recorded after the checkpoint, once there is one. */
    public Map<?, ?> waitFor(String list, Tracer tracer, String key)
    {
        AbstractTimedQuery<Map<?, ?>> entry = new AbstractTimedQuery<>(timeouts.timeoutFor(TimeoutType.DEFAULT), timeouts.timeoutFor(TimeoutType.EVALUATION_INTERVAL),
                ExpirationHandler.RETURN_CURRENT)
        {
            @Override
            protected Map<?, ?> currentValue()
            {
                try
                {
                    return (Map<?, ?>) ((JavascriptExecutor) driver).executeScript("return window.entryAfter ? window.entryAfter.apply(null, arguments) : null;",
                            list, tracer.pageLoadId, tracer.position, key);
                }
                catch (WebDriverException e)
                {
                    return null;
                }
            }

            @Override
            protected boolean shouldReturn(Map<?, ?> currentEval)
            {
                return currentEval != null;
            }
        };
        Poller.waitUntil("Waiting for " + key + " in " + list, entry, Matchers.notNullValue());
        return entry.now();
    }
}
