/*
 * Stand-in host: the in-memory model of the stand-in issue-tracker server. It is read from and
 * replaced by the restore format (one JSON document, see README.md); only what the suites use.
 */
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

public class Model
{
    public boolean setUp = true;
    public List<String> siteDarkFeatures = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Workflow> workflows = new ArrayList<>();
    public List<WorkflowScheme> workflowSchemes = new ArrayList<>();
    public List<String> issueTypes = new ArrayList<>();
    public List<Project> projects = new ArrayList<>();
    public List<CustomField> customFields = new ArrayList<>();
    public List<Issue> issues = new ArrayList<>();
    public List<TriggerFailure> triggerFailures = new ArrayList<>();
    public List<Filter> filters = new ArrayList<>();
    /** The navigator's columns, by field id, of users and filters that have none of their own. */
    public List<String> systemColumns = new ArrayList<>(List.of("issuetype", "issuekey", "summary", "status", "created", "updated"));
    /** The renamed terms of the terminology, by their original names. */
    public List<Term> terminology = new ArrayList<>();
    public List<String> enabledPlugins = new ArrayList<>();
    /** The groups whose members may share searches with other users. */
    public List<String> shareGroups = new ArrayList<>();
    /** The site dark features as the data was restored, to which a feature can be reset. */
    private List<String> restoredSiteDarkFeatures;
    public Map<String, String> applicationProperties = new LinkedHashMap<>();
    /** The func-test plug-in's blogs, stored as its tables would be. */
    public List<Map<String, Object>> blogs = new ArrayList<>();

    public static class Group
    {
        public String name;
        public boolean globalAdmin;
    }

    public static class User
    {
        public String name;
        public String displayName;
        public String email;
        public List<String> groups = new ArrayList<>();
        /** The user's switches that the pages honour (flags, help tips, dialogs seen). */
        public Map<String, String> preferences = new LinkedHashMap<>();
        public List<Long> favouriteFilters = new ArrayList<>();
        public List<String> columns;
    }

    public static class Workflow
    {
        public String name;
        public String description;
        public boolean system;
        public List<String> steps = new ArrayList<>();
        public List<Transition> transitions = new ArrayList<>();
        public Workflow draft;

        Transition transition(int actionId)
        {
            return transitions.stream().filter(t -> t.id == actionId).findFirst().orElse(null);
        }
    }

    public static class Transition
    {
        public int id;
        public String name;
        public String from;
        public String to;
        public List<Trigger> triggers = new ArrayList<>();
    }

    public static class Trigger
    {
        public long id;
        public String key;
        public Map<String, String> triggerConfiguration = new LinkedHashMap<>();
    }

    public static class WorkflowScheme
    {
        public long id;
        public String name;
        public String defaultWorkflow;
        public WorkflowScheme draftScheme;
    }

    public static class Project
    {
        public long id;
        public String key;
        /** Keys the project held before, or was given besides its key; they still find it. */
        public List<String> previousKeys = new ArrayList<>();
        public String name;
        public String description;
        public String url;
        public String lead;
        public boolean archived;
        public String workflowScheme;
        public List<String> administrators = new ArrayList<>();
        /** Who may browse the project: group names, or "anyone" for everybody, anonymous too. */
        public List<String> browse = new ArrayList<>();
        public List<String> versions = new ArrayList<>();
        public List<String> components = new ArrayList<>();
    }

    /**
     * A custom field: in context in every project (global) or in the projects listed, and hidden
     * by the field configuration of the projects in hiddenIn.
     */
    public static class CustomField
    {
        public String id;
        public String name;
        public boolean global;
        public String type;
        public List<String> projects = new ArrayList<>();
        public List<String> hiddenIn = new ArrayList<>();

        boolean isShownIn(Project project)
        {
            return (global || projects.contains(project.key)) && !hiddenIn.contains(project.key);
        }
    }

    public static class Issue
    {
        public long id;
        public String key;
        public String project;
        public String summary;
        public String type;
        /** The key of the issue this one is a sub-task of; sub-tasks are in the order of the issues. */
        public String parent;
        public String status;
        public String reporter;
        public String assignee;
        public String resolution;
        public String created;
        public String updated;
        public String due;
        public String lastViewed;
        public List<String> fixVersions = new ArrayList<>();
        public List<String> versions = new ArrayList<>();
        public List<String> components = new ArrayList<>();
        /** Change history, oldest first. */
        public List<Change> history = new ArrayList<>();
    }

    public static class Change
    {
        public String from;
        public String to;
        public Map<String, String> metadata = new LinkedHashMap<>();
    }

    /** A saved search: its owner sees it, and so do the groups it is shared with. */
    public static class Filter
    {
        public long id;
        public String name;
        public String owner;
        public String jql;
        public List<String> shares = new ArrayList<>();
        public List<String> columns;

        static Filter of(long id, String name, String jql)
        {
            Filter filter = new Filter();
            filter.id = id;
            filter.name = name;
            filter.jql = jql;
            return filter;
        }
    }

    public static class Term
    {
        public String originalName;
        public String newName;
        public String newNamePlural;
    }

    /** The record of one failed execution of a transition trigger. */
    public static class TriggerFailure
    {
        public String workflowName;
        public int actionId;
        public long triggerId;
        public String issueKey;
        public String time;
        public String reason;
    }

    static Model read(InputStream in) throws IOException
    {
        Model model = Http.JSON.readValue(in, Model.class);
        model.restoredSiteDarkFeatures = List.copyOf(model.siteDarkFeatures);
        return model;
    }

    boolean wasRestoredWith(String darkFeature)
    {
        return restoredSiteDarkFeatures.contains(darkFeature);
    }

    static Model blank() throws IOException
    {
        return read("/blank-instance.json");
    }

    /** The model in a resource of the host's. */
    static Model read(String resource) throws IOException
    {
        try (InputStream in = Model.class.getResourceAsStream(resource))
        {
            return read(in);
        }
    }

    /** The next free id: one above the largest the items hold. */
    static <T> long nextId(List<T> items, ToLongFunction<T> id)
    {
        return items.stream().mapToLong(id).max().orElse(9999) + 1;
    }

    User user(String name)
    {
        return users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
    }

    boolean isGlobalAdmin(User user)
    {
        return user != null && groups.stream().anyMatch(g -> g.globalAdmin && user.groups.contains(g.name));
    }

    /** The issue with the key, or with the key it had before its project's key changed. */
    Issue issue(String key)
    {
        Issue issue = issues.stream().filter(i -> i.key.equals(key)).findFirst().orElse(null);
        int dash = key.lastIndexOf('-');
        Project project = dash < 0 ? null : project(key.substring(0, dash));
        if (issue != null || project == null)
        {
            return issue;
        }
        return issues.stream().filter(i -> i.key.equals(project.key + key.substring(dash))).findFirst().orElse(null);
    }

    /** The project that holds the key, as its key or as one of its previous keys. */
    Project project(String key)
    {
        return projects.stream().filter(p -> p.key.equals(key) || p.previousKeys.contains(key)).findFirst().orElse(null);
    }

    Project project(long id)
    {
        return projects.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    Group group(String name)
    {
        return groups.stream().filter(g -> g.name.equals(name)).findFirst().orElse(null);
    }

    boolean canBrowse(User user, Project project)
    {
        return project.browse.contains("anyone") || user != null && project.browse.stream().anyMatch(user.groups::contains);
    }

    Workflow workflow(String name)
    {
        return workflows.stream().filter(w -> w.name.equals(name)).findFirst().orElse(null);
    }

    WorkflowScheme workflowScheme(String name)
    {
        return workflowSchemes.stream().filter(s -> s.name.equals(name)).findFirst().orElse(null);
    }

    WorkflowScheme workflowScheme(long id)
    {
        return workflowSchemes.stream().filter(s -> s.id == id).findFirst().orElse(null);
    }

    boolean isActive(WorkflowScheme scheme)
    {
        return projects.stream().anyMatch(p -> p.workflowScheme.equals(scheme.name));
    }

    Workflow workflowOf(Project project)
    {
        return workflow(workflowScheme(project.workflowScheme).defaultWorkflow);
    }

    /** A workflow is active while a project's workflow scheme uses it. */
    boolean isActive(Workflow workflow)
    {
        return projects.stream().anyMatch(p -> workflowOf(p) == workflow);
    }
}
