/*
 * Stand-in test library: replaces the issue navigator's AdvancedQueryComponent page object: the
 * JQL box and its validity indicator.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import javax.inject.Inject;

import org.openqa.selenium.Keys;

public class AdvancedQueryComponent
{
    @Inject
    private TraceContext traceContext;
    @ElementBy(id = "advanced-search")
    private PageElement input;
    @ElementBy(id = "jql-validity")
    private PageElement validity;

    public boolean jqlQueryIsValid()
    {
        return validity.hasClass("jql-valid");
    }

    public String getCurrentQuery()
    {
        return input.getValue();
    }

    public AdvancedQueryComponent typePartialQuery(String text)
    {
        input.type(text);
        return this;
    }

    public AdvancedQueryComponent submitUsingEnterAndWait()
    {
        Tracer tracer = traceContext.checkpoint();
        input.type(Keys.ENTER);
        traceContext.waitFor(tracer, "jira.search.finished");
        return this;
    }
}
