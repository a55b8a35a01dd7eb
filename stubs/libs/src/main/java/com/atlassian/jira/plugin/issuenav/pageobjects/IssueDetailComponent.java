/*
 * Stand-in test library: replaces the issue navigator's IssueDetailComponent page object: the issue's details on its page.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

public class IssueDetailComponent
{
}
