/*
 * Stand-in test library: replaces the issue navigator's SlomoPattern: a delay of the requests
 * whose URL matches a pattern.
 */
package com.atlassian.jira.plugin.issuenav.client;

public class SlomoPattern
{
    public long id;
    public String pattern;
    public long delay;
}
