/*
 * Stand-in host: the workflow-trigger plug-in's REST resources (/rest/triggers/1.0/workflow/...)
 * and its installed trigger types (the sample plug-in's), computed from the model.
 */
package standin.host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Triggers
{
    static final int TRIGGER_LIMIT_PER_TRANSITION = 50;
    /** The most transitions that triggers perform on one issue; raises past it change nothing. */
    static final int AUTOMATIC_TRANSITION_LIMIT = 50;

    private static final String SAMPLE_PLUGIN = "com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:";
    private static final String SAMPLE_DESCRIPTION = "Sample Trigger Type Sample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger Type";

    /** The trigger types that the host has installed. */
    static final List<TriggerType> TYPES = List.of(
            new TriggerType(SAMPLE_PLUGIN + "sample-trigger", "Sample Trigger Type", SAMPLE_DESCRIPTION, "Sample description coming from plugin.", "devtools-folder-open", false, true),
            new TriggerType(SAMPLE_PLUGIN + "unique-sample-trigger", "Unique Sample Trigger Type", SAMPLE_DESCRIPTION, "Sample description coming from plugin.", "devtools-folder-open", true, true),
            new TriggerType(SAMPLE_PLUGIN + "non-addable-trigger", "You should not see me!", "", "", "devtools-folder-open", false, false));

    public static final class TriggerType
    {
        public final String key;
        public final String name;
        public final String description;
        public final String icon;
        public final boolean unique;
        final String details;
        final boolean addable;

        TriggerType(String key, String name, String description, String details, String iconName, boolean unique, boolean addable)
        {
            this.key = key;
            this.name = name;
            this.description = description;
            this.details = details;
            this.icon = "aui-icon aui-icon-small aui-iconfont-" + iconName;
            this.unique = unique;
            this.addable = addable;
        }
    }

    public static final class TriggerConfigurationBean
    {
        public String triggerDefinitionKey;
    }

    /** A failed rule: its status and message. */
    private static final class Refusal extends Exception
    {
        final int status;

        Refusal(int status, String message)
        {
            super(message);
            this.status = status;
        }
    }

    static void register(Http.Router router)
    {
        String root = "/rest/triggers/1\\.0/workflow/";
        router.add("GET", root + "config", request -> answer(() -> transition(request, false).triggers));
        router.add("PUT", root + "config", request -> answer(() -> add(request)));
        router.add("DELETE", root + "config", request -> answer(() -> remove(request)));
        router.add("GET", root + "info", request -> answer(() -> info(transition(request, false))));
        router.add("GET", root + "types", request -> answer(() -> types(request)));
        router.add("GET", "/rest/triggers/1\\.0/diagnostics/transitions/failed", Triggers::failures);
        router.add("POST", "/rest/trigger-sample/1/trigger", Triggers::raiseSample);
    }

    private interface Action
    {
        Object run() throws Refusal, IOException;
    }

    private static Http.Reply answer(Action action) throws IOException
    {
        try
        {
            return Http.Reply.ok(action.run());
        }
        catch (Refusal refusal)
        {
            return Http.Reply.errors(refusal.status, refusal.getMessage());
        }
    }

    /**
     * The transition that a request reads or changes, after the rules in their order: global
     * administrators only, a known workflow, and for a change or a DRAFT read an editable copy
     * (the draft of an active workflow, the live copy of an inactive one).
     */
    private static Model.Transition transition(Http.Request request, boolean change) throws Refusal
    {
        Model.Workflow workflow = workflow(request, change);
        Model.Transition transition = workflow.transition(Integer.parseInt(request.query("actionId")));
        if (transition == null)
        {
            throw new Refusal(400, String.format("Workflow '%s' has no transition with the id '%s'.", workflow.name, request.query("actionId")));
        }
        return transition;
    }

    private static Model.Workflow workflow(Http.Request request, boolean change) throws Refusal
    {
        Model model = StandInHost.model;
        if (!model.isGlobalAdmin(request.user))
        {
            throw new Refusal(400, "You must have global administrator rights in order to view/modify workflow triggers.");
        }
        String name = request.query("workflowName");
        Model.Workflow workflow = model.workflow(name);
        if (workflow == null)
        {
            throw new Refusal(400, String.format("No workflow named '%s' exists", name));
        }
        if (!change && !"draft".equalsIgnoreCase(request.query("workflowMode")))
        {
            return workflow;
        }
        if (workflow.system)
        {
            throw new Refusal(400, String.format("Workflow '%s' is a system worflow and cannot be modified.", name));
        }
        if (!model.isActive(workflow))
        {
            return workflow;
        }
        if (workflow.draft == null)
        {
            throw new Refusal(400, String.format("Workflow '%s' does not have a draft workflow and cannot be modified.", name));
        }
        return workflow.draft;
    }

    private static Model.Trigger add(Http.Request request) throws Refusal, IOException
    {
        Model.Transition transition = transition(request, true);
        if (transition.triggers.size() >= TRIGGER_LIMIT_PER_TRANSITION)
        {
            throw new Refusal(400, String.format("The maximum allowed number of triggers (%d) for a transition of workflow '%s' has been reached.",
                    TRIGGER_LIMIT_PER_TRANSITION, request.query("workflowName")));
        }
        TriggerConfigurationBean bean = request.body(TriggerConfigurationBean.class);
        Model.Trigger trigger = new Model.Trigger();
        trigger.id = allTriggers().mapToLong(t -> t.id + 1).max().orElse(0);
        trigger.key = bean.triggerDefinitionKey;
        transition.triggers.add(trigger);
        return trigger;
    }

    private static Model.Trigger remove(Http.Request request) throws Refusal
    {
        Model.Transition transition = transition(request, true);
        String triggerId = request.query("triggerId");
        Model.Trigger trigger = transition.triggers.stream().filter(t -> Long.toString(t.id).equals(triggerId)).findFirst()
                .orElseThrow(() -> new Refusal(404, String.format("No trigger with the id '%s' exists for the transition", triggerId)));
        transition.triggers.remove(trigger);
        return trigger;
    }

    private static List<Map<String, String>> info(Model.Transition transition)
    {
        List<Map<String, String>> info = new ArrayList<>();
        for (Model.Trigger trigger : transition.triggers)
        {
            TriggerType type = type(trigger.key);
            Map<String, String> bean = new LinkedHashMap<>();
            bean.put("name", type == null ? trigger.key : type.name);
            bean.put("details", type == null ? "" : type.details);
            bean.put("description", type == null ? "" : type.description);
            info.add(bean);
        }
        return info;
    }

    private static List<TriggerType> types(Http.Request request) throws Refusal
    {
        if (request.query("workflowName") == null)
        {
            return TYPES;
        }
        transition(request, false);
        return TYPES.stream().filter(t -> t.addable).collect(Collectors.toList());
    }

    /** The stored failed executions of a trigger, for any logged-in user. */
    private static Http.Reply failures(Http.Request request) throws IOException
    {
        if (request.user == null)
        {
            return Http.Reply.empty(401);
        }
        return Http.Reply.ok(StandInHost.model.triggerFailures.stream()
                .filter(f -> f.workflowName.equals(request.query("workflowName"))
                        && Integer.toString(f.actionId).equals(request.query("actionId"))
                        && Long.toString(f.triggerId).equals(request.query("triggerId")))
                .collect(Collectors.toList()));
    }

    /**
     * The sample plug-in's trigger: performs the first transition out of the issue's status, on
     * its live workflow, that carries a sample trigger, and records it in the issue's history,
     * until triggers have transitioned the issue AUTOMATIC_TRANSITION_LIMIT times.
     */
    private static Http.Reply raiseSample(Http.Request request) throws IOException
    {
        Model model = StandInHost.model;
        Model.Issue issue = model.issue(request.query("issueKey"));
        if (issue == null)
        {
            return Http.Reply.errors(404, String.format("Issue '%s' does not exist.", request.query("issueKey")));
        }
        if (issue.history.stream().filter(c -> c.metadata.containsKey("type")).count() >= AUTOMATIC_TRANSITION_LIMIT)
        {
            return Http.Reply.empty(200);
        }
        model.workflowOf(model.project(issue.project)).transitions.stream()
                .filter(t -> t.from.equals(issue.status) && t.triggers.stream().anyMatch(trigger -> trigger.key.equals(SAMPLE_PLUGIN + "sample-trigger")))
                .findFirst()
                .ifPresent(transition -> {
                    Model.Change change = new Model.Change();
                    change.from = issue.status;
                    change.to = transition.to;
                    change.metadata.put("type", "com.atlassian.jira.plugin.triggers.samples.SampleWorkflowTrigger");
                    issue.history.add(change);
                    issue.status = transition.to;
                });
        return Http.Reply.empty(200);
    }

    static TriggerType type(String key)
    {
        return TYPES.stream().filter(t -> t.key.equals(key)).findFirst().orElse(null);
    }

    private static Stream<Model.Trigger> allTriggers()
    {
        return StandInHost.model.workflows.stream()
                .flatMap(w -> w.draft == null ? Stream.of(w) : Stream.of(w, w.draft))
                .flatMap(w -> w.transitions.stream())
                .flatMap(t -> t.triggers.stream());
    }

    private Triggers()
    {
    }
}
