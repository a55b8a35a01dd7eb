/*
 * Stand-in test library: replaces the func-test framework's ProjectControlExt backdoor: the
 * testkit's project control with projects' keys, archiving and workflow schemes.
 */
package com.atlassian.jira.functest.framework.backdoor;

import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.atlassian.jira.testkit.client.ProjectControl;
import com.sun.jersey.api.client.GenericType;

import java.util.List;

public class ProjectControlExt extends ProjectControl
{
    public ProjectControlExt(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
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
}
