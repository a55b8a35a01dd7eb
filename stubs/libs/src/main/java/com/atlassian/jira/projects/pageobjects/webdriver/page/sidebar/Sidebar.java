/*
 * Stand-in test library: replaces the projects plug-in's Sidebar page object: the project
 * sidebar, collapsed at first.
 */
package com.atlassian.jira.projects.pageobjects.webdriver.page.sidebar;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import org.openqa.selenium.By;

/**
 * Finds the project sidebar; expanding clicks its expand control and waits for the expanded class.
 */
public class Sidebar
{
    @ElementBy(id = "project-sidebar")
    private PageElement sidebar;

    public TimedCondition isPresent()
    {
        return sidebar.timed().isPresent();
    }

    public Sidebar expandSidebar()
    {
        sidebar.find(By.className("sidebar-expand")).click();
        Poller.waitUntilTrue(sidebar.find(By.xpath("self::*[contains(@class, 'expanded')]")).timed().isPresent());
        return this;
    }
}
