/*
 * Stand-in host: the func-test plug-in's blog REST resource (/rest/func-test/latest/blog), whose
 * blogs live in the shared model as the plug-in's tables live in the shared database.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Map;

final class Blogs
{
    static void register(Http.Router router)
    {
        String root = "/rest/func-test/latest/blog";
        router.add("GET", root, request -> Http.Reply.ok(StandInHost.model.blogs));
        router.add("POST", root, request -> {
            Model model = StandInHost.model;
            @SuppressWarnings("unchecked")
            Map<String, Object> blog = request.body(Map.class);
            blog.put("id", Model.nextId(model.blogs, b -> ((Number) b.get("id")).longValue()));
            blog.putIfAbsent("comments", new ArrayList<>());
            model.blogs.add(blog);
            return Http.Reply.json(201, blog);
        });
        router.add("PUT", root, request -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> update = request.body(Map.class);
            Map<String, Object> blog = StandInHost.model.blogs.stream().filter(b -> b.get("id").toString().equals(String.valueOf(update.get("id")))).findFirst().orElse(null);
            if (blog == null)
            {
                return Http.Reply.errors(404, "No blog with the id " + update.get("id"));
            }
            blog.putAll(update);
            return Http.Reply.ok(blog);
        });
        router.add("DELETE", root + "/([0-9]+)", request -> Backdoor.removed(StandInHost.model.blogs.removeIf(b -> b.get("id").toString().equals(request.group(1)))));
        router.add("DELETE", root, request -> {
            StandInHost.model.blogs.clear();
            return Http.Reply.empty(204);
        });
    }

    private Blogs()
    {
    }
}
