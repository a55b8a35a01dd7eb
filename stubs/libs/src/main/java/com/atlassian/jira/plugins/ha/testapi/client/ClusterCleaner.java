/*
 * Stand-in test library: replaces the cluster test API's ClusterCleaner: deletes through one node
 * what a test made, ignoring what is already gone.
 */
package com.atlassian.jira.plugins.ha.testapi.client;

import com.atlassian.jira.plugins.ha.testapi.test.JiraCluster;
import com.sun.jersey.api.client.UniformInterfaceException;

public class ClusterCleaner
{
    private final JiraCluster.Node node;

    public ClusterCleaner(JiraCluster.Node node)
    {
        this.node = node;
    }

    public void safelyDeleteProject(String key)
    {
        safely(() -> node.backdoor().project().deleteProject(key));
    }

    public void safelyDeleteUser(String username)
    {
        safely(() -> node.backdoor().usersAndGroups().deleteUser(username));
    }

    public void safelyDeleteGroup(String groupName)
    {
        safely(() -> node.backdoor().usersAndGroups().deleteGroup(groupName));
    }

    public void safelyDeleteWorkflow(String name)
    {
        safely(() -> node.backdoor().workflow().deleteWorkflow(name));
    }

    public void safelyDeleteWorkflowScheme(String name)
    {
        safely(() -> node.backdoor().workflowSchemes().deleteScheme(name));
    }

    private static void safely(Runnable delete)
    {
        try
        {
            delete.run();
        }
        catch (UniformInterfaceException alreadyGone)
        {
            // Nothing of that name is left to delete.
        }
    }
}
