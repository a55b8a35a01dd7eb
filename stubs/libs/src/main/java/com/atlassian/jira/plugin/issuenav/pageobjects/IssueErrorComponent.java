/*
 * Stand-in test library: replaces the issue navigator's IssueErrorComponent page object: the error shown in place of an issue that cannot be viewed.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

public class IssueErrorComponent
{
}
