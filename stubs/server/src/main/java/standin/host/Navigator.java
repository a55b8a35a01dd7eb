/*
 * Stand-in host: the browser pages of the stand-in issue-tracker server: login with a session
 * cookie, the page frame with its header and quick search, and the issue navigator, rendered from
 * the model and the request; the one script file, standin.js, makes their in-page parts work.
 */
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Navigator
{
    private static final String STYLE = "<style>.hidden,[data-mode=basic] .advanced-search,[data-mode=advanced] .basic-search,"
            + "[data-layout=list-view] .in-split,[data-layout=split-view] .in-list,#issue-actions.menu input,.collapsed .new-lozenge,.expanded .new-dot{display:none}td.status{text-transform:uppercase}</style>";
    /** The basic criteria: id, name, JQL field, the name of "no value", and whether it is shown only once chosen. */
    private static final String[][] CRITERIA = { { "project", "Project", "project", null, null }, { "component", "Component", "component", "No Component", null },
            { "fixfor", "Fix Version", "fixVersion", "No Version", "extended" }, { "version", "Affects Version", "affectedVersion", "No Version", "extended" } };
    /** The system filters, there for every user. */
    private static final List<Model.Filter> SYSTEM_FILTERS = List.of(
            Model.Filter.of(-1, "My open issues", "assignee = currentUser() AND resolution = Unresolved ORDER BY updated DESC"),
            Model.Filter.of(-2, "Reported by me", "reporter = currentUser() ORDER BY created DESC"), Model.Filter.of(-4, "All issues", "ORDER BY created DESC"));

    static void register(Http.Router router)
    {
        router.add("GET", "/login\\.jsp", request -> loginPage(request, ""));
        router.add("POST", "/login\\.jsp", Navigator::login);
        router.add("GET", "/logout", request -> {
            StandInHost.sessions.values().removeIf(name -> request.user != null && name.equals(request.user.name));
            Http.Reply reply = Http.Reply.redirect("/login.jsp");
            reply.headers.put("Set-Cookie", "JSESSIONID=; Path=/jira; Max-Age=0");
            return reply;
        });
        router.add("GET", "/secure/Dashboard\\.jspa", request -> page(request, "System Dashboard", "<h1>System Dashboard</h1>"));
        router.add("GET", "/secure/QuickSearch\\.jspa", Navigator::quickSearch);
        router.add("GET", "/issues/", Navigator::issues);
        router.add("GET", "/static/standin\\.js", request -> {
            try (InputStream in = Navigator.class.getResourceAsStream("/standin.js"))
            {
                return new Http.Reply(200, "application/javascript", in.readAllBytes());
            }
        });
        router.add("POST", "/rest/issueNav/1/columns", Navigator::saveColumns);
        router.add("PUT", "/rest/backdoor/1\\.0/columns/system", request -> {
            StandInHost.model.systemColumns = List.of(request.body(String[].class));
            return Http.Reply.empty(204);
        });
        router.add("PUT", "/rest/backdoor/1\\.0/userPreferences/(.+)", request -> {
            Model.User user = request.query("username") == null ? request.user : StandInHost.model.user(request.query("username"));
            user.preferences.put(request.group(1), request.body);
            return Http.Reply.empty(204);
        });
        router.add("POST", "/rest/backdoor/1\\.0/searchRequests", request -> {
            Model.Filter filter = request.body(Model.Filter.class);
            filter.id = Model.nextId(StandInHost.model.filters, f -> f.id);
            StandInHost.model.filters.add(filter);
            return Http.Reply.ok(Long.toString(filter.id));
        });
    }

    /** A page in the frame: the header with the quick search and the user, then the content. */
    static Http.Reply page(Http.Request request, String title, String content)
    {
        Model.User user = request.user;
        String header = "<header id=\"header\"><form id=\"quicksearch\" action=\"/jira/secure/QuickSearch.jspa\"><input id=\"quickSearchInput\" name=\"searchString\"></form>"
                + (user == null ? "<a class=\"login-link\" href=\"/jira/login.jsp\">Log In</a>"
                        : "<a id=\"header-details-user-fullname\" data-username=\"" + Http.escape(user.name) + "\">" + Http.escape(user.displayName) + "</a>"
                        + (user.preferences.containsKey("quicksearch.onboarding.seen") ? "" : "<div id=\"quicksearch-onboarding\">Search for issues here.</div>"))
                + "</header>";
        String page = "<!DOCTYPE html><html><head><title>" + Http.escape(title) + "</title><script src=\"/jira/static/standin.js\"></script>" + STYLE
                + "</head><body" + (user != null && "true".equals(user.preferences.get("flags.disabled")) ? " data-flags-off=\"true\"" : "")
                + ("true".equals(StandInHost.model.applicationProperties.get("standin.noalert")) ? " data-noalert=\"true\"" : "") + ">"
                + header + "<div id=\"aui-flag-container\"></div><div id=\"content\">" + content + "</div></body></html>";
        return new Http.Reply(200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Http.Reply loginPage(Http.Request request, String error)
    {
        String destination = request.query("os_destination") == null ? "" : request.query("os_destination");
        return page(request, "Log in", error + "<form id=\"login-form\" method=\"post\" action=\"/jira/login.jsp\">"
                + "<input id=\"login-form-username\" name=\"os_username\"><input id=\"login-form-password\" name=\"os_password\" type=\"password\">"
                + "<input type=\"hidden\" name=\"os_destination\" value=\"" + Http.escape(destination) + "\">"
                + "<input id=\"login-form-submit\" type=\"submit\" value=\"Log In\"></form>");
    }

    /** Logs the user in with a new session cookie, or shows the form again with an error. */
    private static Http.Reply login(Http.Request request)
    {
        Model.User user = StandInHost.model.user(String.valueOf(request.form("os_username")));
        // A known user logs in when the password equals the user name; the real server checks the
        // password stored for that user.
        if (user == null || !user.name.equals(request.form("os_password")))
        {
            return loginPage(request, "<div class=\"aui-message-error\">Sorry, your username and password are incorrect - please try again.</div>");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        StandInHost.sessions.put(session, user.name);
        String destination = request.form("os_destination");
        Http.Reply reply = Http.Reply.redirect(destination == null || destination.isEmpty() ? "/secure/Dashboard.jspa" : destination);
        reply.headers.put("Set-Cookie", "JSESSIONID=" + session + "; Path=/jira");
        return reply;
    }

    /**
     * The quick search as JQL: a project (key or name) then an issue type is a search of that
     * project and type; any other words are a text search.
     */
    private static Http.Reply quickSearch(Http.Request request)
    {
        Model model = StandInHost.model;
        String text = request.query("searchString") == null ? "" : request.query("searchString").trim();
        String[] words = text.split("\\s+");
        // Only two words that name a project and then an issue type become a field search; an
        // issue key typed alone is not opened directly, as the real quick search does, but becomes
        // a text search.
        Model.Project project = words.length != 2 ? null
                : model.projects.stream().filter(p -> p.key.equalsIgnoreCase(words[0]) || p.name.equalsIgnoreCase(words[0])).findFirst().orElse(null);
        String type = words.length != 2 ? null : model.issueTypes.stream().filter(t -> t.equalsIgnoreCase(words[1])).findFirst().orElse(null);
        String jql = "";
        if (project != null && type != null)
        {
            jql = "project = " + project.key + " AND issuetype = " + type;
        }
        else if (!text.isEmpty())
        {
            jql = "text ~ \"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return Http.Reply.redirect("/issues/?jql=" + URLEncoder.encode(jql, StandardCharsets.UTF_8));
    }

    /** The issues the user may see that the JQL finds, in its order, then newest first. */
    static List<Model.Issue> search(Model model, Model.User user, Jql.Query query) throws Jql.Invalid
    {
        Predicate<Model.Issue> matches = Jql.matcher(query.where(), model, user);
        return model.issues.stream().filter(i -> !model.project(i.project).archived && model.canBrowse(user, model.project(i.project)))
                .filter(matches).sorted(Fields.order(model, query.orderBy()).thenComparing((a, b) -> Long.compare(b.id, a.id))).collect(Collectors.toList());
    }

    /**
     * The navigator at the query or the filter asked for: the filter panel, the search's title and
     * filter actions, the search boxes (basic, with its criteria, and advanced), and the results in
     * both layouts, of which the script shows the one chosen.
     */
    private static Http.Reply issues(Http.Request request)
    {
        Model model = StandInHost.model;
        Model.User user = request.user;
        String jql = request.query("jql");
        StringBuilder results = new StringBuilder();
        String filterId = request.query("filter");
        Model.Filter filter = filters(model, user).stream().filter(f -> Long.toString(f.id).equals(filterId)).findFirst().orElse(null);
        StringBuilder header = new StringBuilder("<h1 id=\"search-title\"" + (filter == null ? ">Search" : " data-filter-id=\"" + filter.id + "\">"
                + Http.escape(filter.name)) + "</h1>");
        if (filterId != null)
        {
            header.append(filter != null && jql != null && !jql.equals(filter.jql) ? "<div id=\"filter-updated-dropdown\"><a id=\"discard-filter-changes\" href=\"/jira/issues/?filter="
                    + filter.id + "\">Discard changes</a></div>" : "");
            jql = filter == null ? "" : jql == null ? filter.jql : jql;
            results.append(filter == null ? "<div class=\"aui-message-error\">The selected filter is not available to you, perhaps it has been deleted or had its permissions changed.</div>" : "");
        }
        if (filter != null && user != null && user.name.equals(filter.owner))
        {
            header.append("<button id=\"filter-details-trigger\">Details</button><div id=\"filter-details\" class=\"hidden\"><span class=\"filter-permissions\">")
                    .append(filter.shares.isEmpty() ? "Private filter" : filter.shares.size() + (filter.shares.size() == 1 ? " group" : " groups"))
                    .append("</span><a id=\"edit-filter-permissions\" href=\"/jira/secure/EditFilter.jspa?filterId=").append(filter.id).append("\">Edit permissions</a></div>");
        }
        if (user != null && model.shareGroups.stream().anyMatch(user.groups::contains))
        {
            header.append("<button id=\"share-trigger\">Share</button><div id=\"share-dialog\" class=\"jira-dialog hidden\"><ul class=\"recipients\"></ul>"
                    + "<input id=\"share-recipient\"><textarea id=\"share-note\"></textarea><button class=\"share-submit\">Share</button><a class=\"share-cancel\" href=\"#\">Cancel</a></div>");
        }
        boolean valid = true;
        Map<String, List<String>> basic = null;
        try
        {
            Jql.Query query = Jql.read(jql);
            basic = basicCriteria(query.where());
            List<Model.Issue> found = search(model, user, query);
            String config = columnConfig(model, user, filter);
            List<String> columns = columns(model, user, filter, config);
            List<Fields.Field> shown = columns.stream().map(id -> Fields.field(model, id)).collect(Collectors.toList());
            header.append(columnPicker(model, user, filter, config, columns));
            StringBuilder table = new StringBuilder("<table id=\"issuetable\" class=\"in-list\"><tr class=\"headers\">");
            shown.forEach(field -> table.append("<th data-id=\"").append(field.id()).append("\">").append(Http.escape(field.header())).append("</th>"));
            table.append("<th class=\"actions\"></th></tr>");
            String selected = request.query("issueKey") != null ? request.query("issueKey") : found.isEmpty() ? null : found.get(0).key;
            Model.Issue selectedIssue = selected == null ? null : model.issue(selected);
            header.append("<div id=\"selected-issue\" data-key=\"").append(selected == null ? "" : Http.escape(selected)).append("\" data-id=\"")
                    .append(selectedIssue == null ? "" : selectedIssue.id).append("\" data-accessible=\"")
                    .append(selectedIssue != null && model.canBrowse(user, model.project(selectedIssue.project))).append("\"></div>");
            StringBuilder list = new StringBuilder("<div class=\"split-view in-split\">" + orderByPanel(model, jql == null ? "" : jql, query) + "<ol class=\"issue-list\">");
            // Every found issue gets a row at once; the real navigator shows the results a page at
            // a time.
            for (Model.Issue issue : found)
            {
                table.append("<tr class=\"issuerow").append(issue.key.equals(selected) ? " focused" : "").append("\" id=\"issuerow").append(issue.id)
                        .append("\" data-issuekey=\"").append(issue.key).append("\">");
                shown.forEach(field -> table.append("<td class=\"").append(field.id()).append("\">").append(field.id().equals("issuekey")
                        ? "<a href=\"/jira/browse/" + issue.key + "\">" + issue.key + "</a>" : Http.escape(Fields.text(field.value().apply(issue), false))).append("</td>"));
                table.append("<td class=\"actions\"><button class=\"issue-actions-trigger\">Actions</button></td></tr>");
                list.append("<li data-key=\"").append(issue.key).append("\" data-id=\"").append(issue.id).append(issue.key.equals(selected) ? "\" class=\"focused\">" : "\">").append(issue.key).append(" ")
                        .append(Http.escape(issue.summary)).append("</li>");
            }
            results.append(found.isEmpty() ? "<div class=\"no-results-message\">No issues were found to match your search</div>"
                    : "<span class=\"results-count-total\">" + found.size() + "</span>" + table + "</table>").append(list).append("</ol><div class=\"issue-container\"></div></div>");
        }
        catch (Jql.Invalid e)
        {
            valid = Jql.wellFormed(jql);
            header.append("<div id=\"selected-issue\" data-key=\"\" data-id=\"\" data-accessible=\"false\"></div>");
            results.append("<div class=\"aui-message-error search-error\">").append(Http.escape(e.getMessage())).append("</div>");
        }
        String current = jql == null ? "" : jql;
        boolean warnEmpty = model.siteDarkFeatures.contains("com.atlassian.jira.issuenav.filters.ux.improvement.enabled") && current.isBlank();
        String helpTip = user != null && !"true".equals(user.preferences.get("helptips.disabled"))
                ? "<div class=\"jira-help-tip\">Switch between basic and advanced search here.<a class=\"helptip-close\" href=\"#\">Close</a></div>" : "";
        String text = basic == null || !basic.containsKey("text") ? "" : basic.get("text").get(0);
        return page(request, filter == null ? "Issue Navigator" : filter.name, filterPanel(model, user) + header
                + "<div id=\"issue-navigator\" data-mode=\"basic\"" + (jql == null ? "" : " data-jql=\"" + Http.escape(jql) + "\"")
                + (basic == null ? " data-forced-mode=\"advanced\"" : "") + ">"
                + "<form id=\"basic-search-form\" class=\"basic-search\"><input id=\"searcher-query\" value=\"" + Http.escape(text) + "\"></form>"
                + "<div class=\"basic-search\">" + lozenges(model, user, basic == null ? Map.of() : basic) + criteria(model) + "</div>"
                + "<form id=\"advanced-search-form\" class=\"advanced-search\" action=\"/jira/issues/\"><input id=\"advanced-search\" name=\"jql\" value=\""
                + Http.escape(current) + "\" autocomplete=\"off\">" + (filterId == null ? "" : "<input type=\"hidden\" name=\"filter\" value=\"" + Http.escape(filterId) + "\">")
                + "<span id=\"jql-validity\" class=\"" + (valid ? "jql-valid" : "jql-invalid") + "\" data-for=\"" + Http.escape(current)
                + "\"></span><ul id=\"jql-autocomplete\" class=\"hidden\"></ul></form>"
                + "<a id=\"switcher-basic\" class=\"advanced-search\" href=\"#\">Basic</a><a id=\"switcher-advanced\" class=\"basic-search\" href=\"#\">Advanced</a>"
                + "<a id=\"layout-switcher-split-view\" class=\"in-list\" href=\"#\">Detail View</a><a id=\"layout-switcher-list-view\" class=\"in-split\" href=\"#\">List View</a>"
                + helpTip + "<button id=\"save-filter-button\">Save as</button><form id=\"save-filter-dialog\" class=\"jira-dialog hidden\" method=\"post\" action=\"/jira/secure/SaveFilter.jspa\">"
                + (warnEmpty ? "<div class=\"aui-message-warning\">This filter has no query and will find every issue you can see.</div>" : "")
                + "<input name=\"filterName\"><input type=\"hidden\" name=\"jql\" value=\"" + Http.escape(current) + "\"><input class=\"submit\" type=\"submit\" value=\"Save\">"
                + "<a class=\"cancel\" href=\"#\">Cancel</a></form>"
                + "<div id=\"shifter-dialog\" class=\"jira-dialog hidden\"><input id=\"shifter-input\"></div><div id=\"issue-actions\" class=\"hidden\"><input><ul></ul></div>"
                + "<div class=\"navigator-content\">" + results + "</div></div>");
    }

    /**
     * Chooses the configuration the user sees (config) or sets its columns (columns, ids joined by
     * commas): the system's by administrators only, the filter's by its owner only.
     */
    private static Http.Reply saveColumns(Http.Request request) throws IOException
    {
        Model model = StandInHost.model;
        Model.User user = request.user;
        Model.Filter filter = model.filters.stream().filter(f -> Long.toString(f.id).equals(request.form("filter"))).findFirst().orElse(null);
        String config = request.form("config");
        if (user == null || config.equals("system") && !model.isGlobalAdmin(user) || config.equals("filter") && (filter == null || !user.name.equals(filter.owner)))
        {
            return Http.Reply.errors(403, "You may not change these columns.");
        }
        user.preferences.put("columns.config", config);
        List<String> columns = request.form("columns") == null ? null : List.of(request.form("columns").split(","));
        if (columns != null && config.equals("system"))
        {
            model.systemColumns = columns;
        }
        else if (columns != null)
        {
            if (config.equals("filter"))
            {
                filter.columns = columns;
            }
            else
            {
                user.columns = columns;
            }
        }
        return Http.Reply.empty(204);
    }

    /** The column configuration shown: the one chosen where the user may edit it, else their own. */
    private static String columnConfig(Model model, Model.User user, Model.Filter filter)
    {
        String chosen = user == null ? "user" : user.preferences.getOrDefault("columns.config", "user");
        return chosen.equals("system") && model.isGlobalAdmin(user) || chosen.equals("filter") && filter != null && filter.id > 0 && user.name.equals(filter.owner)
                ? chosen : "user";
    }

    /** The configuration's columns; a user or filter without any has the system's, or the user's. */
    static List<String> columns(Model model, Model.User user, Model.Filter filter, String config)
    {
        List<String> own = user == null || user.columns == null ? model.systemColumns : user.columns;
        return config.equals("system") ? model.systemColumns : config.equals("filter") && filter.columns != null ? filter.columns : own;
    }

    /**
     * The column picker: the configurations the user may choose (the system's for administrators,
     * the filter's for its owner), the chooser of the shown configuration's columns, and the
     * warning shown while the system's columns are edited.
     */
    private static String columnPicker(Model model, Model.User user, Model.Filter filter, String config, List<String> columns)
    {
        if (user == null)
        {
            return "";
        }
        StringBuilder picker = new StringBuilder("<div id=\"column-picker\"><ul class=\"column-configs\">");
        for (String option : List.of("user", "filter", "system"))
        {
            if (option.equals("user") || option.equals("filter") && filter != null && filter.id > 0 && user.name.equals(filter.owner)
                    || option.equals("system") && model.isGlobalAdmin(user))
            {
                picker.append("<li><a href=\"#\" data-config=\"").append(option).append(option.equals(config) ? "\" class=\"selected\">" : "\">").append(option).append("</a></li>");
            }
        }
        picker.append("</ul><button id=\"column-chooser-trigger\">Columns</button><div id=\"column-chooser\" class=\"jira-dialog hidden\" data-config=\"").append(config)
                .append("\" data-columns=\"").append(String.join(",", columns)).append("\"><input class=\"chooser-search\"><ul>");
        Fields.all(model).stream().sorted(Comparator.comparing(Fields.Field::name)).forEach(field -> picker.append("<li><label><input type=\"checkbox\" value=\"")
                .append(field.id()).append(columns.contains(field.id()) ? "\" checked>" : "\">").append(Http.escape(field.name())).append("</label></li>"));
        picker.append("</ul><button class=\"update-columns\">Done</button></div>");
        return picker.append(config.equals("system") ? "<div id=\"system-columns-message\" class=\"aui-message-warning\">You are editing the default columns for all users."
                + "<button class=\"exit-system-mode\">Exit</button></div>" : "").append("</div>").toString();
    }

    /**
     * The split view's order-by panel: the sort field and direction, a button that inverts them,
     * and a drop-down of the other orderable fields, whose script shows ten and counts the rest.
     */
    private static String orderByPanel(Model model, String jql, Jql.Query query)
    {
        String[] sort = query.orderBy().isEmpty() ? null : query.orderBy().get(0);
        Fields.Field field = sort == null ? null : Fields.field(model, sort[0]);
        StringBuilder panel = new StringBuilder("<div class=\"order-by-panel\" data-jql-where=\"" + Http.escape(jql.replaceAll("(?is)\\s*\\border\\s+by\\b.*$", ""))
                + "\"><button class=\"order-by-button\"" + (field == null ? ">Order by" : " data-field-id=\"" + field.id() + "\" data-jql=\"" + Http.escape(field.jql())
                + "\" data-direction=\"" + (sort[1] == null ? "ASC" : sort[1]) + "\">Order by " + Http.escape(field.name()))
                + "</button><button class=\"order-by-options\">Sort options</button><div class=\"order-by-dropdown hidden\"><input class=\"order-by-search\"><ul>");
        Fields.all(model).stream().filter(f -> f.orderable() && (field == null || !f.id().equals(field.id()))).forEach(f -> panel.append("<li data-value=\"").append(f.id()).append("\" data-jql=\"")
                .append(Http.escape(f.jql())).append("\">").append(Http.escape(f.name())).append("</li>"));
        return panel.append("</ul><div class=\"order-by-footer\"></div></div></div>").toString();
    }

    /** The filter panel: the user's favourite filters that they may still see, the system filters, and a way to find more. */
    private static String filterPanel(Model model, Model.User user)
    {
        StringBuilder panel = new StringBuilder("<div id=\"filter-panel\"><ul class=\"favourite-filters\">");
        List<Model.Filter> visible = filters(model, user);
        visible.stream().filter(f -> user != null && user.favouriteFilters.contains(f.id)).forEach(f -> panel.append(filterLink(f)));
        panel.append("</ul><ul class=\"system-filters\">");
        SYSTEM_FILTERS.forEach(f -> panel.append(filterLink(f)));
        return panel.append("</ul><a id=\"find-filters\" href=\"/jira/secure/ManageFilters.jspa\">Find filters</a><button id=\"filter-panel-dock\">Dock</button></div>").toString();
    }

    private static String filterLink(Model.Filter filter)
    {
        return "<li><a class=\"filter-link\" data-id=\"" + filter.id + "\" href=\"/jira/issues/?filter=" + filter.id + "\">" + Http.escape(filter.name) + "</a></li>";
    }

    /**
     * The basic mode's choices where the query has that form (each part a text search or a
     * field's values), else null: by field, the values chosen, null for EMPTY.
     */
    private static Map<String, List<String>> basicCriteria(Object where)
    {
        Map<String, List<String>> chosen = new LinkedHashMap<>();
        List<?> parts = where == null ? List.of() : where instanceof List<?> and && and.get(0).equals("AND") ? and.subList(1, and.size()) : List.of(where);
        for (Object part : parts)
        {
            for (Object clause : part instanceof List<?> or && or.get(0).equals("OR") ? or.subList(1, or.size()) : List.of(part))
            {
                String field = clause instanceof Jql.Clause c ? c.field().toLowerCase(Locale.ROOT) : "";
                String operator = clause instanceof Jql.Clause c ? c.operator() : "";
                if (!(field.equals("text") && operator.equals("~") || List.of("project", "component", "fixversion", "affectedversion").contains(field)
                        && List.of("=", "in", "is").contains(operator)))
                {
                    return null;
                }
                chosen.computeIfAbsent(field, f -> new ArrayList<>()).addAll(((Jql.Clause) clause).operand());
            }
        }
        return chosen;
    }

    /** The basic criteria: project and component always, the versions once chosen; each opens a dialog of its values. */
    private static String lozenges(Model model, Model.User user, Map<String, List<String>> chosen)
    {
        StringBuilder html = new StringBuilder();
        List<Model.Project> projects = model.projects.stream().filter(p -> model.canBrowse(user, p)).collect(Collectors.toList());
        for (String[] criterion : CRITERIA)
        {
            List<String[]> options = new ArrayList<>();
            if (criterion[2].equals("project"))
            {
                projects.forEach(p -> options.add(new String[] { p.name, p.key }));
            }
            else
            {
                options.add(new String[] { criterion[3], null });
                projects.stream().flatMap(p -> (criterion[2].equals("component") ? p.components : p.versions).stream()).distinct()
                        .forEach(name -> options.add(new String[] { name, name }));
            }
            List<String> values = chosen.getOrDefault(criterion[2].toLowerCase(Locale.ROOT), List.of());
            List<String> labels = new ArrayList<>();
            StringBuilder items = new StringBuilder();
            for (String[] option : options)
            {
                boolean checked = values.stream().anyMatch(v -> v == null ? option[1] == null : v.equalsIgnoreCase(option[1]) || v.equalsIgnoreCase(option[0]));
                labels.addAll(checked ? List.of(option[0]) : List.of());
                items.append("<li><label><input type=\"checkbox\" value=\"").append(option[1] == null ? "" : Http.escape("\"" + option[1] + "\""))
                        .append(checked ? "\" checked>" : "\">").append(Http.escape(option[0])).append("</label></li>");
            }
            boolean hidden = criterion[4] != null && values.isEmpty();
            html.append("<div class=\"criteria-lozenge").append(hidden ? " hidden" : "").append("\" data-id=\"").append(criterion[0]).append("\" data-field=\"")
                    .append(criterion[2]).append("\"><button class=\"criteria-trigger\"><span class=\"view-html\">").append(criterion[1]).append(": ")
                    .append(Http.escape(labels.isEmpty() ? "All" : String.join(", ", labels))).append("</span></button><div class=\"clause-dialog jira-dialog hidden\"><ul>")
                    .append(items).append("</ul><button class=\"update-criteria\">Update</button></div></div>");
        }
        return html.toString();
    }

    /**
     * The basic mode's "More" criteria: the searchers, a field of a renamed term marked; the
     * terminology hint is there while the terminology feature is on and a term is renamed.
     */
    private static String criteria(Model model)
    {
        List<String> renamed = model.terminology.stream().filter(t -> !t.newName.equals(t.originalName)).map(t -> t.originalName.toLowerCase(Locale.ROOT))
                .collect(Collectors.toList());
        StringBuilder items = new StringBuilder("<button id=\"add-criteria\" class=\"add-criteria\">More</button><div id=\"criteria-list\" class=\"hidden\"><input id=\"criteria-input\"><ul>");
        List<String> names = new ArrayList<>(List.of(IssueNav.DETAILS));
        names.addAll(List.of(IssueNav.DATES));
        names.addAll(List.of(IssueNav.PEOPLE));
        model.customFields.forEach(field -> names.add(field.name));
        for (String name : names)
        {
            boolean ofRenamed = renamed.stream().anyMatch(term -> Jql.words(name).contains(term));
            String criterion = Arrays.stream(CRITERIA).filter(c -> c[1].equals(name)).map(c -> c[0]).findFirst().orElse(null);
            items.append("<li").append(ofRenamed ? " data-renamed=\"true\"" : "").append(criterion == null ? "" : " data-criterion=\"" + criterion + "\"").append(">")
                    .append(Http.escape(name)).append("</li>");
        }
        items.append("</ul>");
        if (model.siteDarkFeatures.contains("com.atlassian.jiranomenclature.enabled") && !renamed.isEmpty())
        {
            items.append("<div class=\"terminology-basic-search-hint hidden\">Some names have changed: look for the new names of renamed terms.</div>");
        }
        return items.append("</div>").toString();
    }

    /** The filters the user sees: the system's, their own and those shared with a group of theirs. */
    static List<Model.Filter> filters(Model model, Model.User user)
    {
        List<Model.Filter> filters = new ArrayList<>(SYSTEM_FILTERS);
        model.filters.stream().filter(f -> user != null && (f.owner.equals(user.name) || f.shares.stream().anyMatch(user.groups::contains))).forEach(filters::add);
        return filters;
    }

    private Navigator()
    {
    }
}
