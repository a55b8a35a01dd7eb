/*
 * Stand-in test library: replaces the issue navigator plug-in's SearchResults, the answer of the
 * query actions.
 */
package com.atlassian.jira.plugin.issuenav.service;

public class SearchResults
{
    public Searchers searchers;
}
