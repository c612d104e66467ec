package Models;

/**
 * Gson model of the server's plain reply to a send; the app reads nothing from it.
 */
public class Response {
}
