/*
 * Declares the account store consulted at sign-in, with the game mode typed as the host game's
 * GameType enum. LoginExample calls registered, then checkPassword only when that is true, then
 * gameType for an accepted name.
 */
package top.alnorel.simplelogin.server.storage;

import java.io.IOException;
import java.util.Collection;

import net.minecraft.world.level.GameType;

public interface StorageProvider {
	boolean checkPassword(String username, String password);

	void unregister(String username);

	boolean registered(String username);

	void register(String username, String password);

	void save() throws IOException;

	GameType gameType(String username);

	void setGameType(String username, GameType gameType);

	void changePassword(String username, String newPassword);

	boolean dirty();

	Collection<String> getAllRegisteredUsername();
}
