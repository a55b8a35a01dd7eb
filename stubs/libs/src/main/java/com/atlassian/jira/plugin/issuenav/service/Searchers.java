/*
 * Stand-in test library: replaces the issue navigator plug-in's searchers of a query: groups of
 * searchers.
 */
package com.atlassian.jira.plugin.issuenav.service;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Searchers
{
    @JsonProperty
    private List<SearcherGroup> groups;

    public List<SearcherGroup> getGroups()
    {
        return groups;
    }
}
