/*
 * Stand-in test library: replaces the host's IssueIndexingParams, what a reindex covers.
 */
package com.atlassian.jira.issue.index;

public final class IssueIndexingParams
{
    /** Issues alone: no comments, change history or work logs. */
    public static final IssueIndexingParams INDEX_ISSUE_ONLY = new IssueIndexingParams();

    private IssueIndexingParams()
    {
    }
}
