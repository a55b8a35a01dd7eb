/*
 * Stand-in test library: replaces the page objects' Subtask: one sub-task row on an issue's page.
 */
package com.atlassian.jira.pageobjects.pages.viewissue;

import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.By;

public class Subtask
{
    private final PageElement row;

    public Subtask(PageElement row)
    {
        this.row = row;
    }

    public String getSummary()
    {
        return row.find(By.className("stsummary")).getText();
    }
}
