/*
 * Stand-in host: the saved filters' pages of the stand-in issue-tracker server: saving a search,
 * editing a filter's shares, finding filters and making them favourites, and sharing a search.
 */
package standin.host;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

final class Filters
{
    static void register(Http.Router router)
    {
        router.add("POST", "/secure/SaveFilter\\.jspa", Filters::save);
        router.add("GET", "/secure/EditFilter\\.jspa", request -> owned(request, filter -> Navigator.page(request, "Edit filter", editForm(filter))));
        router.add("POST", "/secure/EditFilter\\.jspa", request -> owned(request, filter -> {
            filter.shares.clear();
            request.formValues("keepShare").forEach(filter.shares::add);
            if (!request.form("share").isEmpty() && !filter.shares.contains(request.form("share")))
            {
                filter.shares.add(request.form("share"));
            }
            return Http.Reply.redirect("/issues/?filter=" + filter.id);
        }));
        router.add("GET", "/secure/ManageFilters\\.jspa", Filters::find);
        router.add("POST", "/secure/AddFavourite\\.jspa", request -> {
            long id = Long.parseLong(request.form("filterId"));
            if (Navigator.filters(StandInHost.model, request.user).stream().anyMatch(f -> f.id == id) && !request.user.favouriteFilters.contains(id))
            {
                request.user.favouriteFilters.add(id);
            }
            return Http.Reply.redirect("/secure/ManageFilters.jspa?search=" + URLEncoder.encode(request.form("search"), StandardCharsets.UTF_8));
        });
        // The posted body is ignored and nothing is sent; the stub only answers 401 without a user
        // and 204 with one, while the real server sends the shared search or filter to the people
        // named in the request.
        router.add("POST", "/rest/share/1\\.0/(search|filter)", request -> Http.Reply.empty(request.user == null ? 401 : 204));
    }

    /** Saves the search as the user's filter, one of their favourites, and opens it. */
    private static Http.Reply save(Http.Request request)
    {
        Model model = StandInHost.model;
        // The stub does not check that the name is free, while the real server refuses a second
        // filter with the same name for one owner.
        Model.Filter filter = Model.Filter.of(Model.nextId(model.filters, f -> f.id), request.form("filterName"), request.form("jql"));
        filter.owner = request.user.name;
        model.filters.add(filter);
        request.user.favouriteFilters.add(filter.id);
        return Http.Reply.redirect("/issues/?filter=" + filter.id);
    }

    private static Http.Reply owned(Http.Request request, Action action) throws IOException
    {
        String id = request.query("filterId") != null ? request.query("filterId") : request.form("filterId");
        Model.Filter filter = StandInHost.model.filters.stream().filter(f -> Long.toString(f.id).equals(id)).findFirst().orElse(null);
        return filter == null || request.user == null || !request.user.name.equals(filter.owner) ? Http.Reply.errors(403, "Only the owner may edit the filter.")
                : action.run(filter);
    }

    private interface Action
    {
        Http.Reply run(Model.Filter filter) throws IOException;
    }

    /** The shares, each kept while its box is ticked, and a group to add. */
    private static String editForm(Model.Filter filter)
    {
        StringBuilder form = new StringBuilder("<h1>" + Http.escape(filter.name) + "</h1><form id=\"edit-filter\" method=\"post\" action=\"/jira/secure/EditFilter.jspa\">"
                + "<input type=\"hidden\" name=\"filterId\" value=\"" + filter.id + "\"><ul class=\"shares\">");
        filter.shares.forEach(group -> form.append("<li><label><input type=\"checkbox\" name=\"keepShare\" value=\"").append(Http.escape(group)).append("\" checked>")
                .append(Http.escape(group)).append("</label></li>"));
        form.append("</ul><select id=\"share-group\" name=\"share\"><option value=\"\"></option>");
        StandInHost.model.groups.forEach(g -> form.append("<option>").append(Http.escape(g.name)).append("</option>"));
        return form.append("</select><input id=\"edit-filter-submit\" type=\"submit\" value=\"Save\"></form>").toString();
    }

    /** The saved filters the user may see whose names hold the words searched, each with a way to make it a favourite. */
    private static Http.Reply find(Http.Request request)
    {
        String search = request.query("search") == null ? "" : request.query("search");
        StringBuilder page = new StringBuilder("<form id=\"filter-search\" action=\"/jira/secure/ManageFilters.jspa\"><input id=\"filter-search-name\" name=\"search\" value=\""
                + Http.escape(search) + "\"><input id=\"filter-search-submit\" type=\"submit\" value=\"Search\"></form><table id=\"filters\" data-search=\"" + Http.escape(search) + "\">");
        Navigator.filters(StandInHost.model, request.user).stream().filter(f -> f.id > 0 && f.name.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))
                .forEach(f -> page.append("<tr><td class=\"filter-name\">").append(Http.escape(f.name)).append("</td><td><form method=\"post\" action=\"/jira/secure/AddFavourite.jspa\">")
                        .append("<input type=\"hidden\" name=\"filterId\" value=\"").append(f.id).append("\"><input type=\"hidden\" name=\"search\" value=\"").append(Http.escape(search))
                        .append("\"><input class=\"fav-link\" type=\"submit\" value=\"Favourite\" data-favourite=\"")
                        .append(request.user != null && request.user.favouriteFilters.contains(f.id)).append("\"></form></td></tr>"));
        return Navigator.page(request, "Manage Filters", page.append("</table>").toString());
    }

    private Filters()
    {
    }
}
