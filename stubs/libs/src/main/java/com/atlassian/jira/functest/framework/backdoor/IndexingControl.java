/*
 * Stand-in test library: replaces the func-test framework's IndexingControl backdoor: the
 * indexing tasks of one node and their progress, polled until they start or finish.
 */
package com.atlassian.jira.functest.framework.backdoor;

import com.atlassian.jira.issue.index.IssueIndexingParams;
import com.atlassian.jira.testkit.client.BackdoorControl;
import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.sun.jersey.api.client.WebResource;

import java.util.function.Supplier;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

public class IndexingControl extends BackdoorControl<IndexingControl>
{
    private static final long WAIT_MILLIS = 60_000;

    public IndexingControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    public IndexingProgress startInBackground()
    {
        return start("background");
    }

    /** A background reindex; the stand-in indexes every kind of data alike. */
    public IndexingProgress startInBackground(IssueIndexingParams params)
    {
        return start("background");
    }

    public IndexingProgress startStopTheWorldReIndex()
    {
        return start("stoptheworld");
    }

    /** Reindexes everything and waits for the end. */
    public void reindexAll()
    {
        startStopTheWorldReIndex().waitForCompletion();
    }

    /** The progress of the node's newest background reindex. */
    public IndexingProgress getInBackgroundProgress()
    {
        return new IndexingProgress(() -> indexing().path("latest").get(Task.class));
    }

    public Integer getIndexingTaskProgress(long taskId)
    {
        return indexing().path("task").path(Long.toString(taskId)).get(Task.class).progress;
    }

    /** The progress of the node's newest reindex of the project. */
    public ProjectIndexingProgress getProjectIndexingProgress(long projectId)
    {
        return new ProjectIndexingProgress(() -> indexing().path("project").path(Long.toString(projectId)).get(Task.class));
    }

    public void pauseScheduledReindex()
    {
        indexing().path("scheduled").delete();
    }

    public void startScheduledReindex()
    {
        indexing().path("scheduled").post();
    }

    private IndexingProgress start(String kind)
    {
        long taskId = indexing().path(kind).post(Task.class).taskId;
        return new IndexingProgress(() -> indexing().path("task").path(Long.toString(taskId)).get(Task.class));
    }

    private WebResource indexing()
    {
        return createResource().path("indexing");
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Task
    {
        @JsonProperty
        long taskId;
        @JsonProperty
        boolean started;
        @JsonProperty
        boolean finished;
        @JsonProperty
        int progress;
    }

    /** A reindex, read afresh at each look. */
    public static class IndexingProgress
    {
        private final Supplier<Task> task;

        IndexingProgress(Supplier<Task> task)
        {
            this.task = task;
        }

        public long getTaskId()
        {
            return task.get().taskId;
        }

        public void waitForIndexingStarted()
        {
            waitFor("started", () -> task.get().started);
        }

        public void waitForCompletion()
        {
            waitFor("finished", () -> task.get().finished);
        }

        private static void waitFor(String state, Supplier<Boolean> reached)
        {
            long end = System.currentTimeMillis() + WAIT_MILLIS;
            while (!reached.get())
            {
                if (System.currentTimeMillis() > end)
                {
                    throw new IllegalStateException("The reindex has not " + state + " in " + WAIT_MILLIS + " ms.");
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
    }

    /** A reindex of one project. */
    public static class ProjectIndexingProgress extends IndexingProgress
    {
        ProjectIndexingProgress(Supplier<Task> task)
        {
            super(task);
        }
    }
}
