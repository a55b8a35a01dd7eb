/*
 * Stand-in host: the project-centred pages of the stand-in issue-tracker server: a project's
 * summary page and the project sidebar that it and, while the sidebar's dark feature is on, an
 * issue's own page show.
 */
package standin.host;

final class ProjectPages
{
    /** The site dark feature that shows the project sidebar on an issue's page. */
    static final String ISSUE_SIDEBAR = "com.atlassian.jira.projects.issue.sidebar";

    static void register(Http.Router router)
    {
        router.add("GET", "/projects/([A-Z][A-Z0-9_]*)(/summary)?", request -> {
            Model.Project project = StandInHost.model.project(request.group(1));
            return project == null || !StandInHost.model.canBrowse(request.user, project) ? Http.Reply.errors(404, "No project with the key " + request.group(1))
                    : Navigator.page(request, project.name, sidebar(project) + "<h1 id=\"project-summary\">" + Http.escape(project.name) + "</h1>");
        });
    }

    /**
     * The project sidebar, collapsed at first; while the wiki view's dark feature is on, it links
     * to the wiki view, marked new by a dot (collapsed) or a lozenge (expanded).
     */
    static String sidebar(Model.Project project)
    {
        return "<div id=\"project-sidebar\" class=\"sidebar collapsed\" data-project-key=\"" + project.key + "\"><h2>" + Http.escape(project.name)
                + "</h2><a href=\"/jira/issues/?jql=project%20%3D%20" + project.key + "\">Issues</a>"
                + (StandInHost.model.siteDarkFeatures.contains("jira.confluence.view") ? "<a class=\"confluence-view-link\" href=\"#\">Pages<span class=\"new-dot\">•</span>"
                        + "<span class=\"new-lozenge aui-lozenge\">NEW</span></a>" : "") + "<button class=\"sidebar-expand\">Expand</button></div>";
    }

    private ProjectPages()
    {
    }
}
