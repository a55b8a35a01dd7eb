/*
 * Stand-in test library: replaces the issue navigator's InlineSummaryField page object: an issue's
 * summary, edited in place.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.fields;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class InlineSummaryField
{
    @ElementBy(id = "summary-val")
    private PageElement summary;
    @ElementBy(cssSelector = ".issue-view .inline-edit")
    private PageElement form;

    public TimedCondition isInEditMode()
    {
        return form.timed().isPresent();
    }

    public InlineSummaryField switchToEdit()
    {
        summary.click();
        Poller.waitUntilTrue(isInEditMode());
        return this;
    }

    public InlineSummaryField fill(String text)
    {
        PageElement input = form.find(By.name("summary"));
        input.clear();
        input.type(text);
        return this;
    }

    /** Saves the summary; the page then shows it again once the host has it. */
    public InlineSummaryField save()
    {
        form.find(By.className("submit")).click();
        return this;
    }

    /** Gives up the edit with Escape. */
    public InlineSummaryField cancel()
    {
        form.find(By.name("summary")).type(Keys.ESCAPE);
        return this;
    }
}
