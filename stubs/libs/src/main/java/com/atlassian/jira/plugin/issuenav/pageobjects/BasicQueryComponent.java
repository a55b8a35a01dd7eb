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
import com.atlassian.pageobjects.elements.PageElementFinder;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class BasicQueryComponent
{
    @Inject
    private TraceContext traceContext;
    @Inject
    private PageBinder pageBinder;
    @Inject
    private PageElementFinder finder;
    @ElementBy(id = "searcher-query")
    private PageElement text;

    public Criterion project()
    {
        return pageBinder.bind(Criterion.class, "project");
    }

    public Criterion component()
    {
        return pageBinder.bind(Criterion.class, "component");
    }

    public AddCriteriaDialog openAddCriteriaDialog()
    {
        finder.find(By.className("add-criteria")).click();
        return new AddCriteriaDialog();
    }

    /** The criteria added through the "More" list, by id. */
    public ExtendedCriteria extendedCriteria()
    {
        return id -> pageBinder.bind(Criterion.class, id);
    }

    public BasicQueryComponent searchAndWait(String query)
    {
        Tracer tracer = traceContext.checkpoint();
        text.clear();
        text.type(query, Keys.ENTER);
        traceContext.waitFor(tracer, "jira.search.finished");
        return this;
    }

    /** Whether the box has the page's focus. */
    public boolean isFocused()
    {
        return text.javascript().<Boolean>execute("return arguments[0] === document.activeElement;");
    }

    /** The open "More" list of criteria, from which a criterion is added and its dialog opened. */
    public class AddCriteriaDialog
    {
        public Criterion selectAndOpenFixVersion()
        {
            return open("fixfor");
        }

        public Criterion selectAndOpenAffectsVersion()
        {
            return open("version");
        }

        public Criterion selectAndOpenComponent()
        {
            return open("component");
        }

        private Criterion open(String id)
        {
            finder.find(By.cssSelector("#criteria-list [data-criterion=" + id + "]")).click();
            return pageBinder.bind(Criterion.class, id);
        }
    }

    public interface ExtendedCriteria
    {
        Criterion getClause(String id);
    }
}