/*
 * Stand-in for the back-office server, which cannot be had here; written from the app's calls.
 * The store: master data seeded from data/seed.json, plus every document, cash record, answer,
 * token and coordinate the app posts. Stock and client balances are kept from those documents;
 * the export, the client statement and the reports are computed from them.
 */
package mplusserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Store {
    /** The key every install starts with (EntryActivity); it stays in use while the licence hosts are away. */
    public static final String DEFAULT_KEY = "0000000000";
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] STOCK_COLUMNS = {"ow", "r1", "r2", "r3", "r4", "r5"};

    private final File dataDir;
    private final JsonObject seed;
    private final Map<String, JsonObject> agents = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> clients = new ArrayList<JsonObject>();
    private final List<JsonObject> products = new ArrayList<JsonObject>();
    /** product code -> warehouse code -> quantity */
    private final Map<String, Map<String, Double>> stock = new HashMap<String, Map<String, Double>>();
    /** Posted invoices (sale, order, arrival, move, visit, counting) by GUID. */
    private final Map<String, JsonObject> documents = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> cashes = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> answers = new LinkedHashMap<String, JsonObject>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    /** agent code -> every GUID received from that agent, for the export's "ig". */
    private final Map<String, Set<String>> received = new HashMap<String, Set<String>>();
    private final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
    private final Map<String, Integer> counters = new HashMap<String, Integer>();

    public Store(File seedFile) throws IOException {
        this.dataDir = seedFile.getAbsoluteFile().getParentFile();
        Reader reader = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8);
        try {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        for (JsonElement e : arr(seed, "agents")) {
            agents.put(str(e.getAsJsonObject(), "code"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "clients")) {
            clients.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "products")) {
            JsonObject p = e.getAsJsonObject();
            products.add(p);
            Map<String, Double> byWarehouse = new LinkedHashMap<String, Double>();
            if (p.has("stock")) {
                for (Map.Entry<String, JsonElement> s : p.getAsJsonObject("stock").entrySet()) {
                    byWarehouse.put(s.getKey(), s.getValue().getAsDouble());
                }
            }
            stock.put(str(p, "c"), byWarehouse);
        }
    }

    // ---------------------------------------------------------------- agents

    public synchronized JsonObject agent(String code) {
        return code == null ? null : agents.get(code);
    }

    /** The app sends the key it was issued, or the initial one when it never could ask for one. */
    public synchronized boolean keyAccepted(String agentCode, String key) {
        JsonObject agent = agent(agentCode);
        if (agent == null || key == null) return false;
        return key.equals(DEFAULT_KEY) || key.equals(str(agent, "key"));
    }

    public synchronized String issueKey(String agentCode) {
        return str(agent(agentCode), "key");
    }

    public synchronized boolean exitFlag(String agentCode) {
        return bool(agent(agentCode), "exit", false);
    }

    public synchronized boolean blockedFlag(String agentCode) {
        return bool(agent(agentCode), "blocked", false);
    }

    public synchronized JsonObject settings(String agentCode) {
        return agent(agentCode).getAsJsonObject("settings").deepCopy();
    }

    public synchronized void registerToken(String agentCode, JsonObject token) {
        tokens.put(agentCode, token.deepCopy());
    }

    public synchronized JsonObject token(String agentCode) {
        return tokens.get(agentCode);
    }

    // ---------------------------------------------------------------- posted data

    /**
     * Stores each invoice by its GUID "g"; a GUID seen before replaces the old copy after its
     * stock effect is taken back. Returns how many were stored.
     */
    public synchronized int postInvoices(String agentCode, int defaultTrCode, JsonArray invoices) {
        int count = 0;
        for (JsonElement e : invoices) {
            if (!e.isJsonObject()) continue;
            JsonObject posted = e.getAsJsonObject();
            String guid = str(posted, "g");
            if (guid.isEmpty()) continue;
            JsonObject old = documents.get(guid);
            if (old != null) applyStock(old, -1);
            JsonObject doc = posted.deepCopy();
            int trCode = posted.has("trc") ? (int) num(posted, "trc") : defaultTrCode;
            doc.addProperty("trc", trCode);
            doc.addProperty("_agent", agentCode);
            doc.addProperty("_date", dateOrNow(str(posted, "d")));
            doc.addProperty("_no", old != null ? str(old, "_no") : nextNumber(String.valueOf(trCode)));
            doc.addProperty("_cid", idOf(clientByCode(str(posted, "cc"))));
            JsonArray lines = posted.has("ln") && posted.get("ln").isJsonArray()
                    ? doc.getAsJsonArray("ln") : new JsonArray();
            for (JsonElement l : lines) {
                JsonObject line = l.getAsJsonObject();
                line.addProperty("_pid", idOf(productByCode(str(line, "pc"))));
            }
            doc.add("ln", lines);
            documents.put(guid, doc);
            applyStock(doc, 1);
            receivedBy(agentCode).add(guid);
            count++;
        }
        return count;
    }

    /** Cash records by "Guid"; each lowers its client's balance. */
    public synchronized int postCashes(String agentCode, JsonArray list) {
        int count = 0;
        for (JsonElement e : list) {
            if (!e.isJsonObject()) continue;
            JsonObject posted = e.getAsJsonObject();
            String guid = str(posted, "Guid");
            if (guid.isEmpty()) continue;
            JsonObject old = cashes.get(guid);
            JsonObject cash = posted.deepCopy();
            cash.addProperty("_agent", agentCode);
            cash.addProperty("_date", dateOrNow(str(posted, "Date")));
            cash.addProperty("_no", old != null ? str(old, "_no") : nextNumber("cash"));
            cash.addProperty("_cid", idOf(clientByCode(str(posted, "ClientCode"))));
            cashes.put(guid, cash);
            receivedBy(agentCode).add(guid);
            count++;
        }
        return count;
    }

    /** Question answers by "g". */
    public synchronized int postAnswers(String agentCode, JsonArray list) {
        int count = 0;
        for (JsonElement e : list) {
            if (!e.isJsonObject()) continue;
            JsonObject answer = e.getAsJsonObject().deepCopy();
            String guid = str(answer, "g");
            if (guid.isEmpty()) continue;
            answer.addProperty("_agent", agentCode);
            answer.addProperty("_date", dateOrNow(str(answer, "d")));
            answers.put(guid, answer);
            receivedBy(agentCode).add(guid);
            count++;
        }
        return count;
    }

    /** A photo answer: the values come in headers, the photo is the raw body. */
    public synchronized void postPhotoAnswer(String agentCode, String guid, long questionId, String answer,
                                             String date, String clientCode, long variantId, byte[] photo) {
        JsonObject a = new JsonObject();
        a.addProperty("qi", questionId);
        a.addProperty("a", answer);
        a.addProperty("d", date);
        a.addProperty("cc", clientCode);
        a.addProperty("g", guid);
        a.addProperty("vi", variantId);
        a.addProperty("_agent", agentCode);
        a.addProperty("_date", dateOrNow(date));
        a.addProperty("_photoBytes", photo.length);
        answers.put(guid, a);
        photos.put(guid, photo);
        receivedBy(agentCode).add(guid);
    }

    public synchronized JsonObject answer(String guid) {
        return answers.get(guid);
    }

    public synchronized byte[] photo(String guid) {
        return photos.get(guid);
    }

    public synchronized JsonObject document(String guid) {
        return documents.get(guid);
    }

    public synchronized JsonObject cash(String guid) {
        return cashes.get(guid);
    }

    /** Sets the client's location "lat,lng"; false when the client is unknown. */
    public synchronized boolean saveCoordinate(String clientCode, String latitude, String longitude) {
        JsonObject client = clientByCode(clientCode);
        if (client == null) return false;
        client.addProperty("lc", latitude + "," + longitude);
        return true;
    }

    // ---------------------------------------------------------------- stock and balances

    private void applyStock(JsonObject doc, int sign) {
        int trCode = (int) num(doc, "trc");
        String agentCode = str(doc, "_agent");
        String out = str(doc, "w");
        if (out.isEmpty()) out = firstWarehouse(agentCode);
        String in = str(doc, "iw");
        for (JsonElement l : doc.getAsJsonArray("ln")) {
            JsonObject line = l.getAsJsonObject();
            String code = str(line, "pc");
            double amount = num(line, "a") * sign;
            if (trCode == 8 || trCode == 6) {
                addStock(code, out, -amount);
            } else if (trCode == 3) {
                if (increaseOnArrival(agentCode)) addStock(code, out, amount);
            } else if (trCode == 25) {
                addStock(code, out, -amount);
                if (!in.isEmpty()) addStock(code, in, amount);
            }
        }
    }

    private void addStock(String productCode, String warehouse, double amount) {
        if (warehouse == null || warehouse.isEmpty()) return;
        Map<String, Double> byWarehouse = stock.get(productCode);
        if (byWarehouse == null) {
            byWarehouse = new LinkedHashMap<String, Double>();
            stock.put(productCode, byWarehouse);
        }
        Double old = byWarehouse.get(warehouse);
        byWarehouse.put(warehouse, round((old == null ? 0 : old) + amount, 3));
    }

    public synchronized double stockOf(String productCode, String warehouse) {
        Map<String, Double> byWarehouse = stock.get(productCode);
        Double value = byWarehouse == null ? null : byWarehouse.get(warehouse);
        return value == null ? 0 : value;
    }

    private double totalStock(String productCode) {
        double total = 0;
        Map<String, Double> byWarehouse = stock.get(productCode);
        if (byWarehouse != null) for (Double v : byWarehouse.values()) total += v;
        return round(total, 3);
    }

    private boolean increaseOnArrival(String agentCode) {
        JsonObject agent = agent(agentCode);
        return agent == null || bool(agent.getAsJsonObject("settings"), "iria", true);
    }

    /** The effect of a document on its client's debt, the rule the app uses for its own balance. */
    private double debtEffect(JsonObject doc) {
        int trCode = (int) num(doc, "trc");
        double total = num(doc, "t");
        if (trCode == 8 || trCode == 6) return total;
        if (trCode == 3) return increaseOnArrival(str(doc, "_agent")) ? -total : 0;
        return 0;
    }

    /** Opening balance + sales and orders - arrivals - cash. */
    public synchronized double balance(String clientCode) {
        JsonObject client = clientByCode(clientCode);
        return client == null ? 0 : balanceOf(client, null);
    }

    /** The balance from documents dated before {@code beforeDay} (yyyy-MM-dd), or all when null. */
    private double balanceOf(JsonObject client, String beforeDay) {
        long id = idOf(client);
        double balance = num(client, "ob");
        for (JsonObject doc : documents.values()) {
            if ((long) num(doc, "_cid") == id && (beforeDay == null || day(doc).compareTo(beforeDay) < 0))
                balance += debtEffect(doc);
        }
        for (JsonObject cash : cashes.values()) {
            if ((long) num(cash, "_cid") == id && (beforeDay == null || day(cash).compareTo(beforeDay) < 0))
                balance -= num(cash, "Sum");
        }
        return round(balance, 2);
    }

    // ---------------------------------------------------------------- export

    /** The body of core/exportdata: every key MainService and DataInserter read, built for the agent. */
    public synchronized JsonObject export(String agentCode) {
        JsonObject agent = agent(agentCode);
        String deletingDate = deletingDate(agent);
        JsonObject o = new JsonObject();
        o.add("districts", arr(seed, "districts").deepCopy());
        o.add("coolerTypes", arr(seed, "coolerTypes").deepCopy());
        o.add("objectTypes", arr(seed, "objectTypes").deepCopy());
        o.addProperty("dd", deletingDate);
        o.add("sys", agent.getAsJsonObject("settings").deepCopy());
        o.add("rep", reportDefinitions());
        o.add("mh", arr(agent, "moveWarehouses").deepCopy());
        o.add("cwh", arr(agent, "countingWarehouses").deepCopy());
        o.add("bh", warehouses(agent));
        JsonArray ig = new JsonArray();
        for (String guid : receivedBy(agentCode)) {
            JsonObject i = new JsonObject();
            i.addProperty("i", guid);
            ig.add(i);
        }
        o.add("ig", ig);
        o.add("pck", arr(seed, "packages").deepCopy());
        o.add("cmp", arr(seed, "campaigns").deepCopy());
        o.add("sc", saleCases());
        o.add("cd", clientDebts(agentCode, deletingDate));
        o.add("pts", arr(seed, "priceTypes").deepCopy());
        o.add("cm", arr(seed, "comments").deepCopy());
        o.add("pys", arr(seed, "payments").deepCopy());
        o.add("dlvrs", deliveryAddresses(agentCode));
        o.add("ad", invoiceDocs(agentCode, 3, deletingDate));
        o.add("od", invoiceDocs(agentCode, 6, deletingDate));
        o.add("sd", invoiceDocs(agentCode, 8, deletingDate));
        o.add("mvd", invoiceDocs(agentCode, 25, deletingDate));
        o.add("visd", invoiceDocs(agentCode, 10, deletingDate));
        // Counting of every kind (11, 43, 44) goes back in one array, which the app files as counting (11).
        JsonArray cntd = invoiceDocs(agentCode, 11, deletingDate);
        cntd.addAll(invoiceDocs(agentCode, 43, deletingDate));
        cntd.addAll(invoiceDocs(agentCode, 44, deletingDate));
        o.add("cntd", cntd);
        o.add("cashDocs", cashDocs(agentCode, deletingDate));
        o.add("pd", productRows(agentCode));
        o.add("pc", arr(seed, "productCategories").deepCopy());
        o.add("pb", arr(seed, "barcodes").deepCopy());
        o.add("qs", arr(seed, "questions").deepCopy());
        o.add("qv", arr(seed, "variants").deepCopy());
        o.add("cl", clientRows(agentCode));
        o.add("cc", arr(agent, "cashCards").deepCopy());
        return o;
    }

    /** Local documents dated on or before this are deleted by the app after the import. */
    private String deletingDate(JsonObject agent) {
        int days = agent.has("keepDays") ? (int) num(agent, "keepDays")
                : (int) num(agent.getAsJsonObject("settings"), "rdl");
        if (days <= 0) days = 30;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(c.getTime());
    }

    private JsonArray reportDefinitions() {
        JsonArray rep = new JsonArray();
        for (JsonElement e : arr(seed, "reports")) {
            JsonObject r = new JsonObject();
            r.addProperty("name", str(e.getAsJsonObject(), "name"));
            r.add("parameters", arr(e.getAsJsonObject(), "parameters").deepCopy());
            rep.add(r);
        }
        return rep;
    }

    private JsonArray warehouses(JsonObject agent) {
        JsonArray bh = new JsonArray();
        for (String code : agentWarehouses(agent)) {
            JsonObject w = new JsonObject();
            w.addProperty("code", code);
            w.addProperty("name", warehouseName(code));
            bh.add(w);
        }
        return bh;
    }

    private List<String> agentWarehouses(JsonObject agent) {
        List<String> codes = new ArrayList<String>();
        for (JsonElement e : arr(agent, "warehouses")) codes.add(e.getAsString());
        return codes;
    }

    private String firstWarehouse(String agentCode) {
        JsonObject agent = agent(agentCode);
        List<String> codes = agent == null ? Collections.<String>emptyList() : agentWarehouses(agent);
        return codes.isEmpty() ? "" : codes.get(0);
    }

    private String warehouseName(String code) {
        for (JsonElement e : arr(seed, "warehouses")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) return str(e.getAsJsonObject(), "name");
        }
        return code;
    }

    private JsonArray saleCases() {
        JsonArray sc = new JsonArray();
        for (JsonElement e : arr(seed, "saleCases")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject product = productByCode(str(s, "pc"));
            JsonObject client = clientByCode(str(s, "cc"));
            if (product == null || client == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("pd", idOf(product));
            row.addProperty("c", idOf(client));
            row.add("p", number(num(s, "p")));
            row.add("d", number(num(s, "d")));
            sc.add(row);
        }
        return sc;
    }

    /** Opening debts from the seed, then the agent's clients' sales (0), arrivals (1) and cash (2). */
    private JsonArray clientDebts(String agentCode, String deletingDate) {
        JsonArray cd = new JsonArray();
        for (JsonElement e : arr(seed, "clientDebts")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject client = clientByCode(str(s, "cc"));
            if (client == null || !servedBy(client, agentCode)) continue;
            cd.add(debtRow(str(s, "dn"), idOf(client), num(s, "s"), str(s, "d"), (int) num(s, "t")));
        }
        for (JsonObject doc : documents.values()) {
            int trCode = (int) num(doc, "trc");
            JsonObject client = clientById((long) num(doc, "_cid"));
            if ((trCode != 8 && trCode != 3) || client == null || !servedBy(client, agentCode)) continue;
            if (str(doc, "_date").compareTo(deletingDate) <= 0) continue;
            cd.add(debtRow(str(doc, "_no"), idOf(client), num(doc, "t"), str(doc, "_date"), trCode == 8 ? 0 : 1));
        }
        for (JsonObject cash : cashes.values()) {
            JsonObject client = clientById((long) num(cash, "_cid"));
            if (client == null || !servedBy(client, agentCode)) continue;
            if (str(cash, "_date").compareTo(deletingDate) <= 0) continue;
            cd.add(debtRow(str(cash, "_no"), idOf(client), num(cash, "Sum"), str(cash, "_date"), 2));
        }
        return cd;
    }

    private static JsonObject debtRow(String number, long clientId, double sum, String date, int type) {
        JsonObject row = new JsonObject();
        row.addProperty("dn", number);
        row.addProperty("c", clientId);
        row.add("s", number(sum));
        row.addProperty("d", date);
        row.addProperty("t", type);
        return row;
    }

    private JsonArray deliveryAddresses(String agentCode) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(seed, "deliveryAddresses")) {
            JsonObject client = clientByCode(str(e.getAsJsonObject(), "cc"));
            if (client != null && servedBy(client, agentCode)) list.add(e.deepCopy());
        }
        return list;
    }

    /** The agent's documents of one TRCODE dated after the deleting date, as insertinvoicedocs reads them. */
    private JsonArray invoiceDocs(String agentCode, int trCode, String deletingDate) {
        List<JsonObject> selected = new ArrayList<JsonObject>();
        for (JsonObject doc : documents.values()) {
            if (str(doc, "_agent").equals(agentCode) && (int) num(doc, "trc") == trCode
                    && str(doc, "_date").compareTo(deletingDate) > 0)
                selected.add(doc);
        }
        sortByDate(selected);
        JsonArray list = new JsonArray();
        for (JsonObject doc : selected) {
            JsonObject o = new JsonObject();
            double total = num(doc, "t");
            o.add("t", number(total));
            o.addProperty("d", str(doc, "_date"));
            o.addProperty("cc", str(doc, "cc"));
            o.addProperty("cid", (long) num(doc, "_cid"));
            o.add("dsc", number(num(doc, "dsc")));
            o.addProperty("c1", str(doc, "c1"));
            o.addProperty("c3", str(doc, "c3"));
            o.addProperty("c4", str(doc, "c4"));
            // A visit carries "0" (IN) or "1" (OUT) in "p"; the app reads back only the word "IN".
            String p = str(doc, "p");
            o.addProperty("p", trCode == 10 ? (p.equals("0") ? "IN" : "OUT") : p);
            o.addProperty("dc", str(doc, "dc"));
            o.addProperty("w", str(doc, "w"));
            o.addProperty("l", str(doc, "l"));
            o.addProperty("da", str(doc, "da"));
            o.add("tdd", number(total));
            JsonArray lines = new JsonArray();
            for (JsonElement l : doc.getAsJsonArray("ln")) {
                JsonObject line = l.getAsJsonObject();
                JsonObject x = new JsonObject();
                x.add("a", number(num(line, "a")));
                x.addProperty("pc", str(line, "pc"));
                x.addProperty("pid", (long) num(line, "_pid"));
                x.add("p", number(num(line, "p")));
                x.addProperty("l", (int) num(line, "l"));
                x.add("d", number(num(line, "d")));
                for (int i = 2; i <= 6; i++) x.add("d" + i, number(num(line, "d" + i)));
                x.add("v", number(num(line, "v")));
                lines.add(x);
            }
            o.add("ln", lines);
            list.add(o);
        }
        return list;
    }

    private JsonArray cashDocs(String agentCode, String deletingDate) {
        List<JsonObject> selected = new ArrayList<JsonObject>();
        for (JsonObject cash : cashes.values()) {
            if (str(cash, "_agent").equals(agentCode) && str(cash, "_date").compareTo(deletingDate) > 0)
                selected.add(cash);
        }
        sortByDate(selected);
        JsonArray list = new JsonArray();
        for (JsonObject cash : selected) {
            JsonObject o = new JsonObject();
            o.addProperty("date", str(cash, "_date"));
            o.addProperty("description", str(cash, "Description"));
            // One "comment" goes back into both comment fields; the posted "Payment" is not read back.
            o.addProperty("comment", str(cash, "Comment"));
            o.addProperty("clientId", (long) num(cash, "_cid"));
            o.addProperty("clientCode", str(cash, "ClientCode"));
            o.addProperty("agentCode", agentCode);
            o.add("sum", number(num(cash, "Sum")));
            o.addProperty("cashCode", str(cash, "CashCode"));
            list.add(o);
        }
        return list;
    }

    /** Product rows ("pd", getProducts) with the current stock, sorted by main group then sub-group. */
    public synchronized JsonArray productRows(String agentCode) {
        List<String> columns = agentWarehouses(agent(agentCode));
        List<JsonObject> sorted = new ArrayList<JsonObject>(products);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = str(a, "mg").compareTo(str(b, "mg"));
                return c != 0 ? c : str(a, "sg").compareTo(str(b, "sg"));
            }
        });
        JsonArray rows = new JsonArray();
        for (JsonObject p : sorted) {
            JsonObject row = p.deepCopy();
            row.remove("stock");
            for (int i = 1; i <= 15; i++) {
                if (!row.has("p" + i)) row.addProperty("p" + i, 0);
            }
            String code = str(p, "c");
            for (int i = 0; i < STOCK_COLUMNS.length; i++) {
                row.add(STOCK_COLUMNS[i], number(i < columns.size() ? stockOf(code, columns.get(i)) : 0));
            }
            row.add("mw", number(totalStock(code)));
            rows.add(row);
        }
        return rows;
    }

    private JsonArray clientRows(String agentCode) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1; the seed's route days count Monday as 1 .. Sunday as 7.
        int isoToday = today == Calendar.SUNDAY ? 7 : today - 1;
        JsonArray rows = new JsonArray();
        for (JsonObject c : clients) {
            if (!servedBy(c, agentCode)) continue;
            JsonObject row = c.deepCopy();
            row.remove("ob");
            row.remove("routeDays");
            boolean onRoute = false;
            for (JsonElement d : arr(c, "routeDays")) onRoute |= d.getAsInt() == isoToday;
            row.addProperty("rt", onRoute ? "1" : "0");
            row.add("l", number(balanceOf(c, null)));
            rows.add(row);
        }
        return rows;
    }

    private static boolean servedBy(JsonObject client, String agentCode) {
        String a = str(client, "a");
        return a.isEmpty() || a.equals(agentCode);
    }

    // ---------------------------------------------------------------- client statement

    /** core/GetClientExtra: the client's sales, orders, arrivals and cash between two days, in date order. */
    public synchronized JsonArray statement(String clientCode, String fromDay, String toDay) {
        JsonArray rows = new JsonArray();
        JsonObject client = clientByCode(clientCode);
        if (client == null) return rows;
        long id = idOf(client);
        List<JsonObject> selected = new ArrayList<JsonObject>();
        for (JsonObject doc : documents.values()) {
            int trCode = (int) num(doc, "trc");
            if ((trCode == 8 || trCode == 6 || trCode == 3) && (long) num(doc, "_cid") == id && inRange(day(doc), fromDay, toDay))
                selected.add(doc);
        }
        for (JsonObject cash : cashes.values()) {
            if ((long) num(cash, "_cid") == id && inRange(day(cash), fromDay, toDay)) selected.add(cash);
        }
        sortByDate(selected);
        for (JsonObject doc : selected) {
            boolean isCash = !doc.has("trc");
            JsonObject row = new JsonObject();
            row.addProperty("t", isCash ? "Cash" : label((int) num(doc, "trc")));
            row.add("tl", number(isCash ? -num(doc, "Sum") : debtEffect(doc)));
            row.addProperty("inm", str(doc, "_no"));
            row.addProperty("id", isCash ? str(doc, "Guid") : str(doc, "g"));
            row.addProperty("dt", str(doc, "_date").replace('-', '/'));
            rows.add(row);
        }
        return rows;
    }

    /** core/GetClientExtraLine: the lines of one statement row (none for cash). */
    public synchronized JsonArray statementLines(String id) {
        JsonArray rows = new JsonArray();
        JsonObject doc = documents.get(id);
        if (doc == null) return rows;
        for (JsonElement l : doc.getAsJsonArray("ln")) {
            JsonObject line = l.getAsJsonObject();
            JsonObject product = productByCode(str(line, "pc"));
            JsonObject row = new JsonObject();
            row.addProperty("pn", product == null ? str(line, "pc") : str(product, "nm"));
            row.addProperty("pd", str(line, "pc"));
            row.add("pr", number(num(line, "p")));
            row.add("am", number(num(line, "a")));
            row.add("d1", number(num(line, "d")));
            for (int i = 2; i <= 6; i++) row.add("d" + i, number(num(line, "d" + i)));
            row.add("vt", number(num(line, "v")));
            rows.add(row);
        }
        return rows;
    }

    // ---------------------------------------------------------------- reports

    /**
     * report/getreport: the definition is found by name and computed from the stored documents.
     * Parameters arrive as "@date1"/"@date2" (yyyyMMdd), "@clientCode", "@productCode",
     * "@agentCode" and "@otherAgents" ("A1','A2").
     */
    public synchronized JsonArray report(String agentCode, String name, JsonObject parameters) {
        JsonObject definition = null;
        for (JsonElement e : arr(seed, "reports")) {
            if (str(e.getAsJsonObject(), "name").equals(name)) definition = e.getAsJsonObject();
        }
        if (definition == null) throw new IllegalArgumentException("Unknown report: " + name);
        String from = reportDay(str(parameters, "@date1"), "0000-00-00");
        String to = reportDay(str(parameters, "@date2"), "9999-99-99");
        Set<String> agentCodes = reportAgents(agentCode, parameters);
        String kind = str(definition, "kind");
        if (kind.equals("salesByProduct")) return salesByProduct(agentCodes, from, to);
        if (kind.equals("clientStatement")) return clientStatement(str(parameters, "@clientCode"), from, to);
        if (kind.equals("cashByCard")) return cashByCard(agentCodes, from, to);
        if (kind.equals("stock")) return stockReport(agentCode);
        if (kind.equals("productMovements")) return productMovements(agentCodes, str(parameters, "@productCode"), from, to);
        throw new IllegalArgumentException("Report " + name + " has no computation");
    }

    private Set<String> reportAgents(String agentCode, JsonObject parameters) {
        Set<String> allowed = new LinkedHashSet<String>();
        allowed.add(agentCode);
        for (JsonElement e : arr(agent(agentCode).getAsJsonObject("settings"), "oas")) allowed.add(e.getAsString());
        Set<String> result = new LinkedHashSet<String>();
        if (parameters.has("@otherAgents")) {
            for (String a : str(parameters, "@otherAgents").split("','")) {
                if (allowed.contains(a.trim())) result.add(a.trim());
            }
        } else {
            result.add(agentCode);
        }
        return result;
    }

    private static String reportDay(String yyyymmdd, String fallback) {
        if (yyyymmdd.length() != 8) return fallback;
        return yyyymmdd.substring(0, 4) + "-" + yyyymmdd.substring(4, 6) + "-" + yyyymmdd.substring(6, 8);
    }

    private JsonArray salesByProduct(Set<String> agentCodes, String from, String to) {
        Map<String, double[]> totals = new TreeMap<String, double[]>();
        for (JsonObject doc : documents.values()) {
            if ((int) num(doc, "trc") != 8 || !agentCodes.contains(str(doc, "_agent")) || !inRange(day(doc), from, to))
                continue;
            for (JsonElement l : doc.getAsJsonArray("ln")) {
                JsonObject line = l.getAsJsonObject();
                double[] t = totals.get(str(line, "pc"));
                if (t == null) totals.put(str(line, "pc"), t = new double[2]);
                t[0] += num(line, "a");
                t[1] += lineNet(line);
            }
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, double[]> e : totals.entrySet()) {
            JsonObject product = productByCode(e.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("Code", e.getKey());
            row.addProperty("Product", product == null ? "" : str(product, "nm"));
            row.add("Amount", number(round(e.getValue()[0], 3)));
            row.add("Total", number(round(e.getValue()[1], 2)));
            rows.add(row);
        }
        return rows;
    }

    private JsonArray clientStatement(String clientCode, String from, String to) {
        JsonArray rows = new JsonArray();
        JsonObject client = clientByCode(clientCode);
        if (client == null) return rows;
        double balance = balanceOf(client, from);
        rows.add(statementRow(from, "Opening balance", "", 0, 0, balance));
        JsonArray movements = statement(clientCode, from, to);
        for (JsonElement e : movements) {
            JsonObject m = e.getAsJsonObject();
            double amount = num(m, "tl");
            balance = round(balance + amount, 2);
            rows.add(statementRow(str(m, "dt").replace('/', '-'), str(m, "t"), str(m, "inm"),
                    amount > 0 ? amount : 0, amount < 0 ? -amount : 0, balance));
        }
        return rows;
    }

    private static JsonObject statementRow(String date, String document, String number, double debit, double credit, double balance) {
        JsonObject row = new JsonObject();
        row.addProperty("Date", date);
        row.addProperty("Document", document);
        row.addProperty("Number", number);
        row.add("Debit", number(round(debit, 2)));
        row.add("Credit", number(round(credit, 2)));
        row.add("Balance", number(round(balance, 2)));
        return row;
    }

    private JsonArray cashByCard(Set<String> agentCodes, String from, String to) {
        Map<String, double[]> totals = new TreeMap<String, double[]>();
        for (JsonObject cash : cashes.values()) {
            if (!agentCodes.contains(str(cash, "_agent")) || !inRange(day(cash), from, to)) continue;
            double[] t = totals.get(str(cash, "CashCode"));
            if (t == null) totals.put(str(cash, "CashCode"), t = new double[2]);
            t[0]++;
            t[1] += num(cash, "Sum");
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, double[]> e : totals.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("Cash card", e.getKey());
            row.addProperty("Count", (long) e.getValue()[0]);
            row.add("Sum", number(round(e.getValue()[1], 2)));
            rows.add(row);
        }
        return rows;
    }

    private JsonArray stockReport(String agentCode) {
        List<String> codes = agentWarehouses(agent(agentCode));
        JsonArray rows = new JsonArray();
        for (JsonObject p : products) {
            JsonObject row = new JsonObject();
            row.addProperty("Code", str(p, "c"));
            row.addProperty("Product", str(p, "nm"));
            for (String w : codes) row.add(w, number(stockOf(str(p, "c"), w)));
            row.add("Total", number(totalStock(str(p, "c"))));
            rows.add(row);
        }
        return rows;
    }

    private JsonArray productMovements(Set<String> agentCodes, String productCode, String from, String to) {
        List<JsonObject> selected = new ArrayList<JsonObject>();
        for (JsonObject doc : documents.values()) {
            int trCode = (int) num(doc, "trc");
            if ((trCode == 8 || trCode == 6 || trCode == 3 || trCode == 25)
                    && agentCodes.contains(str(doc, "_agent")) && inRange(day(doc), from, to))
                selected.add(doc);
        }
        sortByDate(selected);
        JsonArray rows = new JsonArray();
        for (JsonObject doc : selected) {
            int trCode = (int) num(doc, "trc");
            for (JsonElement l : doc.getAsJsonArray("ln")) {
                JsonObject line = l.getAsJsonObject();
                if (!str(line, "pc").equals(productCode)) continue;
                double amount = num(line, "a");
                boolean arrival = trCode == 3;
                JsonObject row = new JsonObject();
                row.addProperty("Date", str(doc, "_date"));
                row.addProperty("Document", label(trCode));
                row.addProperty("Number", str(doc, "_no"));
                row.addProperty("Client", str(doc, "cc"));
                row.addProperty("Warehouse", trCode == 25 ? str(doc, "w") + ">" + str(doc, "iw") : str(doc, "w"));
                row.add("In", number(arrival || trCode == 25 ? amount : 0));
                row.add("Out", number(arrival ? 0 : amount));
                rows.add(row);
            }
        }
        return rows;
    }

    /** a·p·Π(1−dᵢ/100)·(1+v/100), rounded to 2, as the app computes a line. */
    static double lineNet(JsonObject line) {
        double net = num(line, "a") * num(line, "p") * (1 - num(line, "d") / 100);
        for (int i = 2; i <= 6; i++) net *= 1 - num(line, "d" + i) / 100;
        return round(net * (1 + num(line, "v") / 100), 2);
    }

    // ---------------------------------------------------------------- print formats and images

    public synchronized JsonArray printFormats() {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(seed, "printFormats")) {
            JsonObject f = e.getAsJsonObject();
            StringBuilder content = new StringBuilder();
            for (JsonElement line : arr(f, "content")) content.append(line.getAsString()).append("\n");
            JsonObject o = new JsonObject();
            o.addProperty("title", str(f, "title"));
            o.addProperty("content", content.toString());
            o.addProperty("module", (int) num(f, "module"));
            list.add(o);
        }
        return list;
    }

    /** The image for a sub-group name or product code as the app sends it ("." written as "$"). */
    public synchronized File image(String name) {
        JsonObject images = seed.has("images") ? seed.getAsJsonObject("images") : new JsonObject();
        String path = str(images, name);
        if (path.isEmpty()) path = str(images, name.replace('$', '.'));
        if (path.isEmpty()) return null;
        File file = new File(dataDir, path);
        return file.isFile() ? file : null;
    }

    // ---------------------------------------------------------------- helpers

    public synchronized JsonObject clientByCode(String code) {
        for (JsonObject c : clients) if (str(c, "c").equals(code)) return c;
        return null;
    }

    private JsonObject clientById(long id) {
        for (JsonObject c : clients) if (idOf(c) == id) return c;
        return null;
    }

    public synchronized JsonObject productByCode(String code) {
        for (JsonObject p : products) if (str(p, "c").equals(code)) return p;
        return null;
    }

    private static long idOf(JsonObject o) {
        return o == null ? 0 : (long) num(o, "id");
    }

    private Set<String> receivedBy(String agentCode) {
        Set<String> set = received.get(agentCode);
        if (set == null) {
            set = new LinkedHashSet<String>();
            received.put(agentCode, set);
        }
        return set;
    }

    private String nextNumber(String series) {
        Integer n = counters.get(series);
        n = n == null ? 1 : n + 1;
        counters.put(series, n);
        return prefix(series) + String.format(Locale.US, "%06d", n);
    }

    private static String prefix(String series) {
        if (series.equals("cash")) return "CS";
        if (series.equals("8")) return "SL";
        if (series.equals("6")) return "OR";
        if (series.equals("3")) return "AR";
        if (series.equals("25")) return "MV";
        if (series.equals("10")) return "VS";
        return "CN";
    }

    private static String label(int trCode) {
        switch (trCode) {
            case 8: return "Sale";
            case 6: return "Order";
            case 3: return "Arrival";
            case 25: return "Move";
            case 10: return "Visit";
            default: return "Counting";
        }
    }

    private static String day(JsonObject doc) {
        String date = str(doc, "_date");
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    private static boolean inRange(String day, String from, String to) {
        return day.compareTo(from) >= 0 && day.compareTo(to) <= 0;
    }

    private static void sortByDate(List<JsonObject> list) {
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return str(a, "_date").compareTo(str(b, "_date"));
            }
        });
    }

    private static String dateOrNow(String text) {
        String date = normalizeDate(text);
        return date != null ? date : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Reads the date texts the app sends: Gson's default en-US text ("Jan 5, 2024, 1:05:09 PM", with
     * or without the comma after the year, possibly with a narrow no-break space before PM), the
     * photo-answer header "dd.MM.yyyy hh:mm:ss", and ISO text. Returns "yyyy-MM-dd HH:mm:ss" or null.
     */
    static String normalizeDate(String text) {
        if (text == null) return null;
        String s = text.replace('\u202F', ' ').replace('\u00A0', ' ').trim().replaceAll("\\s+", " ");
        if (s.isEmpty()) return null;
        List<String> patterns = Arrays.asList("MMM d, yyyy, h:mm:ss a", "MMM d, yyyy h:mm:ss a", DATE_FORMAT,
                "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy HH:mm:ss", "yyyy-MM-dd");
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(s, position);
            if (date != null && position.getIndex() == s.length())
                return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
        }
        try {
            Date date = new Gson().fromJson(new JsonPrimitive(s), Date.class);
            if (date != null) return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key) {
        String value = str(o, key).replace(',', '.').trim();
        try {
            return value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key, boolean fallback) {
        String value = str(o, key);
        return value.isEmpty() ? fallback : Boolean.parseBoolean(value);
    }

    static double round(double value, int digits) {
        double factor = Math.pow(10, digits);
        return Math.round(value * factor) / factor;
    }

    /** Plain JSON numbers: whole values without ".0", others as Java prints a double. */
    static JsonPrimitive number(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15) return new JsonPrimitive((long) value);
        return new JsonPrimitive(value);
    }
}
