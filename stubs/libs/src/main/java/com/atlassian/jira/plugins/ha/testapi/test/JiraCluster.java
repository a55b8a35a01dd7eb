/*
 * Stand-in test library: replaces the cluster test API's JiraCluster: the nodes of the stand-in
 * cluster, each a port of the stand-in host on localhost.
 */
package com.atlassian.jira.plugins.ha.testapi.test;

import com.atlassian.jira.functest.framework.Administration;
import com.atlassian.jira.functest.framework.backdoor.Backdoor;
import com.atlassian.jira.testkit.client.BackdoorControl;
import com.atlassian.jira.testkit.client.JIRAEnvironmentData;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

/**
 * Holds the nodes given to it; waitForSync polls each node's cluster/state backdoor resource every
 * 50 ms until all nodes return the same string, and throws IllegalStateException after 60 seconds
 * or on interrupt, restoring the interrupt flag. A single-node or empty list returns at once.
 */
public class JiraCluster
{
    private static final long SYNC_WAIT_MILLIS = 60_000;

    private final List<Node> nodes;

    public JiraCluster(List<Node> nodes)
    {
        this.nodes = nodes;
    }

    public String adminUsername()
    {
        return "admin";
    }

    /** Returns once every node reports the same state of the shared data. */
    public void waitForSync()
    {
        long end = System.currentTimeMillis() + SYNC_WAIT_MILLIS;
        while (nodes.stream().map(Node::syncState).distinct().count() > 1)
        {
            if (System.currentTimeMillis() > end)
            {
                throw new IllegalStateException("The cluster nodes did not agree in " + SYNC_WAIT_MILLIS + " ms.");
            }
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    /** One node of the cluster. */
    public static class Node
    {
        private final URL baseUrl;
        private final JIRAEnvironmentData environmentData;

        public Node(String baseUrl)
        {
            try
            {
                this.baseUrl = new URL(baseUrl);
            }
            catch (MalformedURLException e)
            {
                throw new IllegalArgumentException(e);
            }
            this.environmentData = () -> this.baseUrl;
        }

        public Backdoor backdoor()
        {
            return new Backdoor(environmentData);
        }

        public Administration admin()
        {
            return new Administration(environmentData);
        }

        public URI baseUri()
        {
            return URI.create(baseUrl.toExternalForm());
        }

        private String syncState()
        {
            return new SyncState(environmentData).get();
        }
    }

    /** A node's state of the shared data, from the backdoor. */
    private static final class SyncState extends BackdoorControl<SyncState>
    {
        SyncState(JIRAEnvironmentData environmentData)
        {
            super(environmentData);
        }

        String get()
        {
            return createResource().path("cluster/state").get(String.class);
        }
    }
}
