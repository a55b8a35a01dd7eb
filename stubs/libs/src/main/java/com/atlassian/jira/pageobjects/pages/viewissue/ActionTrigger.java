/*
 * Stand-in test library: replaces the page objects' ActionTrigger: where an issue action is run
 * from, the issue actions dialog or the cog menu.
 */
package com.atlassian.jira.pageobjects.pages.viewissue;

public enum ActionTrigger
{
    ACTIONS_DIALOG,
    MENU
}
