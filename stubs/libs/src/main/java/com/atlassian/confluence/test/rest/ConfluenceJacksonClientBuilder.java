/*
 * Stand-in test library: replaces the wiki test library's ConfluenceJacksonClientBuilder, which
 * makes a plain Jersey client.
 */
package com.atlassian.confluence.test.rest;

import com.sun.jersey.api.client.Client;

public final class ConfluenceJacksonClientBuilder
{
    public static Client newClient()
    {
        return Client.create();
    }

    private ConfluenceJacksonClientBuilder()
    {
    }
}
