/*
 * Stand-in test library: replaces the wiki test library's ConfluenceInjectedBaseUrlSelector, which
 * holds the wiki's base URL it is given.
 */
package com.atlassian.confluence.test;

public class ConfluenceInjectedBaseUrlSelector
{
    private final String baseUrl;

    public ConfluenceInjectedBaseUrlSelector(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }
}
