package top.alnorel.simplelogin;

/** Does the game server's part: run as LoginExample NAME PASSWORD [NAME PASSWORD]... */
public class LoginExample {
    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i += 2) {
            String name = args[i];
            if (SimpleLogin.storage.registered(name) && SimpleLogin.storage.checkPassword(name, args[i + 1])) {
                System.out.println(name + ": logged in as " + SimpleLogin.storage.gameType(name));
            } else {
                System.out.println(name + ": rejected");
            }
        }
    }
}
