/*
 * Stand-in for the web pages that chat messages link to: a bare link sent in a
 * chat is shown as a preview card made from the page's title, description and first picture. The
 * pages are kept in data/imchat_pages.json, keyed by path; they are served for any host, so a
 * client whose HTTP proxy is this server can open "http://news.example/imchat/page/…" links.
 * It also stands in for the approval server that approval messages open (setting rx.approve.host):
 * /public/checkUser/u/USER/p/PASSMD5/ID shows approval ID to a platform home user (IM account "zsy"
 * + hall user id) whose hall password has that MD5, and refuses anyone else.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class ImChatPages implements HttpHandler {

    public static final String PREFIX = "/imchat/page/";
    public static final String APPROVE_PREFIX = "/public/checkUser/u/";

    private final JsonObject pages;

    public ImChatPages() throws IOException {
        pages = JsonParser.parseString(StubServer.data("imchat_pages.json")).getAsJsonObject();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith(APPROVE_PREFIX)) {
            approval(ex, path.substring(APPROVE_PREFIX.length()).split("/"));
            return;
        }
        String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        if (!"GET".equals(ex.getRequestMethod()) || !pages.has(name)) {
            StubServer.reply(ex, 404, "text/html; charset=utf-8", "<html><head><title>Not found</title></head></html>");
            return;
        }
        JsonObject page = pages.getAsJsonObject(name);
        StringBuilder html = new StringBuilder("<html><head><title>")
                .append(escape(page.get("title").getAsString())).append("</title>");
        if (page.has("description")) {
            html.append("<meta name=\"description\" content=\"").append(escape(page.get("description").getAsString())).append("\">");
        }
        html.append("</head><body>");
        if (page.has("image")) {
            // The picture is served by this server too, under the host the page was asked for.
            String host = ex.getRequestHeaders().getFirst("Host");
            html.append("<img src=\"http://").append(host).append(PREFIX).append(escape(page.get("image").getAsString())).append("\">");
        }
        html.append("<p>").append(escape(page.get("text").getAsString())).append("</p></body></html>");
        StubServer.reply(ex, 200, "text/html; charset=utf-8", html.toString());
    }

    /** USER, "p", PASSMD5, ID: the approval page when the user's hall password has that MD5. */
    private static void approval(HttpExchange ex, String[] part) throws IOException {
        YdptHandler.load();
        JsonObject user = part.length == 4 && part[0].startsWith("zsy") ? YdptHandler.usersById.get(part[0].substring(3)) : null;
        if (user == null || !PbsAccounts.md5(user.get("password").getAsString()).equalsIgnoreCase(part[2])) {
            StubServer.reply(ex, 403, "text/html; charset=utf-8", "<html><head><title>Not allowed</title></head></html>");
            return;
        }
        StubServer.reply(ex, 200, "text/html; charset=utf-8", "<html><head><title>Approval " + escape(part[3])
                + "</title></head><body><p>" + escape(user.get("userName").getAsString()) + "</p></body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
