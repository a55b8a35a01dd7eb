/*
 * Stand-in host: the backdoor REST resources (/rest/backdoor/1.0/...) through which the test
 * libraries' backdoor classes restore data and read or change the model.
 */
package standin.host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

final class Backdoor
{
    static void register(Http.Router router)
    {
        String root = "/rest/backdoor/1\\.0/";
        router.add("GET", root + "dataImport/isSetUp", request -> Http.Reply.ok(StandInHost.model.setUp));
        router.add("POST", root + "dataImport", request -> {
            StandInHost.model = Model.read(new ByteArrayInputStream(request.body.getBytes(StandardCharsets.UTF_8)));
            return Http.Reply.empty(204);
        });
        router.add("POST", root + "dataImport/blank", request -> {
            StandInHost.model = Model.read("/blank-restore.json");
            return Http.Reply.empty(204);
        });
        router.add("GET", root + "plugins/(.+)", request -> Http.Reply.ok(StandInHost.model.enabledPlugins.contains(request.group(1)) ? "ENABLED" : "DISABLED"));
        // Enabling or disabling only records the plug-in key in the model; no plug-in code or
        // module is loaded or unloaded, as it would be on the real server.
        router.add("POST", root + "plugins/(.+)", request -> {
            StandInHost.model.enabledPlugins.remove(request.group(1));
            StandInHost.model.enabledPlugins.add(request.group(1));
            return Http.Reply.empty(204);
        });
        router.add("DELETE", root + "plugins/(.+)", request -> removed(StandInHost.model.enabledPlugins.remove(request.group(1))));
        router.add("POST", "/rest/slomo/1\\.0/pattern", request -> {
            JsonNode slowdown = Http.JSON.readTree(request.body);
            long id = StandInHost.slowdowns.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
            StandInHost.slowdowns.put(id, new StandInHost.Slowdown(id, slowdown.path("pattern").getTextValue(), slowdown.path("delay").getLongValue()));
            return Http.Reply.ok(Map.of("id", id, "pattern", slowdown.path("pattern").getTextValue(), "delay", slowdown.path("delay").getLongValue()));
        });
        router.add("DELETE", "/rest/slomo/1\\.0/pattern/(\\d+)", request -> removed(StandInHost.slowdowns.remove(Long.valueOf(request.group(1))) != null));
        router.add("POST", root + "customFields", request -> {
            Model.CustomField field = request.body(Model.CustomField.class);
            field.id = "customfield_" + (10000 + StandInHost.model.customFields.size());
            field.global = true;
            StandInHost.model.customFields.add(field);
            return Http.Reply.ok(field.id);
        });
        router.add("POST", root + "terminology", request -> {
            for (Model.Term term : request.body(Model.Term[].class))
            {
                StandInHost.model.terminology.removeIf(t -> t.originalName.equalsIgnoreCase(term.originalName));
                StandInHost.model.terminology.add(term);
            }
            return Http.Reply.empty(204);
        });
        router.add("POST", root + "darkFeatures/site/(.+)", request -> {
            if (!StandInHost.model.siteDarkFeatures.contains(request.group(1)))
            {
                StandInHost.model.siteDarkFeatures.add(request.group(1));
            }
            return Http.Reply.empty(204);
        });
        router.add("GET", root + "darkFeatures/site/(.+)", request -> Http.Reply.ok(StandInHost.model.siteDarkFeatures.contains(request.group(1))));
        router.add("PUT", root + "darkFeatures/site/(.+)/reset", request -> {
            StandInHost.model.siteDarkFeatures.remove(request.group(1));
            if (StandInHost.model.wasRestoredWith(request.group(1)))
            {
                StandInHost.model.siteDarkFeatures.add(request.group(1));
            }
            return Http.Reply.empty(204);
        });
        router.add("DELETE", root + "darkFeatures/site/(.+)", request -> {
            StandInHost.model.siteDarkFeatures.remove(request.group(1));
            return Http.Reply.empty(204);
        });
        router.add("GET", root + "cluster/state", request -> Http.Reply.ok(Http.JSON.writeValueAsString(StandInHost.model).hashCode()));
        router.add("GET", root + "applicationProperties/(.+)", request -> Http.Reply.ok(StandInHost.model.applicationProperties.get(request.group(1))));
        router.add("PUT", root + "applicationProperties/(.+)", request -> {
            StandInHost.model.applicationProperties.put(request.group(1), request.body);
            return Http.Reply.empty(204);
        });
        router.add("DELETE", root + "applicationProperties/(.+)", request -> {
            StandInHost.model.applicationProperties.remove(request.group(1));
            return Http.Reply.empty(204);
        });
        registerUsersAndGroups(router, root + "usersAndGroups/");
        router.add("GET", root + "issueNav/historyMetadata", request -> {
            List<Map<String, String>> metadata = new ArrayList<>();
            StandInHost.model.issue(request.query("issueKey")).history.forEach(change -> metadata.add(0, change.metadata));
            return Http.Reply.ok(metadata);
        });
    }

    private static void registerUsersAndGroups(Http.Router router, String root)
    {
        router.add("POST", root + "user/(.+)", request -> {
            Model model = StandInHost.model;
            if (model.user(request.group(1)) != null)
            {
                return Http.Reply.errors(400, "A user with that username already exists.");
            }
            Model.User user = new Model.User();
            user.name = request.group(1);
            user.displayName = user.name;
            user.email = user.name + "@example.com";
            user.groups.add("jira-users");
            model.users.add(user);
            return Http.Reply.empty(204);
        });
        router.add("GET", root + "user/(.+)", request -> {
            Model.User user = StandInHost.model.user(request.group(1));
            return user == null ? Http.Reply.errors(404, "No user named " + request.group(1)) : Http.Reply.ok(userBean(user));
        });
        router.add("PUT", root + "user/(.+)", request -> {
            Model.User user = StandInHost.model.user(request.group(1));
            if (user == null)
            {
                return Http.Reply.errors(404, "No user named " + request.group(1));
            }
            Model.User update = request.body(Model.User.class);
            user.displayName = update.displayName;
            user.email = update.email;
            return Http.Reply.ok(userBean(user));
        });
        router.add("DELETE", root + "user/(.+)", request -> removed(StandInHost.model.users.removeIf(u -> u.name.equals(request.group(1)))));
        router.add("POST", root + "group/([^/]+)", request -> {
            Model model = StandInHost.model;
            if (model.group(request.group(1)) != null)
            {
                return Http.Reply.errors(400, "A group with that name already exists.");
            }
            Model.Group group = new Model.Group();
            group.name = request.group(1);
            model.groups.add(group);
            return Http.Reply.empty(204);
        });
        router.add("DELETE", root + "group/([^/]+)", request -> {
            StandInHost.model.users.forEach(u -> u.groups.remove(request.group(1)));
            return removed(StandInHost.model.groups.removeIf(g -> g.name.equals(request.group(1))));
        });
        router.add("GET", root + "group/([^/]+)/user/(.+)", request -> {
            Model.User user = StandInHost.model.user(request.group(2));
            return Http.Reply.ok(user != null && user.groups.contains(request.group(1)));
        });
        router.add("POST", root + "group/([^/]+)/user/(.+)", request -> {
            Model.User user = StandInHost.model.user(request.group(2));
            if (user == null || StandInHost.model.group(request.group(1)) == null)
            {
                return Http.Reply.errors(404, "No such user or group.");
            }
            if (!user.groups.contains(request.group(1)))
            {
                user.groups.add(request.group(1));
            }
            return Http.Reply.empty(204);
        });
        router.add("DELETE", root + "group/([^/]+)/user/(.+)", request -> {
            Model.User user = StandInHost.model.user(request.group(2));
            return removed(user != null && user.groups.remove(request.group(1)));
        });
    }

    private static Map<String, Object> userBean(Model.User user)
    {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("name", user.name);
        bean.put("displayName", user.displayName);
        bean.put("email", user.email);
        return bean;
    }

    /** 204 when something was removed, else 404. */
    static Http.Reply removed(boolean removed) throws IOException
    {
        return removed ? Http.Reply.empty(204) : Http.Reply.errors(404, "Nothing to remove.");
    }

    private Backdoor()
    {
    }
}
