/*
 * Stand-in test library: one criterion of the navigator's basic mode (project, component, the
 * versions): its view, and the dialog of values that opens from it.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class Criterion
{
    @Inject
    private PageBinder pageBinder;
    @Inject
    private PageElementFinder finder;
    @Inject
    private TraceContext traceContext;
    private final String id;

    public Criterion(String id)
    {
        this.id = id;
    }

    private PageElement lozenge()
    {
        return finder.find(By.cssSelector(".criteria-lozenge[data-id=" + id + "]"));
    }

    /** The criterion's view: its name and the values chosen. */
    public String getViewHtml()
    {
        return lozenge().find(By.className("view-html")).javascript().execute("return arguments[0].innerHTML;");
    }

    public String getSelectedValue()
    {
        return lozenge().find(By.className("view-html")).getText();
    }

    /** Opens the criterion's dialog, ticks the value and runs the search. */
    public IssuesPage setValueAndSubmit(String value)
    {
        lozenge().find(By.className("criteria-trigger")).click();
        return selectValues(value);
    }

    /** Ticks the values in the open dialog and runs the search. */
    public IssuesPage selectValues(String... labels)
    {
        pageBinder.bind(MultiSelectClauseDialog.class, ".criteria-lozenge[data-id=" + id + "] .clause-dialog").selectValues(labels);
        Tracer tracer = traceContext.checkpoint();
        lozenge().find(By.className("update-criteria")).click();
        traceContext.waitFor(tracer, "jira.search.finished");
        return pageBinder.bind(IssuesPage.class);
    }
}
