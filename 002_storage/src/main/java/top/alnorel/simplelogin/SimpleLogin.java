/*
 * Holds the mod's shared statics: a named log4j logger and one storage backend.
 */
package top.alnorel.simplelogin;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import top.alnorel.simplelogin.server.storage.StorageProvider;
import top.alnorel.simplelogin.server.storage.StorageProviderRemote;

/** The mod class that the game loads. */
public class SimpleLogin {
    public static final Logger logger = LogManager.getLogger("SimpleLogin");

    /**
     * Built once at class load and shared by LoginExample and the tests.
     */
    public static final StorageProvider storage = new StorageProviderRemote();
}
