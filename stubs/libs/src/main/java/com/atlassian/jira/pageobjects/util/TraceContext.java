/*
 * Stand-in test library: replaces the page objects' TraceContext: checkpoints in the trace events
 * that the page's script records, and waits for an event raised after a checkpoint, on the same
 * page load or on a later one.
 */
package com.atlassian.jira.pageobjects.util;

import com.atlassian.pageobjects.elements.query.AbstractTimedCondition;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;

import java.util.List;

import javax.inject.Inject;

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
        List<?> state = (List<?>) script("return [window.pageLoadId || null, (window.traceKeys || []).length];");
        return new Tracer(state.get(0), (Long) state.get(1));
    }

    public void waitFor(Tracer tracer, String key)
    {
        Poller.waitUntilTrue("Trace event " + key, new AbstractTimedCondition(timeouts.timeoutFor(TimeoutType.DEFAULT), timeouts.timeoutFor(TimeoutType.EVALUATION_INTERVAL))
        {
            @Override
            protected Boolean currentValue()
            {
                try
                {
                    return (Boolean) script("return !!window.traceKeys && window.traceKeys.indexOf(arguments[1], window.pageLoadId === arguments[0] ? arguments[2] : 0) >= 0;",
                            tracer.pageLoadId, key, tracer.position);
                }
                catch (WebDriverException e)
                {
                    return false;
                }
            }
        });
    }

    private Object script(String script, Object... arguments)
    {
        return ((JavascriptExecutor) driver).executeScript(script, arguments);
    }
}
