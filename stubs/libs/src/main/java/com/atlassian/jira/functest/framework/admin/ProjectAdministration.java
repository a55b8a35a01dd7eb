/*
 * Stand-in test library: replaces the func-test framework's project administration pages. It
 * submits the stand-in host's edit-project form over HTTP, as admin.
 */
package com.atlassian.jira.functest.framework.admin;

import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.atlassian.jira.testkit.client.RestApiClient;
import com.sun.jersey.api.representation.Form;

import javax.ws.rs.core.MediaType;

public class ProjectAdministration extends RestApiClient<ProjectAdministration>
{
    public ProjectAdministration(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    public void editProject(long projectId, String name, String description, String url)
    {
        Form form = new Form();
        form.add("pid", Long.toString(projectId));
        form.add("name", name);
        form.add("description", description);
        form.add("url", url);
        resourceRoot(environmentData.getBaseUrl().toExternalForm()).path("secure/project/EditProject.jspa")
                .type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(String.class, form);
    }
}
