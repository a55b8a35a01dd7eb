/*
 * Stand-in test library: replaces the issue navigator plug-in's searcher group.
 */
package com.atlassian.jira.plugin.issuenav.service;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SearcherGroup
{
    @JsonProperty
    private List<Searcher> searchers;

    public List<Searcher> getSearchers()
    {
        return searchers;
    }
}
