/*
 * Stand-in test library: replaces the issue navigator's IssuesAPI page object, which calls the
 * page's JavaScript API (JIRA.Issues.Api) and gives its answers.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import javax.inject.Inject;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

public class IssuesAPI
{
    @Inject
    private WebDriver driver;

    private Object call(String function, String arguments)
    {
        return ((JavascriptExecutor) driver).executeScript("return JIRA.Issues.Api." + function + "(" + arguments + ");");
    }

    public Long getSelectedIssueId()
    {
        return (Long) call("getSelectedIssueId", "");
    }

    public String getSelectedIssueKey()
    {
        return (String) call("getSelectedIssueKey", "");
    }

    public void nextIssue()
    {
        call("nextIssue", "");
    }

    public void prevIssue()
    {
        call("prevIssue", "");
    }

    public void viewSelectedIssue()
    {
        call("viewSelectedIssue", "");
    }

    public boolean isSelectedIssueAccessible()
    {
        return (Boolean) call("isSelectedIssueAccessible", "");
    }

    public boolean issueIsVisible()
    {
        return (Boolean) call("issueIsVisible", "");
    }

    public boolean isFullScreenIssueVisible()
    {
        return (Boolean) call("isFullScreenIssueVisible", "");
    }

    public void switchLayouts()
    {
        call("switchLayouts", "");
    }

    public void focusSearch()
    {
        call("focusSearch", "");
    }

    public void openFocusShifter()
    {
        call("openFocusShifter", "");
    }

    public boolean isQueryValid()
    {
        return (Boolean) call("isQueryValid", "");
    }

    public void toggleFilterPanel()
    {
        call("toggleFilterPanel", "");
    }

    public void editFieldOnSelectedIssue(String fieldId)
    {
        ((JavascriptExecutor) driver).executeScript("JIRA.Issues.Api.editFieldOnSelectedIssue(arguments[0]);", fieldId);
    }

    public boolean hasSavesInProgress()
    {
        return (Boolean) call("hasSavesInProgress", "");
    }

    public boolean isCurrentlyLoadingIssue()
    {
        return (Boolean) call("isCurrentlyLoadingIssue", "");
    }

    public void refreshSelectedIssue()
    {
        call("refreshSelectedIssue", "");
    }

    public void showInlineIssueLoadError()
    {
        call("showInlineIssueLoadError", "");
    }

    /** Updates the issue given as a JavaScript object, such as {id: 10000, key: 'KEY-1'}. */
    public void updateIssue(String issue)
    {
        call("updateIssue", issue);
    }
}
