/*
 * Stand-in host: the HTTP plumbing of the stand-in for the issue-tracker server (routing, basic
 * auth against the model's users, JSON and HTML answers). Not a rebuild of the host.
 */
package standin.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

final class Http
{
    static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    interface Handler
    {
        Reply handle(Request request) throws IOException;
    }

    static final class Request
    {
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;
        final Model.User user;
        final int node;
        Matcher match;

        Request(String method, String path, Map<String, String> query, String body, Model.User user, int node)
        {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.user = user;
            this.node = node;
        }

        String query(String name)
        {
            return query.get(name);
        }

        /** A part of the path that the route's pattern captured, decoded. */
        String group(int index)
        {
            return URLDecoder.decode(match.group(index).replace("+", "%2B"), StandardCharsets.UTF_8);
        }

        /** A field of a posted form. */
        String form(String name)
        {
            return Router.parseQuery(body).get(name);
        }

        /** Every value of a posted form's field. */
        List<String> formValues(String name)
        {
            List<String> values = new ArrayList<>();
            for (String pair : body.split("&"))
            {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2 && URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(name))
                {
                    values.add(URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
                }
            }
            return values;
        }

        <T> T body(Class<T> type) throws IOException
        {
            return JSON.readValue(body, type);
        }
    }

    static final class Reply
    {
        final int status;
        final String type;
        final byte[] body;
        /** More headers of the answer, such as Location and Set-Cookie. */
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body)
        {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object value) throws IOException
        {
            return new Reply(status, "application/json", JSON.writeValueAsBytes(value));
        }

        static Reply ok(Object value) throws IOException
        {
            return json(200, value);
        }

        static Reply errors(int status, String message) throws IOException
        {
            Map<String, Object> errors = new LinkedHashMap<>();
            errors.put("errorMessages", List.of(message));
            errors.put("errors", Map.of());
            return json(status, errors);
        }

        static Reply empty(int status)
        {
            return new Reply(status, null, new byte[0]);
        }

        /** A redirect to a path under the context path. */
        static Reply redirect(String path)
        {
            Reply reply = empty(302);
            reply.headers.put("Location", "/jira" + path);
            return reply;
        }

        static Reply html(String title, String body)
        {
            return html(200, title, body);
        }

        static Reply html(int status, String title, String body)
        {
            String page = "<!DOCTYPE html><html><head><title>" + escape(title) + "</title></head><body>" + body + "</body></html>";
            return new Reply(status, "text/html", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class Router
    {
        private record Route(String method, Pattern path, Handler handler)
        {
        }

        private final List<Route> routes = new ArrayList<>();

        /** A route: the method (a pattern too), the path's pattern and its handler. */
        void add(String method, String pathPattern, Handler handler)
        {
            routes.add(new Route(method, Pattern.compile(pathPattern), handler));
        }

        void serve(HttpExchange exchange, int node) throws IOException
        {
            Reply reply;
            try
            {
                reply = dispatch(exchange, node);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                reply = Reply.errors(500, String.valueOf(e));
            }
            reply.headers.forEach(exchange.getResponseHeaders()::set);
            if (reply.type != null)
            {
                exchange.getResponseHeaders().set("Content-Type", reply.type + ";charset=UTF-8");
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(reply.body);
            }
        }

        private Reply dispatch(HttpExchange exchange, int node) throws IOException
        {
            String path = exchange.getRequestURI().getRawPath().substring(exchange.getHttpContext().getPath().length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String url = exchange.getRequestURI().toString();
            try
            {
                Thread.sleep(StandInHost.slowdowns.values().stream().filter(s -> url.matches(s.pattern())).mapToLong(StandInHost.Slowdown::delay).max().orElse(0));
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            synchronized (StandInHost.class)
            {
                Model.User user = null;
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization != null && authorization.startsWith("Basic "))
                {
                    String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                    user = StandInHost.model.user(credentials[0]);
                    // The stub accepts a password only when it equals the user's name, while the
                    // real server checks the password stored for that user.
                    if (user == null || credentials.length < 2 || !credentials[1].equals(user.name))
                    {
                        return Reply.empty(401);
                    }
                }
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                Matcher session = Pattern.compile("JSESSIONID=(\\w+)").matcher(cookie == null ? "" : cookie);
                if (user == null && session.find())
                {
                    user = StandInHost.model.user(StandInHost.sessions.getOrDefault(session.group(1), ""));
                }
                if (user == null && StandInHost.model.siteDarkFeatures.contains("public.access.disabled"))
                {
                    return Reply.empty(401);
                }
                for (Route route : routes)
                {
                    Matcher match = route.path().matcher(path);
                    if (exchange.getRequestMethod().matches(route.method()) && match.matches())
                    {
                        Request request = new Request(exchange.getRequestMethod(), path, query, body, user, node);
                        request.match = match;
                        return route.handler().handle(request);
                    }
                }
                return Reply.errors(404, "Nothing is served at " + exchange.getRequestMethod() + " " + path);
            }
        }

        static Map<String, String> parseQuery(String rawQuery)
        {
            Map<String, String> query = new LinkedHashMap<>();
            if (rawQuery != null)
            {
                for (String pair : rawQuery.split("&"))
                {
                    String[] parts = pair.split("=", 2);
                    query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
                }
            }
            return query;
        }
    }

    static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Http()
    {
    }
}
