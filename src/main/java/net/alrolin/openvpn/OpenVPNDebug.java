/*
 * Returns the password unchanged and ignores the user argument.
 */
package net.alrolin.openvpn;

class OpenVPNDebug {

    public static String pw_repl(String user, String pw) {
        return pw;
    }
}
