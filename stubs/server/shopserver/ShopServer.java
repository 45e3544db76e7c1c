/*
 * Stand-in for the shop's SOAP web service, for running and testing the app here; the real service
 * cannot be reached from this machine. A small SOAP 1.1 server on 127.0.0.1 (the JDK's HttpServer,
 * DOM for the XML, Gson for the JSON): every request must carry an AuthHeader with user "admin"
 * and the admin password it was started with; the Body's first element names the operation and
 * its children are the parameters; each answer is one string in the .NET style
 * (<OpResponse><OpResult>text</OpResult></OpResponse>). It starts from a seed file of branches,
 * items and customers, keeps in memory what the app uploads, and answers every operation from
 * what it holds.
 *
 * Run: java -cp <classes>:<gson.jar> shopserver.ShopServer [port] [adminPassword] [seedFile]
 * (or SHOP_PORT, SHOP_ADMIN_PASSWORD, SHOP_SEED; defaults 8765, admin, stubs/server/shopserver/seed.json).
 * Tests: ShopServer s = ShopServer.start(0, "secret", Paths.get(ShopServer.DEFAULT_SEED)); s.port(); s.stop();
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ShopServer {
    public static final String DEFAULT_SEED = "stubs/server/shopserver/seed.json";
    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_PASSWORD = "admin";

    private static final String NS = "http://tempuri.org/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Dates inside uploaded documents, as the app's sync queries write them (strftime '%d-%m-%Y'). */
    private static final DateTimeFormatter DOC_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** The four kinds of document the app uploads. */
    public enum Kind { B2C, B2B, RETURN, RECEIPT }

    public static final class Branch {
        public int BranchId;
        public String BranchName;
    }

    /** A customer as held: the app's Customers fields plus its branch; Balance is the opening balance. */
    public static final class Customer {
        public int CustomerId;
        public String CustomerName;
        public String CustomerAddress1;
        public String CustomerAddress2;
        public String CustomerMobile;
        public String CustomerCompanyId;
        public String CustomerRemarks;
        public String CustomerTaxNo;
        public double Balance;
        public int BranchId;
    }

    /** One barcode row, field for field the app's Barcodes.Barcode. */
    public static final class Item {
        public int BarcodeItemId;
        public int BarcodeId;
        public int BarcodeUOMId;
        public String Barcode;
        public String UOMName;
        public String BarcodeDescription;
        public String BarcodeShortDescription;
        public String ItemHSNCode;
        public double BarcodeQuantity;
        public double BarcodeCostPrice;
        public double BarcodeRetailPrice;
        public double BarcodeWarehousePrice;
        public double BarcodeWholesalePrice;
        public double BIStockQty;
        public double BarcodeMRP;
        public double ItemIGST;
        public double ItemCGST;
        public double ItemSGST;
        public double ItemVAT;
        public double ItemCess;
        public double ItemKFC;
        public boolean ItemTaxIncludedInCostPrice;
        public boolean ItemTaxIncludedInRetailPrice;
        public boolean BarcodeIsPrimary;
    }

    /** One uploaded document: its header (and lines) exactly as the app sent them. */
    public static final class Document {
        public final Kind kind;
        public final int id;
        public final int branchId;
        public final LocalDate date;
        public final String tranId;
        public final JsonObject header;
        public final List<JsonObject> lines;

        Document(Kind kind, int id, int branchId, LocalDate date, String tranId, JsonObject header, List<JsonObject> lines) {
            this.kind = kind;
            this.id = id;
            this.branchId = branchId;
            this.date = date;
            this.tranId = tranId;
            this.header = header;
            this.lines = lines;
        }

        /** A header field as text, name matched without regard to case; null when absent. */
        public String field(String name) {
            return str(header, name);
        }

        Document copy() {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : lines) l.add(o.deepCopy());
            return new Document(kind, id, branchId, date, tranId, header.deepCopy(), l);
        }
    }

    /** Answered as an HTTP 500 SOAP Fault. */
    private static final class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A document or customer the server cannot read. */
    private static final class BadData extends Exception {
        BadData(String message) {
            super(message);
        }
    }

    private final HttpServer http;
    private final String adminPassword;
    private final List<Branch> branches = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Customer> customers = new ArrayList<>();
    private final Map<Kind, List<Document>> documents = new EnumMap<>(Kind.class);

    private ShopServer(int port, String adminPassword, Path seedFile) throws IOException {
        this.adminPassword = adminPassword;
        for (Kind k : Kind.values()) documents.put(k, new ArrayList<>());
        loadSeed(seedFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static ShopServer start(int port, String adminPassword, Path seedFile) throws IOException {
        ShopServer s = new ShopServer(port, adminPassword, seedFile);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to type on the app's Parameter screen. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Copies of the documents of one kind held now, in the order they were stored. */
    public synchronized List<Document> documents(Kind kind) {
        List<Document> out = new ArrayList<>();
        for (Document d : documents.get(kind)) out.add(d.copy());
        return out;
    }

    /** Copies of the customers held now (seed and saved), Balance being the opening balance. */
    public synchronized List<Customer> customers() {
        List<Customer> out = new ArrayList<>();
        for (Customer c : customers) out.add(GSON.fromJson(GSON.toJsonTree(c), Customer.class));
        return out;
    }

    /** Copies of the barcode rows held. */
    public synchronized List<Item> items() {
        List<Item> out = new ArrayList<>();
        for (Item i : items) out.add(GSON.fromJson(GSON.toJsonTree(i), Item.class));
        return out;
    }

    /** The balance the server reports for a customer: opening balance plus what the documents add. */
    public synchronized double balance(int customerId) {
        Customer c = customer(customerId);
        return c == null ? 0 : balanceOf(c);
    }

    public static void main(String[] args) throws IOException {
        String portText = args.length > 0 ? args[0] : env("SHOP_PORT", String.valueOf(DEFAULT_PORT));
        String password = args.length > 1 ? args[1] : env("SHOP_ADMIN_PASSWORD", DEFAULT_PASSWORD);
        String seed = args.length > 2 ? args[2] : env("SHOP_SEED", DEFAULT_SEED);
        ShopServer s = start(Integer.parseInt(portText.trim()), password, Paths.get(seed));
        System.out.println("Shop web service stand-in listening on " + s.url() + " (seed " + seed + ")");
    }

    private static String env(String name, String fallback) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    // ---- seed ----

    private void loadSeed(Path seedFile) throws IOException {
        JsonObject seed;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Cannot read seed file " + seedFile + ": " + e.getMessage(), e);
        }
        if (seed.has("Branches"))
            for (JsonElement e : seed.getAsJsonArray("Branches")) branches.add(GSON.fromJson(e, Branch.class));
        if (seed.has("Barcode"))
            for (JsonElement e : seed.getAsJsonArray("Barcode")) items.add(GSON.fromJson(e, Item.class));
        if (seed.has("Customer"))
            for (JsonElement e : seed.getAsJsonArray("Customer")) customers.add(GSON.fromJson(e, Customer.class));
    }

    // ---- HTTP and SOAP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 200, "text/plain; charset=utf-8", "Shop web service stand-in: POST SOAP 1.1 requests here.\n");
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            try {
                Element envelope = parseXml(body);
                checkAuth(envelope);
                Element op = operation(envelope);
                String name = op.getLocalName();
                String result = call(name, parameters(op));
                send(ex, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"" + NS + "\"><"
                        + name + "Result>" + escape(result) + "</" + name + "Result></" + name + "Response>"));
            } catch (Fault f) {
                send(ex, 500, "text/xml; charset=utf-8", fault(f.code, f.getMessage()));
            } catch (RuntimeException e) {
                send(ex, 500, "text/xml; charset=utf-8", fault("soap:Server", "Server error: " + e));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String envelope(String bodyContent) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + bodyContent + "</soap:Body></soap:Envelope>";
    }

    private static String fault(String code, String message) {
        return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(message)
                + "</faultstring><detail /></soap:Fault>");
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private static Element parseXml(byte[] body) throws Fault {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            if (!"Envelope".equals(root.getLocalName())) throw new Fault("soap:Client", "Not a SOAP envelope");
            return root;
        } catch (Fault f) {
            throw f;
        } catch (Exception e) {
            throw new Fault("soap:Client", "Cannot read the request XML: " + e.getMessage());
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE) out.add((Element) n);
        return out;
    }

    private static Element child(Element parent, String localName, String ns) {
        for (Element e : children(parent))
            if (localName.equals(e.getLocalName()) && (ns == null || ns.equals(e.getNamespaceURI()))) return e;
        return null;
    }

    private void checkAuth(Element envelope) throws Fault {
        Element header = child(envelope, "Header", null);
        Element auth = header == null ? null : child(header, "AuthHeader", NS);
        if (auth == null) throw new Fault("soap:Client", "Authentication failed: no AuthHeader");
        Element user = child(auth, "UserName", null);
        Element pass = child(auth, "Password", null);
        if (user == null || pass == null || !"admin".equals(user.getTextContent())
                || !adminPassword.equals(pass.getTextContent()))
            throw new Fault("soap:Client", "Authentication failed: wrong user name or password");
    }

    private static Element operation(Element envelope) throws Fault {
        Element body = child(envelope, "Body", null);
        List<Element> ops = body == null ? List.of() : children(body);
        if (ops.isEmpty()) throw new Fault("soap:Client", "Empty SOAP Body");
        return ops.get(0);
    }

    /** Parameter name to text; a parameter sent as nil maps to null. */
    private static Map<String, String> parameters(Element op) {
        Map<String, String> p = new LinkedHashMap<>();
        for (Element e : children(op)) {
            String nil = e.getAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "nil");
            if (nil.isEmpty()) nil = e.getAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "null");
            p.put(e.getLocalName(), "true".equals(nil) ? null : e.getTextContent());
        }
        return p;
    }

    private static int intParam(Map<String, String> p, String name) throws Fault {
        String v = p.get(name);
        if (v == null) throw new Fault("soap:Client", "Missing parameter " + name);
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fault("soap:Client", "Parameter " + name + " is not an integer: " + v);
        }
    }

    /** Dates as the app sends them (dd-MMM-yyyy; the month name in English or the default locale). */
    private static LocalDate dateParam(Map<String, String> p, String name) throws Fault {
        String v = p.get(name);
        if (v == null) throw new Fault("soap:Client", "Missing parameter " + name);
        LocalDate d = parseDate(v.trim(), "d-MMM-yyyy", Locale.ENGLISH, Locale.US, Locale.getDefault());
        if (d == null) d = parseDate(v.trim(), "d-M-yyyy", Locale.ROOT);
        if (d == null) d = parseDate(v.trim(), "d/M/yyyy", Locale.ROOT);
        if (d == null) d = parseDate(v.trim(), "yyyy-M-d", Locale.ROOT);
        if (d == null) throw new Fault("soap:Client", "Parameter " + name + " is not a date: " + v);
        return d;
    }

    private static LocalDate parseDate(String text, String pattern, Locale... locales) {
        for (Locale l : locales) {
            try {
                DateTimeFormatter f = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern).toFormatter(l);
                return LocalDate.parse(text, f);
            } catch (RuntimeException ignored) {
                // try the next locale
            }
        }
        return null;
    }

    // ---- operations ----

    private synchronized String call(String op, Map<String, String> p) throws Fault {
        switch (op) {
            case "HelloWorld":
                return "Hello World";
            case "GetMaxTranID":
                return maxTranIds(intParam(p, "BranchId"));
            case "GetItemDataEx2":
                intParam(p, "BranchId");
                return itemsJson();
            case "GetCustomerDataEx3":
                return customersJson(intParam(p, "BranchId"));
            case "GetCustomerDataEx2":
                return customersJson(null);
            case "SaveCustomer3":
                return saveCustomer(p.get("jsonString"), intParam(p, "customerId"));
            case "SaveB2CSaleInvoiceEx":
                return saveDocument(Kind.B2C, p.get("jsonString"));
            case "SaveB2BSaleInvoiceEx":
                return saveDocument(Kind.B2B, p.get("jsonString"));
            case "SaveSaleReturnEx":
                return saveDocument(Kind.RETURN, p.get("jsonString"));
            case "SaveReceipt":
                return saveDocument(Kind.RECEIPT, p.get("jsonString"));
            case "GetSaleInvoiceB2CData":
                return saleInvoices(dateParam(p, "FromDate"), dateParam(p, "ToDate"), intParam(p, "BranchId"), intParam(p, "CustomerId"));
            case "GetB2CSaleMasterDataByID":
                return saleMaster(intParam(p, "InvoiceId"));
            case "GetB2CSaleDetailDataByID":
                return saleDetail(intParam(p, "InvoiceId"));
            case "SaleInvoiceB2CSummaryReport":
                return saleSummary(dateParam(p, "FromDate"), dateParam(p, "ToDate"), intParam(p, "BranchId"));
            case "SaleReturnSummaryReport":
                return returnSummary(dateParam(p, "FromDate"), dateParam(p, "ToDate"), intParam(p, "BranchId"));
            default:
                throw new Fault("soap:Client", "Unknown operation: " + op);
        }
    }

    private static String wrap(String listName, JsonArray rows) {
        JsonObject o = new JsonObject();
        o.add(listName, rows);
        return GSON.toJson(o);
    }

    private String maxTranIds(int branchId) {
        JsonObject row = new JsonObject();
        row.addProperty("MaxB2BId", maxId(Kind.B2B, branchId));
        row.addProperty("MaxB2CId", maxId(Kind.B2C, branchId));
        row.addProperty("MaxReturnId", maxId(Kind.RETURN, branchId));
        row.addProperty("MaxReceiptId", maxId(Kind.RECEIPT, branchId));
        JsonArray rows = new JsonArray();
        rows.add(row);
        return wrap("TranID", rows);
    }

    private int maxId(Kind kind, int branchId) {
        int max = 0;
        for (Document d : documents.get(kind))
            if (d.branchId == branchId) max = Math.max(max, d.id);
        return max;
    }

    private String itemsJson() {
        JsonArray rows = new JsonArray();
        for (Item i : items) rows.add(GSON.toJsonTree(i));
        return wrap("Barcode", rows);
    }

    /** branchId null means every branch. */
    private String customersJson(Integer branchId) {
        JsonArray rows = new JsonArray();
        for (Customer c : customers) {
            if (branchId != null && c.BranchId != branchId) continue;
            JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
            o.remove("BranchId");
            o.addProperty("Balance", balanceOf(c));
            rows.add(o);
        }
        return wrap("Customer", rows);
    }

    private Customer customer(Integer id) {
        if (id == null) return null;
        for (Customer c : customers)
            if (c.CustomerId == id) return c;
        return null;
    }

    /** Opening balance, plus credit sales, less credit returns and receipts from the customer. */
    private double balanceOf(Customer c) {
        double b = c.Balance;
        for (Kind k : new Kind[]{Kind.B2C, Kind.B2B, Kind.RETURN}) {
            String p = k == Kind.RETURN ? "SRM" : "SIM";
            for (Document d : documents.get(k)) {
                Integer cid = intOrNull(d.header, p + "CustomerId");
                if (cid == null || cid != c.CustomerId || !"R".equals(str(d.header, p + "PayMode"))) continue;
                double net = numOrZero(d.header, p + "NetAmount");
                b += k == Kind.RETURN ? -net : net;
            }
        }
        for (Document d : documents.get(Kind.RECEIPT)) {
            Integer cid = intOrNull(d.header, "ReceiptFromAccountId");
            if (cid != null && cid == c.CustomerId) b -= numOrZero(d.header, "ReceiptAmount");
        }
        return Math.round(b * 100.0) / 100.0;
    }

    /**
     * Takes {CustomerData:{...}} as NewCustomer builds it (the branch travels in CustomerAadharNo,
     * the balance in CustomerOpeningBalance) and answers the customer's id.
     */
    private String saveCustomer(String json, int customerId) throws Fault {
        try {
            JsonObject root = parseObject(json);
            JsonElement data = get(root, "CustomerData");
            if (data == null || !data.isJsonObject()) throw new BadData("no CustomerData object");
            JsonObject o = data.getAsJsonObject();
            String name = str(o, "CustomerName");
            if (name == null || name.trim().isEmpty()) throw new BadData("CustomerName is empty");
            Customer c = customerId == -1 ? null : customer(customerId);
            if (c == null) {
                c = new Customer();
                int max = 0;
                for (Customer x : customers) max = Math.max(max, x.CustomerId);
                c.CustomerId = customerId == -1 ? max + 1 : customerId;
                customers.add(c);
            }
            c.CustomerName = name.trim();
            c.CustomerAddress1 = str(o, "CustomerAddress1");
            c.CustomerAddress2 = str(o, "CustomerAddress2");
            c.CustomerMobile = str(o, "CustomerMobile");
            c.CustomerTaxNo = str(o, "CustomerTaxNo");
            c.CustomerRemarks = str(o, "CustomerRemarks");
            c.CustomerCompanyId = str(o, "CustomerCompanyId");
            c.Balance = num(o, "CustomerOpeningBalance", 0.0);
            Integer branch = intOrNull(o, "CustomerAadharNo");
            if (branch != null) c.BranchId = branch;
            return String.valueOf(c.CustomerId);
        } catch (BadData e) {
            throw new Fault("soap:Client", "Cannot read the customer: " + e.getMessage());
        }
    }

    /** Stores a document as Setup builds it; "SUCCESS", or "ERROR: ..." when it cannot be read. */
    private String saveDocument(Kind kind, String json) {
        try {
            Document d = readDocument(kind, json);
            List<Document> list = documents.get(kind);
            list.removeIf(x -> x.id == d.id && x.branchId == d.branchId);
            list.add(d);
            return "SUCCESS";
        } catch (BadData e) {
            return "ERROR: " + e.getMessage();
        }
    }

    private static Document readDocument(Kind kind, String json) throws BadData {
        JsonObject root = parseObject(json);
        if (kind == Kind.RECEIPT) {
            JsonObject h = firstObject(root, "ReceiptData");
            int id = requireInt(h, "ReceiptId");
            int branch = requireInt(h, "ReceiptBranchId");
            LocalDate date = requireDate(h, "ReceiptDate");
            String tranId = requireText(h, "ReceiptTranId");
            num(h, "ReceiptAmount", null);
            requireInt(h, "ReceiptFromAccountId");
            return new Document(kind, id, branch, date, tranId, h, new ArrayList<>());
        }
        boolean ret = kind == Kind.RETURN;
        String m = ret ? "SRM" : "SIM";
        String l = ret ? "SRD" : "SID";
        JsonObject h = firstObject(root, ret ? "SRHeader" : "SIHeader");
        int id = requireInt(h, m + "Id");
        int branch = requireInt(h, m + "BranchId");
        LocalDate date = requireDate(h, m + "Date");
        String tranId = requireText(h, m + "TranId");
        requireText(h, m + "PayMode");
        for (String f : new String[]{"ItemQuantity", "ItemGrossAmount", "ItemDiscount", "TaxableAmount", "TotalTax", "NetAmount"})
            num(h, m + f, null);
        JsonElement detail = get(root, ret ? "SRDetail" : "SIDetail");
        if (detail == null || !detail.isJsonArray()) throw new BadData((ret ? "SRDetail" : "SIDetail") + " is not a list");
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : detail.getAsJsonArray()) {
            if (!e.isJsonObject()) throw new BadData("a detail line is not an object");
            JsonObject line = e.getAsJsonObject();
            requireInt(line, l + "BarCodeId");
            num(line, l + "Quantity", null);
            num(line, l + "UnitPrice", null);
            num(line, l + "NetAmount", null);
            lines.add(line);
        }
        return new Document(kind, id, branch, date, tranId, h, lines);
    }

    private List<Document> inRange(Kind kind, LocalDate from, LocalDate to, int branchId) {
        List<Document> out = new ArrayList<>();
        for (Document d : documents.get(kind))
            if (d.branchId == branchId && !d.date.isBefore(from) && !d.date.isAfter(to)) out.add(d);
        return out;
    }

    private String saleInvoices(LocalDate from, LocalDate to, int branchId, int customerId) {
        List<Document> list = inRange(Kind.B2C, from, to, branchId);
        list.sort(Comparator.comparingInt((Document d) -> d.id).reversed());
        JsonArray rows = new JsonArray();
        for (Document d : list) {
            Integer cid = intOrNull(d.header, "SIMCustomerId");
            if (customerId != -1 && (cid == null || cid != customerId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("SIMId", d.id);
            o.addProperty("SIMTranId", d.tranId);
            o.addProperty("SIMDate", d.date.format(DOC_DATE));
            o.addProperty("SIMPayMode", str(d.header, "SIMPayMode"));
            o.addProperty("SIMCustomerName", customerName(d.header, "SIM"));
            o.addProperty("SIMNetAmount", numOrZero(d.header, "SIMNetAmount"));
            rows.add(o);
        }
        return wrap("SaleInvoice", rows);
    }

    private String customerName(JsonObject h, String prefix) {
        String n = str(h, prefix + "CustomerName");
        if (n != null) return n;
        Customer c = customer(intOrNull(h, prefix + "CustomerId"));
        return c == null ? null : c.CustomerName;
    }

    /** The latest stored B2C invoice with that id (ids are the app's own, so several branches may share one). */
    private Document b2c(int id) {
        List<Document> list = documents.get(Kind.B2C);
        for (int i = list.size() - 1; i >= 0; i--)
            if (list.get(i).id == id) return list.get(i);
        return null;
    }

    private String saleMaster(int invoiceId) {
        JsonArray rows = new JsonArray();
        Document d = b2c(invoiceId);
        if (d != null) {
            JsonObject h = d.header;
            Integer cid = intOrNull(h, "SIMCustomerId");
            Customer c = customer(cid);
            JsonObject o = new JsonObject();
            o.addProperty("SIMId", d.id);
            o.addProperty("SIMCompanyId", str(h, "SIMCompanyId"));
            Integer user = intOrNull(h, "SIMCreatedUser");
            o.addProperty("SIMCreatedUser", user == null ? 0 : user);
            o.addProperty("SIMCreatedTime", str(h, "SIMCreatedTime"));
            o.addProperty("SIMPayMode", str(h, "SIMPayMode"));
            o.addProperty("SIMCustomerId", cid);
            o.addProperty("SIMCustomerName", customerName(h, "SIM"));
            if (c != null) {
                o.addProperty("CustomerName", c.CustomerName);
                o.addProperty("CustomerAddress1", c.CustomerAddress1);
                o.addProperty("CustomerAddress2", c.CustomerAddress2);
                o.addProperty("CustomerRemarks", c.CustomerRemarks);
                o.addProperty("CustomerMobile", c.CustomerMobile);
                o.addProperty("CustomerTaxNo", c.CustomerTaxNo);
                o.addProperty("CustomerOpeningBalance", balanceOf(c));
            }
            o.addProperty("SIMDate", d.date.format(DOC_DATE));
            o.addProperty("SIMBranchId", d.branchId);
            o.addProperty("CustomerId", cid);
            for (String f : new String[]{"SIMCashDiscount", "SIMItemDiscount", "SIMItemGrossAmount", "SIMItemQuantity",
                    "SIMItemNetAmount", "SIMTaxableAmount", "SIMNonTaxableAmount", "SIMNetAmount", "SIMTotalTax", "SIMTotalCostPrice"})
                o.addProperty(f, numOrZero(h, f));
            o.addProperty("SIMStatus", "F");
            o.addProperty("SIMTranId", d.tranId);
            o.addProperty("SIMTaxMode", str(h, "SIMTaxMode"));
            o.addProperty("SIMReturnAmount", 0.0);
            o.addProperty("SIMIsSync", 1);
            rows.add(o);
        }
        return wrap("SaleMaster", rows);
    }

    private String saleDetail(int invoiceId) {
        JsonArray rows = new JsonArray();
        Document d = b2c(invoiceId);
        if (d != null) {
            for (JsonObject line : d.lines) {
                JsonObject o = new JsonObject();
                for (String f : new String[]{"SIDId", "SIDSIMId", "SIDBarCodeId", "SIDUOMId"})
                    o.addProperty(f, intOrNull(line, f));
                for (String f : new String[]{"SIDMRP", "SIDQuantity", "SIDCostPrice", "SIDUnitPrice", "SIDActualUnitPrice",
                        "SIDDiscountPercent", "SIDDiscount", "SIDGrossAmount", "SIDTaxableAmount", "SIDTaxPercent", "SIDTax",
                        "SIDNetAmount", "SIDCGST", "SIDSGST", "SIDVAT", "SIDCGSTPercent", "SIDSGSTPercent", "SIDVATPercent"})
                    o.addProperty(f, numOrZero(line, f));
                String inPrice = str(line, "SIDTaxInUnitPrice");
                o.addProperty("SIDTaxInUnitPrice", inPrice != null && (inPrice.equalsIgnoreCase("true") || parsesNonZero(inPrice)));
                Item item = item(intOrNull(line, "SIDBarCodeId"));
                o.addProperty("BarcodeName", item == null ? "" : item.BarcodeDescription);
                o.addProperty("BarcodeDescription", item == null || item.BarcodeShortDescription == null ? "" : item.BarcodeShortDescription);
                o.addProperty("BarcodeUOMName", item == null ? "" : item.UOMName);
                rows.add(o);
            }
        }
        return wrap("SaleDetail", rows);
    }

    private Item item(Integer barcodeId) {
        if (barcodeId == null) return null;
        for (Item i : items)
            if (i.BarcodeId == barcodeId) return i;
        return null;
    }

    private String branchName(int branchId) {
        for (Branch b : branches)
            if (b.BranchId == branchId) return b.BranchName;
        return "Branch " + branchId;
    }

    private static String payModeName(String code) {
        if ("C".equals(code)) return "Cash";
        if ("R".equals(code)) return "Credit";
        return code == null ? "" : code;
    }

    private String saleSummary(LocalDate from, LocalDate to, int branchId) {
        return summary(Kind.B2C, "SIM", "SaleSummary", from, to, branchId);
    }

    private String returnSummary(LocalDate from, LocalDate to, int branchId) {
        return summary(Kind.RETURN, "SRM", "ReturnSummary", from, to, branchId);
    }

    /** B2CSaleInvoice.SaleSummary rows (prefix SIM) or SaleReturn.ReturnSummary rows (prefix SRM). */
    private String summary(Kind kind, String p, String listName, LocalDate from, LocalDate to, int branchId) {
        List<Document> list = inRange(kind, from, to, branchId);
        list.sort(Comparator.comparing((Document d) -> d.date).thenComparingInt(d -> d.id));
        JsonArray rows = new JsonArray();
        for (Document d : list) {
            JsonObject h = d.header;
            Integer cid = intOrNull(h, p + "CustomerId");
            Customer c = customer(cid);
            JsonObject o = new JsonObject();
            o.addProperty(p + "Id", d.id);
            o.addProperty(p + "CompanyId", str(h, p + "CompanyId"));
            o.addProperty(p + "CreatedUser", intOrNull(h, p + "CreatedUser"));
            o.addProperty(p + "CreatedTime", str(h, p + "CreatedTime"));
            o.addProperty(p + "PayMode", str(h, p + "PayMode"));
            o.addProperty(p + "CustomerId", cid);
            o.addProperty(p + "CustomerName", customerName(h, p));
            o.addProperty("CustomerTaxNo", c == null ? null : c.CustomerTaxNo);
            o.addProperty(p + "Date", d.date.format(DOC_DATE));
            for (String f : new String[]{"ItemGrossAmount", "ItemDiscount", "CashDiscount", "ItemQuantity", "TaxableAmount", "TotalTax", "NetAmount"})
                o.addProperty(p + f, numOrZero(h, p + f));
            o.addProperty(p + "Status", "F");
            o.addProperty(p + "TranId", d.tranId);
            o.addProperty("PayMode", payModeName(str(h, p + "PayMode")));
            o.addProperty("BranchName", branchName(d.branchId));
            o.addProperty(p + "BranchId", d.branchId);
            rows.add(o);
        }
        return wrap(listName, rows);
    }

    // ---- JSON helpers (the app sends every value as text, and column names in varying case) ----

    private static JsonObject parseObject(String json) throws BadData {
        if (json == null || json.trim().isEmpty()) throw new BadData("empty document");
        JsonElement e;
        try {
            e = JsonParser.parseString(json);
        } catch (RuntimeException ex) {
            throw new BadData("not JSON: " + ex.getMessage());
        }
        if (!e.isJsonObject()) throw new BadData("not a JSON object");
        return e.getAsJsonObject();
    }

    /** The object under name, or the first element when it is a list. */
    private static JsonObject firstObject(JsonObject o, String name) throws BadData {
        JsonElement e = get(o, name);
        if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0) e = e.getAsJsonArray().get(0);
        if (e == null || !e.isJsonObject()) throw new BadData("no " + name + " record");
        return e.getAsJsonObject();
    }

    private static JsonElement get(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e != null) return e;
        for (Map.Entry<String, JsonElement> en : o.entrySet())
            if (en.getKey().equalsIgnoreCase(name)) return en.getValue();
        return null;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = get(o, name);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String requireText(JsonObject o, String name) throws BadData {
        String s = str(o, name);
        if (s == null || s.trim().isEmpty()) throw new BadData(name + " is missing");
        return s;
    }

    /** A number, or fallback when absent; with a null fallback the field is required. */
    private static double num(JsonObject o, String name, Double fallback) throws BadData {
        String s = str(o, name);
        if (s == null || s.trim().isEmpty()) {
            if (fallback == null) throw new BadData(name + " is missing");
            return fallback;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new BadData(name + " is not a number: " + s);
        }
    }

    private static double numOrZero(JsonObject o, String name) {
        try {
            return num(o, name, 0.0);
        } catch (BadData e) {
            return 0;
        }
    }

    private static boolean parsesNonZero(String s) {
        try {
            return Double.parseDouble(s.trim()) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Integer intOrNull(JsonObject o, String name) {
        String s = str(o, name);
        if (s == null) return null;
        try {
            double d = Double.parseDouble(s.trim());
            return d == Math.rint(d) ? (int) d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int requireInt(JsonObject o, String name) throws BadData {
        Integer v = intOrNull(o, name);
        if (v == null) throw new BadData(name + " is missing or not a whole number");
        return v;
    }

    private static LocalDate requireDate(JsonObject o, String name) throws BadData {
        String s = requireText(o, name).trim();
        LocalDate d = parseDate(s, "d-M-yyyy", Locale.ROOT);
        if (d == null) d = parseDate(s, "yyyy-M-d", Locale.ROOT);
        if (d == null) throw new BadData(name + " is not a dd-MM-yyyy date: " + s);
        return d;
    }
}
