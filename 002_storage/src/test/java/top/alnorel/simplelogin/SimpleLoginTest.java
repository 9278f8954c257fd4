/*
 * Tests SimpleLogin's storage against a local HTTPS stub sign-in server started once per class:
 * lookups need no real account, edits are refused or ignored, and checkPassword passes only for an
 * unbanned account whose server name equals the given one.
 */
package top.alnorel.simplelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import net.minecraft.world.WorldSettings;

import org.apache.commons.lang3.NotImplementedException;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AuthServer;

import top.alnorel.simplelogin.server.storage.StorageProvider;

public class SimpleLoginTest {
    private static final StorageProvider storage = SimpleLogin.storage;
    private static HttpsServer server;

    @BeforeClass
    public static void startAuthServer() throws Exception {
        // Must precede AuthServer.start, which calls SSLContext.getDefault(); one file serves as
        // key and trust store, so default-configured HTTPS clients in this JVM trust the stub's
        // certificate.
        System.setProperty("javax.net.ssl.keyStore", "../stubs/auth.p12");
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStore", "../stubs/auth.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // Port 0 picks a free port, read back before each test; the third field of token-c makes
        // the stub report carol as banned.
        server = AuthServer.start(0, "token-a=alice", "token-b=Bob", "token-c=carol,banned");
    }

    @AfterClass
    public static void stopAuthServer() {
        server.stop(0);
    }

    @Before
    public void pointAtAuthServer() {
        // Reset each time because unreachableServerRejects points it at port 1 and test order is
        // not fixed.
        System.setProperty("simplelogin.authUrl", "https://localhost:" + server.getAddress().getPort() + "/api/auth/verify");
    }

    @Test
    public void lookupsAreAnsweredLocally() {
        assertTrue(storage.registered("anyone"));
        assertEquals(WorldSettings.GameType.SURVIVAL, storage.gameType("anyone"));
        assertTrue(storage.listEntries().isEmpty());
        assertFalse(storage.dirty());
    }

    @Test
    public void changesAreRefusedOrIgnored() throws Exception {
        assertThrows(NotImplementedException.class, () -> storage.register("alice", "pw"));
        assertThrows(NotImplementedException.class, () -> storage.changePassword("alice", "pw"));
        storage.unregister("alice");
        storage.setGameType("alice", WorldSettings.GameType.SURVIVAL);
        storage.save();
    }

    @Test
    public void onlyOwnTokenLogsIn() {
        assertTrue(storage.checkPassword("alice", "token-a"));
        assertFalse(storage.checkPassword("alice", "token-b"));
        assertFalse(storage.checkPassword("alice", "no-such-token"));
    }

    @Test
    public void bannedOrDifferentlyCasedNameIsRejected() {
        // The name must equal the server's exactly, case included, and a banned account fails even
        // with its own token.
        assertTrue(storage.checkPassword("Bob", "token-b"));
        assertFalse(storage.checkPassword("bob", "token-b"));
        assertFalse(storage.checkPassword("carol", "token-c"));
    }

    @Test
    public void unreachableServerRejects() {
        // Nothing should listen on port 1; the backend must return false, not throw.
        System.setProperty("simplelogin.authUrl", "https://localhost:1/api/auth/verify");
        assertFalse(storage.checkPassword("alice", "token-a"));
    }
}
