/*
 * Stand-in test library: replaces the issue navigator's AdvancedQueryComponent page object: the
 * JQL box, its suggestions and its validity indicator.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.openqa.selenium.Keys;

public class AdvancedQueryComponent
{
    @Inject
    private TraceContext traceContext;
    @Inject
    private PageBinder pageBinder;
    @ElementBy(id = "jql-autocomplete")
    private PageElement suggestions;
    @ElementBy(id = "advanced-search")
    private PageElement input;
    @ElementBy(id = "jql-validity")
    private PageElement validity;

    /** Whether the indicator shows the query as valid, once it shows the query typed. */
    public boolean jqlQueryIsValid()
    {
        Poller.waitUntilEquals(input.getValue(), validity.timed().getAttribute("data-for"));
        return validity.hasClass("jql-valid");
    }

    public String getCurrentQuery()
    {
        return input.getValue();
    }

    public PageElement getSearchInput()
    {
        return input;
    }

    /** Types the query in place of the one shown. */
    public AdvancedQueryComponent typePartialQuery(String text)
    {
        input.clear();
        input.type(text);
        return this;
    }

    /** Types the query and gives the list of suggestions, once it shows them for the query. */
    public PageElement typeQueryAndGetSuggestions(String text)
    {
        typePartialQuery(text);
        Poller.waitUntilEquals(text, suggestions.timed().getAttribute("data-for"));
        return suggestions;
    }

    /** Types the query, closes the suggestions once shown for it, and runs the search. */
    public IssuesPage searchAndWait(String text)
    {
        typeQueryAndGetSuggestions(text);
        input.type(Keys.ESCAPE);
        return submitUsingEnterAndWait();
    }

    public IssuesPage submitUsingEnterAndWait()
    {
        Tracer tracer = traceContext.checkpoint();
        input.type(Keys.ENTER);
        traceContext.waitFor(tracer, "jira.search.finished");
        return pageBinder.bind(IssuesPage.class);
    }

    /** Whether the box has the page's focus. */
    public boolean isFocused()
    {
        return input.javascript().<Boolean>execute("return arguments[0] === document.activeElement;");
    }
}
