/*
 * Stand-in test library: replaces the cluster test API's JiraHaWebTestRules. Its rule fills a
 * test's @Inject fields before each test: JiraCluster.Node fields get the nodes in the order they
 * are declared, JiraCluster and ClusterCleaner fields the cluster's. The nodes are the stand-in
 * host's ports: standin.port and the standin.nodes - 1 ports after it.
 */
package com.atlassian.jira.plugins.ha.testapi.test;

import com.atlassian.jira.plugins.ha.testapi.client.ClusterCleaner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public final class JiraHaWebTestRules
{
    public static TestRule forFuncTest(Object test)
    {
        return (Statement base, Description description) -> new Statement()
        {
            @Override
            public void evaluate() throws Throwable
            {
                inject(test);
                base.evaluate();
            }
        };
    }

    private static void inject(Object test) throws IllegalAccessException
    {
        List<JiraCluster.Node> nodes = new ArrayList<>();
        int port = Integer.getInteger("standin.port", 2990);
        for (int node = 0; node < Integer.getInteger("standin.nodes", 2); node++)
        {
            nodes.add(new JiraCluster.Node("http://localhost:" + (port + node) + "/jira"));
        }
        JiraCluster cluster = new JiraCluster(nodes);
        int nextNode = 0;
        for (Field field : test.getClass().getDeclaredFields())
        {
            if (!field.isAnnotationPresent(Inject.class))
            {
                continue;
            }
            field.setAccessible(true);
            if (field.getType() == JiraCluster.Node.class)
            {
                field.set(test, nodes.get(nextNode++));
            }
            else if (field.getType() == JiraCluster.class)
            {
                field.set(test, cluster);
            }
            else if (field.getType() == ClusterCleaner.class)
            {
                field.set(test, new ClusterCleaner(nodes.get(0)));
            }
        }
    }

    private JiraHaWebTestRules()
    {
    }
}
