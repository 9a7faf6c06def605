/*
 * Stand-in for the login server (a sign-in service that can't be had here). It answers
 * HttpRequester's POST to /abs on port 9999 of this machine, over TLS with the key that the build
 * makes, from the request and the accounts it keeps in memory; the phone codes it makes are
 * printed, as the phone would show them.
 */
package loginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class LoginServer {

    static class Account {
        String name, password, phone, credential, token;
        long id;
        int realNameStatus, realNameMode;
    }

    private static LoginServer instance;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10001;

    /** Its key is the JVM's javax.net.ssl.keyStore, which the build makes and has the JVM trust. */
    public static synchronized LoginServer start() throws IOException, GeneralSecurityException {
        if (instance == null) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9999), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            instance = new LoginServer();
            server.createContext("/abs", instance::handle);
            server.start();
        }
        return instance;
    }

    /** Adds an account; phone is null for none, a real-name mode other than 0 asks for real name. */
    public synchronized void addAccount(String name, String password, String phone, int realNameMode) {
        Account account = new Account();
        account.name = name;
        account.password = password;
        account.phone = phone;
        account.realNameMode = realNameMode;
        account.id = nextId++;
        accounts.put(name, account);
    }

    /** The last code sent to a phone, as its owner reads it. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = answer(new JSONObject(request)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            body = new byte[0];
        }
        exchange.sendResponseHeaders(body.length > 0 ? 200 : 400, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    synchronized JSONObject answer(JSONObject request) throws JSONException {
        JSONObject reply = new JSONObject();
        int action = request.optInt("Action");
        Account account = accounts.get(request.optString("LoginName"));
        String phone = request.optString("Phone", null);
        String error = null;
        if (account == null && !(action == 2 && phone != null)) {
            error = "Unknown account";
        } else if (action == 1) {
            String secret = request.optInt("LoginType") == 2 ? account.credential : account.password;
            if (!request.optString("Credential").equals(secret)) {
                error = "Wrong account or password";
            } else {
                account.credential = newToken();
                account.token = newToken();
                reply.put("User", new JSONObject().put("LoginName", account.name).put("UserID", account.id)
                        .put("Credential", account.credential).put("LoginToken", account.token)
                        .put("Phone", account.phone).put("RealNameStatus", account.realNameStatus)
                        .put("RealNameMode", account.realNameMode));
            }
        } else if (action == 2) {
            String to = phone != null ? phone : account.phone;
            if (to == null) {
                error = "The account has no bound phone";
            } else {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(to, code);
                System.out.println("[login server] code " + code + " sent to " + to);
                reply.put("Phone", to.length() > 7 ? to.substring(0, 3) + "****" + to.substring(7) : to);
            }
        } else if ((action == 3 || action == 4 || action == 7) && !request.optString("LoginToken").equals(account.token)) {
            error = "Please log in again";
        } else {
            String code = codes.get(action == 3 || action == 4 ? phone : account.phone);
            if (code == null || !code.equals(request.optString("Code"))) {
                error = "Wrong verification code";
            } else if (action == 3) {
                account.phone = phone;
            } else if (action == 4) {
                if (request.optString("RealName").isEmpty() || request.optString("IdCard").isEmpty()) {
                    error = "Fill in every item";
                } else {
                    account.realNameStatus = 1;
                }
            } else if (action == 6) {
                if (request.optString("Password").isEmpty()) {
                    error = "The new password is empty";
                } else {
                    account.password = request.getString("Password");
                }
            } else if (action == 7) {
                account.phone = null;
            } else if (action != 5) {
                error = "Unknown action";
            }
        }
        reply.put("RetCode", error == null ? 0 : 1);
        reply.put("ErrMsg", error == null ? "" : error);
        return reply;
    }

    private String newToken() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }
}
