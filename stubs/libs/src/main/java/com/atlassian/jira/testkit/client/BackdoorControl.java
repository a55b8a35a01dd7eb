/*
 * Stand-in test library: replaces the testkit's BackdoorControl, the base of the backdoor clients,
 * which call the stand-in host's backdoor REST under /rest/backdoor/1.0.
 */
package com.atlassian.jira.testkit.client;

import com.sun.jersey.api.client.WebResource;

import java.io.IOException;

public abstract class BackdoorControl<T extends BackdoorControl<T>> extends RestApiClient<T>
{
    protected BackdoorControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    protected WebResource createResource()
    {
        return resourceRoot(environmentData.getBaseUrl().toExternalForm()).path("rest").path("backdoor").path("1.0");
    }

    /** The JSON text that the resource answers, as a string; null for JSON's null. */
    protected String getJsonString(WebResource resource)
    {
        try
        {
            return MAPPER.readValue(resource.get(String.class), String.class);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }
}
