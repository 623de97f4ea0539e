/*
 * Stand-in for RensaVio's payment server, which can't be had here: for tests and local runs
 * only, never part of the MIDlet suite. It answers GET /java/RensaVio/?request=HEX as
 * RensaVio_2 expects: Basic authentication against the dealers in dealers.txt, the request
 * read with the project's own Crypt.XOR_Decrypt, the operators from operators.txt, and the
 * payments kept in memory while it runs.
 */
package payserver;

import Class.Crypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentServer implements HttpHandler {
    static class Dealer {
        String password;
        String point;
        double balance;
        double credit;
    }

    private final Map<String, Dealer> dealers = new HashMap<>(); // by login
    public final List<String[]> operators; // id;name;percent;type;length;exact;minimum (a test may change them)
    public String dropNext; // the next request of this name fails with 503, as a broken server would (for tests)
    private final List<String[]> payments = new ArrayList<>(); // login, acc, status, date time, sum to client, sum, operator
    private HttpServer server;

    public PaymentServer(File dir) throws IOException {
        for (String[] f : read(new File(dir, "dealers.txt"))) {
            Dealer d = new Dealer();
            d.password = f[1];
            d.point = f[2];
            d.balance = Double.parseDouble(f[3]);
            d.credit = Double.parseDouble(f[4]);
            dealers.put(f[0], d);
        }
        operators = read(new File(dir, "operators.txt"));
    }

    private static List<String[]> read(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.trim().split(";"));
            }
        }
        return rows;
    }

    public InetSocketAddress start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/java/RensaVio/", this);
        server.start();
        return server.getAddress();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8182;
        new PaymentServer(new File(args.length > 1 ? args[1] : "stubs/server")).start(port);
        System.out.println("Payment server stand-in on 127.0.0.1:" + port);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String reply = answer(exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestURI().getRawQuery());
        if (reply == null) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    synchronized String answer(String auth, String query) {
        if (auth == null || !auth.startsWith("Basic ") || query == null || !query.startsWith("request=")) {
            return "error_code";
        }
        String[] user = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        Dealer dealer = dealers.get(user[0]);
        if (dealer == null || user.length < 2 || !dealer.password.equals(user[1])) {
            return "error_code";
        }
        Map<String, String> q = new HashMap<>();
        for (String pair : new Crypt().XOR_Decrypt(query.substring(8), user[0]).split("&")) {
            int eq = pair.indexOf('=');
            q.put(pair.substring(0, eq), pair.substring(eq + 1).replace("'", ""));
        }
        if (q.containsKey("point") && !q.get("point").equals(dealer.point)) {
            return "error_code";
        }
        if (q.get("request").equals(dropNext)) {
            dropNext = null;
            return null;
        }
        switch (q.get("request")) {
            case "hash":
                return Integer.toHexString(providers().hashCode());
            case "providers":
                return providers();
            case "balance":
                return dealer.balance + ";" + dealer.credit;
            case "pays":
                return pay(user[0], dealer, q);
            case "findpay":
                return find(user[0], q);
            default:
                return "error_code";
        }
    }

    private String providers() {
        StringBuilder out = new StringBuilder();
        for (String[] op : operators) {
            out.append(String.join(";", op)).append('|');
        }
        return out.toString();
    }

    private String pay(String login, Dealer dealer, Map<String, String> q) {
        String[] op = null;
        for (String[] o : operators) {
            if (o[0].equals(q.get("service"))) {
                op = o;
            }
        }
        double sum = Double.parseDouble(q.get("sum"));
        double comiss = Math.max(Double.parseDouble(op[2]) * sum / 100, Double.parseDouble(op[6]));
        String status = "999";
        if (dealer.balance + dealer.credit >= sum) {
            dealer.balance -= sum;
            status = "0";
        }
        payments.add(new String[]{login, q.get("acc"), status, q.get("date_day") + " " + q.get("date_time"),
                String.valueOf(sum - comiss), q.get("sum"), op[1]});
        return status;
    }

    private String find(String login, Map<String, String> q) {
        StringBuilder out = new StringBuilder();
        for (String[] p : payments) {
            String day = p[3].substring(0, 10);
            if (p[0].equals(login) && day.compareTo(q.get("date_start")) >= 0 && day.compareTo(q.get("date_end")) <= 0
                    && (q.get("AllPays").equals("0") || p[1].equals(q.get("phone")))) {
                out.append(String.join(";", Arrays.copyOfRange(p, 1, 7))).append('|');
            }
        }
        return out.length() > 0 ? out.toString() : " ; ; ; ; ; |";
    }
}
