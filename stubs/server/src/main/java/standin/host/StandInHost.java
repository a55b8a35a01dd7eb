/*
 * Stand-in host: the main class of the in-memory stand-in for the issue-tracker server that the
 * suites test. It serves, on localhost under the context path /jira, the REST endpoints, backdoor
 * endpoints and pages that the suites use, one port per cluster node over one shared model.
 */
package standin.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInHost
{
    /** The one model of this run; cluster nodes share it as nodes share one database. */
    static volatile Model model;
    /** The number of cluster nodes this run serves. */
    static int nodes;
    /** A delay of the requests whose URL matches the pattern, set through the slomo REST resource. */
    record Slowdown(long id, String pattern, long delay)
    {
    }

    static final Map<Long, Slowdown> slowdowns = new ConcurrentHashMap<>();
    /** The browsers' sessions: the user name logged in under each session cookie. */
    static final Map<String, String> sessions = new HashMap<>();

    private static final List<HttpServer> servers = new ArrayList<>();
    private static final Http.Router router = new Http.Router();

    static
    {
        Backdoor.register(router);
        Triggers.register(router);
        Issues.register(router);
        AdminPages.register(router);
        IssueNav.register(router);
        Indexing.register(router);
        ProjectsBackdoor.register(router);
        Blogs.register(router);
        Navigator.register(router);
        Autocomplete.register(router);
        Filters.register(router);
        ProjectPages.register(router);
    }

    public static void main(String[] args) throws IOException, InterruptedException
    {
        startFromProperties();
        System.out.println("Stand-in host serving http://localhost:" + Integer.getInteger("standin.port", 2990) + "/jira");
        Thread.currentThread().join();
    }

    /**
     * Starts the nodes named by the system properties standin.port and standin.nodes, once. Where
     * the first port is taken, a host started by hand serves it, and that one is used.
     */
    public static synchronized void startFromProperties() throws IOException
    {
        if (!servers.isEmpty())
        {
            return;
        }
        model = Model.blank();
        int port = Integer.getInteger("standin.port", 2990);
        nodes = Integer.getInteger("standin.nodes", 1);
        for (int node = 1; node <= nodes; node++)
        {
            int thisNode = node;
            HttpServer server;
            try
            {
                server = HttpServer.create(new InetSocketAddress("localhost", port + node - 1), 0);
            }
            catch (BindException e)
            {
                System.out.println("Port " + (port + node - 1) + " is taken: using the stand-in host that serves it.");
                return;
            }
            server.createContext("/jira", exchange -> router.serve(exchange, thisNode));
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable);
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            servers.add(server);
        }
    }

    private StandInHost()
    {
    }
}
