/*
 * Stand-in test library: replaces the issue navigator's EditFilterPage page object: a filter's
 * shares.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.filter;

import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.Select;

/**
 * Binds once the edit form is present; each action changes the share, then submits after a trace
 * checkpoint and binds IssuesPage once the search-finished trace arrives.
 */
public class EditFilterPage
{
    @Inject
    private PageBinder pageBinder;
    @Inject
    private TraceContext traceContext;
    @ElementBy(id = "edit-filter")
    private PageElement form;

    @WaitUntil
    public void ready()
    {
        Poller.waitUntilTrue(form.timed().isPresent());
    }

    public IssuesPage setSharingGroupAndSubmit(String group)
    {
        new Select(form.find(By.id("share-group")).asWebElement()).selectByVisibleText(group);
        return submit();
    }

    public IssuesPage removeTheOnlyShareAndSubmit()
    {
        form.find(By.name("keepShare")).click();
        return submit();
    }

    private IssuesPage submit()
    {
        Tracer tracer = traceContext.checkpoint();
        form.find(By.id("edit-filter-submit")).click();
        traceContext.waitFor(tracer, "jira.search.finished");
        return pageBinder.bind(IssuesPage.class);
    }
}
