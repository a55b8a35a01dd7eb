/*
 * Stand-in test library: replaces the issue navigator's IssueDetailComponent page object: the
 * details of an issue, in the split view or on the issue's own page, once loaded.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.jira.plugin.issuenav.pageobjects.fields.InlineSummaryField;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class IssueDetailComponent
{
    @Inject
    private PageBinder pageBinder;
    @Inject
    private PageElementFinder finder;
    @ElementBy(cssSelector = ".issue-view #key-val")
    private PageElement key;
    @ElementBy(cssSelector = ".issue-view #summary-val")
    private PageElement summary;
    private final String issueKey;

    public IssueDetailComponent()
    {
        this(null);
    }

    /** The details of the issue with the key. */
    public IssueDetailComponent(String issueKey)
    {
        this.issueKey = issueKey;
    }

    @WaitUntil
    public void ready()
    {
        Poller.waitUntilTrue(finder.find(By.cssSelector(".issue-container .issue-view" + (issueKey == null ? "" : "[data-issue-key='" + issueKey + "']"))).timed().isPresent());
    }

    public String getIssueKey()
    {
        return key.getText();
    }

    /** The issue's key, a link to its own page. */
    public PageElement getIssueKeyElement()
    {
        return key;
    }

    public InlineSummaryField summary()
    {
        return pageBinder.bind(InlineSummaryField.class);
    }

    public void waitUntilSummaryIs(String text)
    {
        Poller.waitUntilEquals(text, summary.timed().getText());
    }
}
