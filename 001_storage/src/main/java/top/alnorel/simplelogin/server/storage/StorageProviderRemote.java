/*
 * Checks logins against a remote HTTPS service instead of keeping any accounts locally.
 * checkPassword sends the password as an access token to the configured endpoint and accepts only
 * when the JSON reply names the same user. Queries return fixed answers: every user is registered,
 * plays survival, and there are none to list. Writes are ignored, except register and
 * changePassword, which throw.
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

import net.minecraft.world.level.GameType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.NotImplementedException;

import top.alnorel.simplelogin.SimpleLogin;

public class StorageProviderRemote implements StorageProvider {

	@Override
	public boolean checkPassword(String username, String password) {
		// The password is treated as a token, so the result depends entirely on the remote reply.
		return validateToken(username, password);
	}

	@Override
	public void unregister(String username) {
	}

	@Override
	public boolean registered(String username) {
		return true;
	}

	@Override
	public void register(String username, String password) {
		throw new NotImplementedException();
	}

	@Override
	public void save() throws IOException {
	}

	@Override
	public GameType gameType(String username) {
		return GameType.SURVIVAL;
	}

	@Override
	public void setGameType(String username, GameType gameType) {
	}

	@Override
	public void changePassword(String username, String newPassword) {
		throw new NotImplementedException();
	}

	@Override
	public boolean dirty() {
		// Writes are discarded, so there is never unsaved local state.
		return false;
	}

	@Override
	public Collection<String> getAllRegisteredUsername() {
		return new ArrayList<>();
	}

	private static boolean validateToken(String username, String token) {
		try {
			// The endpoint comes from the simplelogin.authUrl system property, falling back to the
			// built-in default.
			URL url = new URL(System.getProperty("simplelogin.authUrl", "https://auth.example/api/auth/verify"));
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			String resp;
			try {
				conn.setRequestMethod("POST");
				conn.setRequestProperty("content-type", "application/json");
				conn.setDoOutput(true);

				JsonObject body = new JsonObject();
				body.addProperty("access_token", token);
				conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));

				resp = new String(IOUtils.toByteArray(conn.getInputStream()), StandardCharsets.UTF_8).intern();				
			} catch (IOException ex) {
				// Error responses still carry a body worth parsing
				try {
					resp = new String(IOUtils.toByteArray(conn.getErrorStream()), StandardCharsets.UTF_8).intern();
				} catch (Exception ne) {
					throw ex;
				}
			} finally {
				conn.disconnect();
			}
			
			try {
				SimpleLogin.logger.info(resp);
				JsonObject root = JsonParser.parseString(resp).getAsJsonObject();
				// Accepts only when status is absent or not "error" and the lowercased reply
				// username equals the argument exactly. For example, a reply of "Steve" matches
				// "steve" but not "Steve".
				return !(root.has("status") && root.get("status").getAsString().equalsIgnoreCase("error")) && root.has("username") && root.get("username").getAsString().toLowerCase().equals(username);
			} catch (JsonParseException | ClassCastException jpe) {
				SimpleLogin.logger.error("Error during authentication", jpe);
				return false;
			}
		} catch (Exception e) {
			// Any failure, including a bad URL or a non-HTTPS connection cast, is logged and
			// rejects the login.
			SimpleLogin.logger.error("Error during authentication", e);
			return false;
		}
	}
	
}
