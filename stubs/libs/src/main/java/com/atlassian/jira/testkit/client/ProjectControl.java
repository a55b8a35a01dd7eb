/*
 * Stand-in test library: replaces the testkit's ProjectControl backdoor: projects added and
 * deleted.
 */
package com.atlassian.jira.testkit.client;

import com.sun.jersey.api.client.WebResource;

import java.util.Map;

import javax.ws.rs.core.MediaType;

public class ProjectControl extends BackdoorControl<ProjectControl>
{
    public ProjectControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    /** Adds a project using the default workflow scheme, and answers its id. */
    public long addProject(String name, String key, String lead)
    {
        return projects().type(MediaType.APPLICATION_JSON_TYPE).post(Long.class, Map.of("name", name, "key", key, "lead", lead));
    }

    public void deleteProject(String key)
    {
        byKey(key).delete();
    }

    protected WebResource projects()
    {
        return createResource().path("project");
    }

    protected WebResource byKey(String key)
    {
        return projects().path("key").path(key);
    }
}
