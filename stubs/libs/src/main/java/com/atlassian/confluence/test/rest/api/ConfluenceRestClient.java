/*
 * Stand-in test library: replaces the wiki test library's ConfluenceRestClient, which holds the
 * wiki's address and the client it is given, and nothing more.
 */
package com.atlassian.confluence.test.rest.api;

import com.atlassian.confluence.test.ConfluenceInjectedBaseUrlSelector;
import com.sun.jersey.api.client.Client;

public class ConfluenceRestClient
{
    private final ConfluenceInjectedBaseUrlSelector baseUrlSelector;
    private final Client client;

    public ConfluenceRestClient(ConfluenceInjectedBaseUrlSelector baseUrlSelector, Client client)
    {
        this.baseUrlSelector = baseUrlSelector;
        this.client = client;
    }
}
