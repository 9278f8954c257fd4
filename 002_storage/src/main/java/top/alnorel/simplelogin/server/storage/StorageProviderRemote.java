/*
 * Checks logins against a remote HTTPS authentication endpoint instead of local records, sending
 * the password given to checkPassword as an access token. Every other storage operation gives a
 * fixed answer: any name counts as registered, the game mode is always survival, nothing is dirty
 * or listed, save and unregister do nothing, and register and changePassword throw. No state is
 * kept between calls.
 */
package top.alnorel.simplelogin.server.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

import javax.net.ssl.HttpsURLConnection;

import net.minecraft.world.WorldSettings;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.NotImplementedException;

import top.alnorel.simplelogin.SimpleLogin;

public class StorageProviderRemote implements StorageProvider {
    @Override
    public boolean checkPassword(String username, String password) {
        return validateToken(username, password);
    }

    @Override
    public void unregister(String username) {

    }

    @Override
    public boolean registered(String username) {
        // Any name is reported as registered without asking the remote server.
        return true;
    }

    @Override
    public void register(String username, String password) {
        throw new NotImplementedException("register");
    }

    @Override
    public void save() throws IOException {
    }

    @Override
    public WorldSettings.GameType gameType(String username) {
        return WorldSettings.GameType.SURVIVAL;
    }

    @Override
    public void setGameType(String username, WorldSettings.GameType gameType) {
    }

    @Override
    public void changePassword(String username, String newPassword) {
        throw new NotImplementedException("changePassword");
    }

    @Override
    public boolean dirty() {
        return false;
    }

    private static boolean validateToken(String username, String token) {
        SimpleLogin.logger.error("Logging in " + username);
        String resp;
        try {
            // The system property overrides the endpoint; a non-HTTPS URL makes the cast fail, and
            // the outer catch then logs it and returns false.
            URL url = new URL(System.getProperty("simplelogin.authUrl", "https://auth-server.example/api/auth/verify"));
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("content-type", "application/json");
                conn.setDoOutput(true);
                JsonObject body = new JsonObject();
                body.addProperty("access_token", token);
                conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));

                // The whole response body is read as UTF-8 before the connection is closed in the
                // finally block.
                resp = new String(IOUtils.toByteArray(conn.getInputStream()), StandardCharsets.UTF_8).intern();
            } catch (IOException e) {
                // Error responses still carry a body worth reading
                try {
                    // If the error stream cannot be read, the original IOException is rethrown and
                    // reaches the outer catch, so the login is rejected.
                    resp = new String(IOUtils.toByteArray(conn.getErrorStream()), StandardCharsets.UTF_8).intern();
                } catch (Exception ignored) {
                    throw e;
                }
            } finally {
                conn.disconnect();
            }

            try {
                SimpleLogin.logger.info(resp);
                JsonObject root = new JsonParser().parse(resp).getAsJsonObject();

                // Accepts only when status is absent or not "error" (any case), username matches
                // exactly (case-sensitive), and banned is present and false; for example
                // {"username":"Steve","banned":false} accepts Steve, but the same body without
                // banned rejects him.
                return (!root.has("status") || !root.get("status").getAsString().equalsIgnoreCase("error"))
                        && root.has("username") && root.get("username").getAsString().equals(username)
                        && root.has("banned") && !root.get("banned").getAsBoolean();

            } catch (JsonParseException | ClassCastException e) {
                SimpleLogin.logger.error("Error during authentication", e);
                return false;
            }

        } catch (Exception e) {
            // Any other failure, including network errors, rejects the login rather than
            // propagating.
            SimpleLogin.logger.error("Error during authentication", e);
            return false;
        }
    }

    @Override
    public Collection<String> listEntries() {
        return new ArrayList<>();
    }
}
