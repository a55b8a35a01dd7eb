/*
 * Stand-in test library: replaces the issue navigator's SaveFilterDialog page object: the dialog
 * that saves the current search as a filter.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.filter;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import org.openqa.selenium.By;

public class SaveFilterDialog
{
    @ElementBy(id = "save-filter-dialog")
    private PageElement dialog;

    @WaitUntil
    public void open()
    {
        Poller.waitUntilTrue(dialog.timed().isVisible());
    }

    public PageElement find(By by)
    {
        return dialog.find(by);
    }

    public void close()
    {
        dialog.find(By.className("cancel")).click();
        Poller.waitUntilFalse(dialog.timed().isVisible());
    }
}
