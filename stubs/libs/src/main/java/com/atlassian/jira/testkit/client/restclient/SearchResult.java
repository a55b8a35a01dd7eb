/*
 * Stand-in test library: replaces the testkit's SearchResult, the issues a search found.
 */
package com.atlassian.jira.testkit.client.restclient;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResult
{
    public List<Issue> issues;
}
