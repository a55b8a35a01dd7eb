/*
 * Stand-in test library: replaces the page objects' SubtaskModule: the sub-tasks on an issue's
 * page, in order.
 */
package com.atlassian.jira.pageobjects.pages.viewissue;

import com.atlassian.pageobjects.elements.PageElementFinder;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class SubtaskModule
{
    @Inject
    private PageElementFinder finder;

    public List<Subtask> getSubtasks()
    {
        return finder.findAll(By.cssSelector("#issue-content table.subtasks tr")).stream().map(Subtask::new).collect(Collectors.toList());
    }
}
