/*
 * Stand-in for the app's SOAP backend, which cannot be had: a small HTTP server on this machine
 * that answers the SOAP 1.1 calls the app makes (see HttpUtils), from the data in data.txt beside
 * it, with its state kept in memory while it runs. Any other request (the connectivity ping, the
 * web portal pages) gets a plain page.
 *
 * Run: java -cp target/classes backend.BackendServer [port] [data file]   (80, stubs/backend/data.txt)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BackendServer {

    public static final String HOST_TOKEN = "YOUR_HOST_TOKEN";
    private static final String NS = "urn:emoneto-ws-mobile-webapp";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String[] HOLDER_FIELDS = { "civility", "firstName", "lastName", "birthDate",
            "birthDepartment", "email", "phone" };

    private static class City {
        String zipCode, name;
        double latitude, longitude;
    }

    private static class Plug {
        String powerType, price, availability;
    }

    private static class Station {
        String ref, name, label, zipCode;
        boolean open;
        double latitude, longitude;
        List<Plug> plugs = new ArrayList<>();
    }

    private static class Card {
        String uid, activationCode, status, owner, suspensionReason;
        long balance;
        boolean suspended;
    }

    private static class Transaction {
        String uid, type, stationName, date, amount, unitPowerPrice, start, end;
    }

    private final HttpServer server;
    private final List<City> cities = new ArrayList<>();
    private final List<Station> stations = new ArrayList<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    /** Holders by email; each holder is its fields by element name, plus password. */
    private final Map<String, Map<String, String>> holders = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Transaction> transactions = new ArrayList<>();
    /** The emails a password reminder was sent to, in order. */
    private final List<String> passwordReminders = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String data = args.length > 1 ? args[1] : "stubs/backend/data.txt";
        start(port, data);
        System.out.println("Backend stand-in answering on port " + port);
    }

    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.load(dataFile);
        backend.server.start();
        return backend;
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> getPasswordReminders() {
        return new ArrayList<>(passwordReminders);
    }

    // ---------------------------------------------------------------- data

    private void load(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "city": {
                    City c = new City();
                    c.zipCode = f[1];
                    c.name = f[2];
                    c.latitude = Double.parseDouble(f[3]);
                    c.longitude = Double.parseDouble(f[4]);
                    cities.add(c);
                    break;
                }
                case "station": {
                    Station s = new Station();
                    s.ref = f[1];
                    s.name = f[2];
                    s.label = f[3];
                    s.zipCode = f[4];
                    s.open = Boolean.parseBoolean(f[5]);
                    s.latitude = Double.parseDouble(f[6]);
                    s.longitude = Double.parseDouble(f[7]);
                    for (String p : f[8].split(",")) {
                        String[] pf = p.split(":");
                        Plug plug = new Plug();
                        plug.powerType = pf[0];
                        plug.price = pf[1];
                        plug.availability = pf[2];
                        s.plugs.add(plug);
                    }
                    stations.add(s);
                    break;
                }
                case "card": {
                    Card c = new Card();
                    c.uid = f[1];
                    c.activationCode = f[2];
                    c.balance = Long.parseLong(f[3]);
                    c.status = f[4];
                    c.owner = "-".equals(f[5]) ? null : f[5];
                    cards.put(c.uid, c);
                    break;
                }
                case "holder": {
                    Map<String, String> h = new LinkedHashMap<>();
                    h.put("email", f[1]);
                    h.put("password", f[2]);
                    h.put("civility", f[3]);
                    h.put("firstName", f[4]);
                    h.put("lastName", f[5]);
                    h.put("birthDate", f[6]);
                    h.put("birthDepartment", f[7]);
                    h.put("phone", f[8]);
                    h.put("label", f[9]);
                    h.put("complementaryLabel", f[10]);
                    h.put("zipCode", f[11]);
                    h.put("city", f[12]);
                    holders.put(f[1].toLowerCase(), h);
                    break;
                }
                case "transaction": {
                    Transaction t = new Transaction();
                    t.uid = f[1];
                    t.type = f[2];
                    t.stationName = f[3];
                    t.date = f[4];
                    t.amount = f[5];
                    t.unitPowerPrice = f[6];
                    t.start = f[7];
                    t.end = f[8];
                    transactions.add(t);
                    break;
                }
                default:
                    throw new IOException("Unknown data line: " + line);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        String type;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                answer = soap(exchange).getBytes(StandardCharsets.UTF_8);
                type = "text/xml;charset=utf-8";
            } else {
                answer = "<html><body>KiWhi Pass</body></html>".getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=utf-8";
            }
        } catch (Exception e) {
            answer = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
            exchange.sendResponseHeaders(500, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String soap(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
        Element body = child(envelope, "Body");
        Element call = firstElement(body);
        Map<String, String> request = new HashMap<>();
        Map<String, String> holder = null;
        Element op = child(call, "opRequest");
        if (op != null) {
            for (Element e : elements(op)) {
                if ("holder".equals(e.getLocalName())) {
                    holder = holderOf(e);
                } else {
                    request.put(e.getLocalName(), text(e));
                }
            }
        }
        String method = call.getLocalName();
        Xml ret = new Xml();
        int code;
        synchronized (this) {
            code = dispatch(method, request, holder, ret);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><ns:" + method + "Response xmlns:ns=\"" + NS + "\"><return><code>" + code + "</code>"
                + ret + "</return></ns:" + method + "Response></soap:Body></soap:Envelope>";
    }

    /** The holder element flattened: address/label, address/city/name become label and city. */
    private static Map<String, String> holderOf(Element holder) {
        Map<String, String> h = new HashMap<>();
        for (Element e : elements(holder)) {
            if ("address".equals(e.getLocalName())) {
                for (Element a : elements(e)) {
                    if ("city".equals(a.getLocalName())) {
                        for (Element c : elements(a)) {
                            h.put("zipCode".equals(c.getLocalName()) ? "zipCode" : "city", text(c));
                        }
                    } else {
                        h.put(a.getLocalName(), text(a));
                    }
                }
            } else {
                h.put(e.getLocalName(), text(e));
            }
        }
        return h;
    }

    private static Element child(Element parent, String localName) {
        for (Element e : elements(parent)) {
            if (localName.equals(e.getLocalName())) {
                return e;
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        List<Element> all = elements(parent);
        return all.isEmpty() ? null : all.get(0);
    }

    private static List<Element> elements(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** The element's text, trimmed; null for a nil element. */
    private static String text(Element e) {
        if ("true".equals(e.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        return e.getTextContent().trim();
    }

    // ---------------------------------------------------------------- operations

    private int dispatch(String method, Map<String, String> r, Map<String, String> holder, Xml out) {
        switch (method) {
            case "authenticateUser":
                return authenticateUser(r, out);
            case "createHolder":
                return createHolder(r, holder);
            case "updateHolder":
                return updateHolder(r, holder);
            case "updatePassword":
                return updatePassword(r);
            case "retrievePassword":
                return retrievePassword(r);
            case "getCitiesByZipCode":
                return getCitiesByZipCode(r, out);
            case "getNearStations":
                return getNearStations(r, out);
            case "getStationInfo":
                return getStationInfo(r, out);
            case "activateCard":
                return activateCard(r);
            case "suspendCard":
                return suspendCard(r);
            case "getCardInfo":
                return getCardInfo(r, out);
            case "getNumberOfCardsTransactions":
                return getNumberOfCardsTransactions(r, out);
            case "getCardsTransactions":
                return getCardsTransactions(r, out);
            default:
                return 41;
        }
    }

    private Map<String, String> holderOfToken(Map<String, String> r) {
        String email = tokens.get(r.get("token"));
        return email == null ? null : holders.get(email);
    }

    private boolean knownToken(Map<String, String> r) {
        return HOST_TOKEN.equals(r.get("token")) || tokens.containsKey(r.get("token"));
    }

    /** The holder's card, when it is active and its uid is the one asked for. */
    private Card activeCard(Map<String, String> holder, String uid) {
        Card card = uid == null ? null : cards.get(uid);
        if (card == null || card.suspended || !holder.get("email").equalsIgnoreCase(card.owner)) {
            return null;
        }
        return card;
    }

    private boolean holdsACard(Map<String, String> holder) {
        for (Card card : cards.values()) {
            if (activeCard(holder, card.uid) != null) {
                return true;
            }
        }
        return false;
    }

    private int authenticateUser(Map<String, String> r, Xml out) {
        String email = r.get("email");
        Map<String, String> h = email == null ? null : holders.get(email.toLowerCase());
        if (h == null || !h.get("password").equals(r.get("password"))) {
            return 11;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, h.get("email").toLowerCase());
        out.leaf("token", token);
        out.open("holder");
        for (String field : HOLDER_FIELDS) {
            out.leaf(field, h.get(field));
        }
        out.open("address").leaf("label", h.get("label")).leaf("complementaryLabel", h.get("complementaryLabel"));
        out.open("city").leaf("zipCode", h.get("zipCode")).leaf("name", h.get("city")).close().close().close();
        for (Card card : cards.values()) {
            if (activeCard(h, card.uid) != null) {
                out.open("card").leaf("uid", card.uid).close();
            }
        }
        return 0;
    }

    /** 41 for a missing field, 16 for an unknown zip code, 17 for no address; 0 when valid. */
    private int checkHolder(Map<String, String> h) {
        if (h == null) {
            return 41;
        }
        for (String field : new String[] { "email", "firstName", "lastName", "birthDate" }) {
            if (h.get(field) == null || h.get(field).isEmpty()) {
                return 41;
            }
        }
        if (h.get("label") == null || h.get("label").isEmpty()) {
            return 17;
        }
        for (City c : cities) {
            if (c.zipCode.equals(h.get("zipCode"))) {
                return 0;
            }
        }
        return 16;
    }

    private int createHolder(Map<String, String> r, Map<String, String> h) {
        if (!HOST_TOKEN.equals(r.get("token"))) {
            return 401;
        }
        int code = checkHolder(h);
        if (code != 0) {
            return code;
        }
        if (h.get("password") == null || h.get("password").isEmpty()) {
            return 41;
        }
        if (holders.containsKey(h.get("email").toLowerCase())) {
            return 12;
        }
        holders.put(h.get("email").toLowerCase(), h);
        return 0;
    }

    private int updateHolder(Map<String, String> r, Map<String, String> h) {
        Map<String, String> current = holderOfToken(r);
        if (current == null) {
            return 401;
        }
        int code = checkHolder(h);
        if (code != 0) {
            return code;
        }
        String oldEmail = current.get("email").toLowerCase();
        String newEmail = h.get("email").toLowerCase();
        if (!newEmail.equals(oldEmail) && holders.containsKey(newEmail)) {
            return 12;
        }
        for (Map.Entry<String, String> field : h.entrySet()) {
            if (field.getValue() != null && !(field.getKey().equals("password") && field.getValue().isEmpty())) {
                current.put(field.getKey(), field.getValue());
            }
        }
        if (!newEmail.equals(oldEmail)) {
            holders.remove(oldEmail);
            holders.put(newEmail, current);
            tokens.replaceAll((token, email) -> email.equals(oldEmail) ? newEmail : email);
            for (Card card : cards.values()) {
                if (oldEmail.equalsIgnoreCase(card.owner)) {
                    card.owner = newEmail;
                }
            }
        }
        return 0;
    }

    private int updatePassword(Map<String, String> r) {
        Map<String, String> h = holderOfToken(r);
        if (h == null) {
            return 401;
        }
        if (r.get("password") == null || r.get("password").isEmpty()) {
            return 41;
        }
        h.put("password", r.get("password"));
        return 0;
    }

    private int retrievePassword(Map<String, String> r) {
        String email = r.get("email");
        if (email == null || !holders.containsKey(email.toLowerCase())) {
            return 13;
        }
        passwordReminders.add(email.toLowerCase());
        return 0;
    }

    private int getCitiesByZipCode(Map<String, String> r, Xml out) {
        if (!knownToken(r)) {
            return 401;
        }
        int found = 0;
        for (City c : cities) {
            if (c.zipCode.equals(r.get("zipCode"))) {
                out.open("cities").leaf("zipCode", c.zipCode).leaf("name", c.name).close();
                found++;
            }
        }
        return found == 0 ? 16 : 0;
    }

    private int getNearStations(Map<String, String> r, Xml out) {
        if (!knownToken(r)) {
            return 401;
        }
        double latitude, longitude, distance;
        try {
            distance = Double.parseDouble(r.get("distance"));
            if ("ville".equals(r.get("option"))) {
                City city = null;
                for (City c : cities) {
                    if (c.name.equalsIgnoreCase(String.valueOf(r.get("optionData")).trim())) {
                        city = c;
                        break;
                    }
                }
                if (city == null) {
                    return 16;
                }
                latitude = city.latitude;
                longitude = city.longitude;
            } else {
                latitude = Double.parseDouble(r.get("latitude"));
                longitude = Double.parseDouble(r.get("longitude"));
            }
        } catch (NumberFormatException | NullPointerException e) {
            return 32;
        }
        List<Station> near = new ArrayList<>();
        Map<Station, Double> distances = new HashMap<>();
        for (Station s : stations) {
            double d = metres(latitude, longitude, s.latitude, s.longitude);
            if (d <= distance) {
                near.add(s);
                distances.put(s, d);
            }
        }
        if (near.isEmpty()) {
            return 31;
        }
        near.sort(Comparator.comparing(distances::get));
        for (Station s : near) {
            out.open("stations").leaf("name", s.name).leaf("latitude", Double.toString(s.latitude))
                    .leaf("longitude", Double.toString(s.longitude)).leaf("stationRef", s.ref).close();
        }
        return 0;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private int getStationInfo(Map<String, String> r, Xml out) {
        if (!knownToken(r)) {
            return 401;
        }
        for (Station s : stations) {
            if (s.ref.equals(r.get("stationRef"))) {
                String cityName = "";
                for (City c : cities) {
                    if (c.zipCode.equals(s.zipCode) && metres(c.latitude, c.longitude, s.latitude, s.longitude) < 20000) {
                        cityName = c.name;
                        break;
                    }
                }
                out.open("station").leaf("name", s.name);
                out.open("address").leaf("label", s.label);
                out.open("city").leaf("zipCode", s.zipCode).leaf("name", cityName).close().close();
                out.leaf("openToPublic", Boolean.toString(s.open));
                for (Plug p : s.plugs) {
                    out.open("plugs").leaf("powerType", p.powerType).leaf("powerTypePrice", p.price)
                            .leaf("availability", p.availability).close();
                }
                out.close();
                return 0;
            }
        }
        return 31;
    }

    private int activateCard(Map<String, String> r) {
        Map<String, String> h = holderOfToken(r);
        if (h == null) {
            return 401;
        }
        Card card = r.get("uid") == null ? null : cards.get(r.get("uid"));
        if (card == null) {
            return 21;
        }
        if (!card.activationCode.equalsIgnoreCase(String.valueOf(r.get("activationCode")))) {
            return 22;
        }
        if (card.owner != null && !card.suspended) {
            return 23;
        }
        card.owner = h.get("email").toLowerCase();
        card.suspended = false;
        return 0;
    }

    private int suspendCard(Map<String, String> r) {
        Map<String, String> h = holderOfToken(r);
        if (h == null) {
            return 401;
        }
        Card card = activeCard(h, r.get("uid"));
        if (card == null) {
            return 18;
        }
        card.suspended = true;
        card.suspensionReason = r.get("reason");
        return 0;
    }

    private int getCardInfo(Map<String, String> r, Xml out) {
        Map<String, String> h = holderOfToken(r);
        if (h == null) {
            return 401;
        }
        Card card = activeCard(h, r.get("uid"));
        if (card == null) {
            // A holder with no active card gets an answer without card; another uid is refused.
            return holdsACard(h) ? 18 : 0;
        }
        out.open("card").leaf("uid", card.uid).leaf("balance", Long.toString(card.balance))
                .leaf("status", card.status).close();
        return 0;
    }

    private List<Transaction> transactionsOf(Map<String, String> r) {
        Map<String, String> h = holderOfToken(r);
        Card card = h == null ? null : activeCard(h, r.get("uid"));
        if (card == null) {
            return null;
        }
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        List<Transaction> list = new ArrayList<>();
        for (Transaction t : transactions) {
            if (t.uid.equals(card.uid)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((Transaction t) -> {
            try {
                return format.parse(t.date);
            } catch (ParseException e) {
                return new java.util.Date(0);
            }
        }).reversed());
        return list;
    }

    private int getNumberOfCardsTransactions(Map<String, String> r, Xml out) {
        if (holderOfToken(r) == null) {
            return 401;
        }
        List<Transaction> list = transactionsOf(r);
        if (list == null) {
            return 99;
        }
        out.leaf("nbTransacs", Integer.toString(list.size()));
        return 0;
    }

    /** Newest first, nbElt of them from startPos; 31 when the card has none. */
    private int getCardsTransactions(Map<String, String> r, Xml out) {
        if (holderOfToken(r) == null) {
            return 401;
        }
        List<Transaction> list = transactionsOf(r);
        if (list == null) {
            return 99;
        }
        if (list.isEmpty()) {
            return 31;
        }
        int start = parse(r.get("startPos"), 0);
        int count = parse(r.get("nbElt"), list.size());
        for (int i = start; i < Math.min(list.size(), start + count); i++) {
            Transaction t = list.get(i);
            out.open("transactions").leaf("stationName", t.stationName).leaf("transactionDate", t.date)
                    .leaf("amount", t.amount).leaf("unitPowerPrice", t.unitPowerPrice)
                    .leaf("transactionType", t.type);
            if ("CONSUME".equals(t.type)) {
                out.leaf("deliveryStartTime", t.start).leaf("deliveryEndTime", t.end);
            }
            out.close();
        }
        return 0;
    }

    private static int parse(String number, int otherwise) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---------------------------------------------------------------- answer writing

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Writes nested elements; an empty or missing value gives an empty element. */
    private static class Xml {
        private final StringBuilder sb = new StringBuilder();
        private final List<String> open = new ArrayList<>();

        Xml open(String name) {
            sb.append('<').append(name).append('>');
            open.add(name);
            return this;
        }

        Xml close() {
            sb.append("</").append(open.remove(open.size() - 1)).append('>');
            return this;
        }

        Xml leaf(String name, String value) {
            sb.append('<').append(name).append('>').append(escape(value == null ? "" : value.trim()))
                    .append("</").append(name).append('>');
            return this;
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }
}
