/*
 * Stand-in host: the per-node state of the stand-in cluster, barriers and indexing tasks, behind
 * backdoor REST resources. An indexing task starts at once and stays started while its node's
 * barrier "backgroundReindex" is raised; it finishes, at progress 100, once the barrier is
 * lowered. The stand-in runs no scheduled reindex, so pausing and restarting it changes nothing.
 */
package standin.host;

import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

final class Indexing
{
    static final String REINDEX_BARRIER = "backgroundReindex";

    private static final Map<Integer, Set<String>> barriers = new ConcurrentHashMap<>();
    private static final Map<Long, Task> tasks = new ConcurrentHashMap<>();
    private static final AtomicLong taskIds = new AtomicLong();

    static final class Task
    {
        final long id = taskIds.incrementAndGet();
        final int node;
        final String kind;
        final Long projectId;
        volatile boolean started;
        volatile int progress;

        Task(int node, String kind, Long projectId)
        {
            this.node = node;
            this.kind = kind;
            this.projectId = projectId;
        }

        Map<String, Object> bean()
        {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("taskId", id);
            bean.put("kind", kind);
            bean.put("started", started);
            bean.put("finished", progress == 100);
            bean.put("progress", progress);
            return bean;
        }
    }

    static void register(Http.Router router)
    {
        String root = "/rest/backdoor/1\\.0/";
        router.add("POST", root + "barrier/(.+)", request -> {
            barriers(request.node).add(request.group(1));
            return Http.Reply.empty(204);
        });
        router.add("DELETE", root + "barrier/(.+)", request -> {
            barriers(request.node).remove(request.group(1));
            return Http.Reply.empty(204);
        });
        router.add("POST", root + "indexing/(background|stoptheworld)", request -> Http.Reply.ok(start(request.node, request.group(1), null).bean()));
        router.add("GET", root + "indexing/task/([0-9]+)", request -> latest(request.node, t -> t.id == Long.parseLong(request.group(1))));
        router.add("GET", root + "indexing/latest", request -> latest(request.node, t -> "background".equals(t.kind)));
        router.add("GET", root + "indexing/project/([0-9]+)", request -> latest(request.node, t -> Long.valueOf(request.group(1)).equals(t.projectId)));
        router.add("POST|DELETE", root + "indexing/scheduled", request -> Http.Reply.empty(204));
    }

    /** Starts a reindex of the project on every node, as a project key edit does. */
    static void reindexProjectOnEveryNode(long projectId)
    {
        for (int node = 1; node <= StandInHost.nodes; node++)
        {
            start(node, "project", projectId);
        }
    }

    private static Task start(int node, String kind, Long projectId)
    {
        Task task = new Task(node, kind, projectId);
        task.started = true;
        tasks.put(task.id, task);
        Thread thread = new Thread(() -> {
            try
            {
                while (barriers(node).contains(REINDEX_BARRIER))
                {
                    Thread.sleep(20);
                }
                // Progress goes from 0 straight to 100 once the barrier is lowered, while a real
                // reindex reports its progress step by step.
                task.progress = 100;
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }, "reindex-" + task.id);
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    /** The node's newest task that the filter takes. */
    private static Http.Reply latest(int node, Predicate<Task> filter) throws IOException
    {
        Task task = tasks.values().stream().filter(t -> t.node == node).filter(filter).max(Comparator.comparingLong(t -> t.id)).orElse(null);
        return task == null ? Http.Reply.errors(404, "No such indexing task on this node.") : Http.Reply.ok(task.bean());
    }

    private static Set<String> barriers(int node)
    {
        return barriers.computeIfAbsent(node, n -> ConcurrentHashMap.newKeySet());
    }

    private Indexing()
    {
    }
}
