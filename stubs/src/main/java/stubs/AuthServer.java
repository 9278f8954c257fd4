// Stand-in for the remote auth server, a sign-in service that can't be had here.
// Run as AuthServer PORT TOKEN=NAME[,banned]...; its key comes from -Djavax.net.ssl.keyStore.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class AuthServer {
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
    }

    public static HttpsServer start(int port, String... accounts) throws Exception {
        Map<String, String[]> byToken = new HashMap<>();
        for (String account : accounts) {
            String[] tokenNameBanned = account.split("[=,]");
            byToken.put(tokenNameBanned[0], tokenNameBanned);
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/api/auth/verify", exchange -> {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String[] account = byToken.get(request.get("access_token").getAsString());
            JsonObject reply = new JsonObject();
            if (account != null) {
                reply.addProperty("username", account[1]);
                reply.addProperty("banned", account.length > 2);
            } else {
                reply.addProperty("status", "error");
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(account != null ? 200 : 401, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
