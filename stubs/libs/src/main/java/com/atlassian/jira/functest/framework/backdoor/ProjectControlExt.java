/*
 * Stand-in test library: replaces the func-test framework's ProjectControlExt backdoor: projects,
 * their keys, archiving and workflow schemes.
 */
package com.atlassian.jira.functest.framework.backdoor;

import com.atlassian.jira.testkit.client.BackdoorControl;
import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class ProjectControlExt extends BackdoorControl<ProjectControlExt>
{
    public ProjectControlExt(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    /** Adds a project using the default workflow scheme, and answers its id. */
    public long addProject(String name, String key, String lead)
    {
        return projects().type(MediaType.APPLICATION_JSON_TYPE).post(Long.class, Map.of("name", name, "key", key, "lead", lead));
    }

    public long getProjectId(String key)
    {
        return byKey(key).get(Long.class);
    }

    public String getProjectName(long projectId)
    {
        return getJsonString(projects().path(Long.toString(projectId)).path("name"));
    }

    public List<String> getProjectKeys(long projectId)
    {
        return projects().path(Long.toString(projectId)).path("keys").get(new GenericType<List<String>>() { });
    }

    /** Gives the project one more key, besides its own. */
    public void addProjectKey(long projectId, String key)
    {
        projects().path(Long.toString(projectId)).path("keys").path(key).post();
    }

    /** Changes the project's key and waits until this node has reindexed the project. */
    public void editProjectKey(long projectId, String newKey)
    {
        editProjectKeyNoWaitForReindex(projectId, newKey);
        new IndexingControl(environmentData).getProjectIndexingProgress(projectId).waitForCompletion();
    }

    public void editProjectKeyNoWaitForReindex(long projectId, String newKey)
    {
        projects().path(Long.toString(projectId)).path("key").path(newKey).put();
    }

    public void deleteProject(String key)
    {
        byKey(key).delete();
    }

    public void archiveProject(String key)
    {
        byKey(key).path("archive").post();
    }

    public void restoreProject(String key)
    {
        byKey(key).path("archive").delete();
    }

    public void setWorkflowScheme(String key, long schemeId)
    {
        byKey(key).path("workflowscheme").path(Long.toString(schemeId)).put();
    }

    private WebResource projects()
    {
        return createResource().path("project");
    }

    private WebResource byKey(String key)
    {
        return projects().path("key").path(key);
    }
}
