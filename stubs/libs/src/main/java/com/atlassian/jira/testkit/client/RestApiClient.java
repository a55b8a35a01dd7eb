/*
 * Stand-in test library: replaces the testkit's RestApiClient, the base of the REST clients. It
 * speaks HTTP through Jersey 1 with basic auth, as admin/admin until another user logs in.
 */
package com.atlassian.jira.testkit.client;

import com.atlassian.jira.testkit.client.restclient.Errors;
import com.atlassian.jira.testkit.client.restclient.Response;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import java.io.IOException;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class RestApiClient<T extends RestApiClient<T>>
{
    protected static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final Client CLIENT = Client.create(new DefaultClientConfig(JacksonJsonProvider.class));

    protected final JIRAEnvironmentData environmentData;
    private String loginUser = "admin";
    private String loginPassword = "admin";

    protected RestApiClient(JIRAEnvironmentData environmentData)
    {
        this.environmentData = environmentData;
    }

    /** Calls go out with no credentials. */
    @SuppressWarnings("unchecked")
    public T anonymous()
    {
        loginUser = null;
        return (T) this;
    }

    public T loginAs(String username)
    {
        return loginAs(username, username);
    }

    @SuppressWarnings("unchecked")
    public T loginAs(String username, String password)
    {
        loginUser = username;
        loginPassword = password;
        return (T) this;
    }

    /** A resource at the given URL, carrying the logged-in user's credentials. */
    protected WebResource resourceRoot(String url)
    {
        WebResource resource = CLIENT.resource(url);
        if (loginUser != null)
        {
            resource.addFilter(new HTTPBasicAuthFilter(loginUser, loginPassword));
        }
        return resource;
    }

    protected Response toResponse(Method method)
    {
        return toResponse(method, null);
    }

    /** Calls the method; a success's body is read as the given class, a failure's as Errors. */
    protected <R> Response<R> toResponse(Method method, Class<R> bodyClass)
    {
        ClientResponse response = method.call();
        try
        {
            String text = response.hasEntity() ? response.getEntity(String.class) : "";
            if (response.getStatus() >= 400)
            {
                return new Response<>(response.getStatus(), text.isEmpty() ? new Errors() : MAPPER.readValue(text, Errors.class), null);
            }
            return new Response<>(response.getStatus(), null, bodyClass == null || text.isEmpty() ? null : MAPPER.readValue(text, bodyClass));
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            response.close();
        }
    }

    /** One REST call. */
    public interface Method
    {
        ClientResponse call();
    }
}
