/*
 * Stand-in test library: replaces the issue navigator's BasicQueryComponent page object: the
 * basic mode's text search.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import javax.inject.Inject;

import org.openqa.selenium.Keys;

public class BasicQueryComponent
{
    @Inject
    private TraceContext traceContext;
    @Inject
    private PageBinder pageBinder;
    @ElementBy(id = "searcher-query")
    private PageElement text;

    public Criterion project()
    {
        return pageBinder.bind(Criterion.class, "project");
    }

    public BasicQueryComponent searchAndWait(String query)
    {
        Tracer tracer = traceContext.checkpoint();
        text.clear();
        text.type(query, Keys.ENTER);
        traceContext.waitFor(tracer, "jira.search.finished");
        return this;
    }
}
