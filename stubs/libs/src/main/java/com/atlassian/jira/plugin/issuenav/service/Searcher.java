/*
 * Stand-in test library: replaces the issue navigator plug-in's Searcher.
 */
package com.atlassian.jira.plugin.issuenav.service;

import org.codehaus.jackson.annotate.JsonProperty;

public class Searcher
{
    @JsonProperty
    private String name;

    public String getName()
    {
        return name;
    }
}
