/*
 * Stand-in test library: replaces the issue navigator's Filters page object: the navigator's
 * filter actions.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.filter;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import javax.inject.Inject;

public class Filters
{
    @Inject
    private PageBinder pageBinder;
    @ElementBy(id = "save-filter-button")
    private PageElement saveAs;

    public SaveFilterDialog openSaveFilterDialog()
    {
        saveAs.click();
        return pageBinder.bind(SaveFilterDialog.class);
    }
}
