// Stand-in: a small replacement for the municipal holding-tax backend, which can not be had here (see README).
package holdingtax;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the municipal holding-tax backend (the app's Constant.BASE_URL), which can't be had
 * here. It answers only the calls the app makes, with the replies its parsers read and the error
 * codes of ErrorResponseCode, and keeps citizens, OTPs, tokens, linked assessees, unpaid quarters
 * and payments in memory, seeded from seed.json beside it. Its SMS gateway and push service are
 * plain stand-ins that print on the console; its payment gateway page records the payment as
 * received and redirects to the success URL the app watches for.
 *
 * Run on its own: mvn -q test-compile exec:java@backend [-Dbackend.port=8080]. The app reaches it
 * as its http proxy (http.proxyHost 127.0.0.1, http.proxyPort the port printed).
 */
public class HoldingTaxBackend {

    private static final String API = "/api/v1/CitizenModule/";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    private JsonObject seed;
    private final Map<String, Holding> holdings = new LinkedHashMap<>();
    private final Map<String, Profile> profiles = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<String> pushes = new ArrayList<>();

    static class Profile {
        String id, mobile, name, email, password, token, tokenExpiredOn;
        boolean verified;
        final List<String> assessees = new ArrayList<>();
    }

    static class Quarter {
        String finYear;
        int qtrNo;
        double tax, surcharge;
        boolean paid;

        double lineTotal() {
            return tax + surcharge;
        }

        static double total(List<Quarter> quarters) {
            double total = 0;
            for (Quarter quarter : quarters) {
                total += quarter.lineTotal();
            }
            return total;
        }
    }

    static class Holding {
        String id, no, name, districtId, municipalityId, municipalityName, wardId, wardName, locationId, locationName;
        final List<Quarter> quarters = new ArrayList<>();

        List<Quarter> unpaid() {
            List<Quarter> unpaid = new ArrayList<>();
            for (Quarter quarter : quarters) {
                if (!quarter.paid) {
                    unpaid.add(quarter);
                }
            }
            return unpaid;
        }
    }

    static class Payment {
        String id, receivedOn;
        Holding holding;
        List<Quarter> quarters;
        double amount;
    }

    static class Reply {
        final int code;
        final String type, body, location;

        Reply(int code, String type, String body, String location) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080"));
        HoldingTaxBackend backend = new HoldingTaxBackend();
        backend.start(port);
        System.out.println("Holding tax backend stand-in listening on http://127.0.0.1:" + backend.port()
                + " (start the app with -Dbackend.port=" + backend.port() + "); Ctrl-C stops it");
    }

    public HoldingTaxBackend() {
        reset();
    }

    /**
     * Listens on 127.0.0.1 at the port, or at a free one for 0.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Stops listening and closes every connection, as a server that went down.
     */
    public void stop() {
        server.stop(0);
    }

    /**
     * Back to the seed data: no profiles, OTPs or payments, every seeded quarter unpaid but those
     * that the seed lists as paid.
     */
    public synchronized void reset() {
        try (InputStream in = HoldingTaxBackend.class.getResourceAsStream("seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json can't be read", e);
        }
        holdings.clear();
        profiles.clear();
        otps.clear();
        payments.clear();
        pushes.clear();
        for (JsonElement district : seed.getAsJsonArray("districts")) {
            for (JsonElement municipality : district.getAsJsonObject().getAsJsonArray("municipalities")) {
                for (JsonElement ward : municipality.getAsJsonObject().getAsJsonArray("wards")) {
                    for (JsonElement location : ward.getAsJsonObject().getAsJsonArray("locations")) {
                        for (JsonElement entry : location.getAsJsonObject().getAsJsonArray("holdings")) {
                            JsonObject row = entry.getAsJsonObject();
                            Holding holding = new Holding();
                            holding.id = text(row, "id");
                            holding.no = text(row, "no");
                            holding.name = text(row, "name");
                            holding.districtId = text(district.getAsJsonObject(), "id");
                            holding.municipalityId = text(municipality.getAsJsonObject(), "id");
                            holding.municipalityName = text(municipality.getAsJsonObject(), "name");
                            holding.wardId = text(ward.getAsJsonObject(), "id");
                            holding.wardName = text(ward.getAsJsonObject(), "name");
                            holding.locationId = text(location.getAsJsonObject(), "id");
                            holding.locationName = text(location.getAsJsonObject(), "name");
                            for (Map.Entry<String, JsonElement> year : row.getAsJsonObject("dues").entrySet()) {
                                for (int qtrNo = 1; qtrNo <= 4; qtrNo++) {
                                    Quarter quarter = new Quarter();
                                    quarter.finYear = year.getKey();
                                    quarter.qtrNo = qtrNo;
                                    quarter.tax = year.getValue().getAsJsonArray().get(0).getAsDouble();
                                    quarter.surcharge = year.getValue().getAsJsonArray().get(1).getAsDouble();
                                    quarter.paid = row.has("paid") && row.getAsJsonArray("paid").contains(new JsonPrimitive(year.getKey() + "/" + qtrNo));
                                    holding.quarters.add(quarter);
                                }
                            }
                            holdings.put(holding.id, holding);
                        }
                    }
                }
            }
        }
    }

    /**
     * The last OTP sent by SMS to the mobile number, as its owner would read it; null for none.
     */
    public synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    /**
     * The push notifications sent so far, as printed.
     */
    public synchronized List<String> pushes() {
        return new ArrayList<>(pushes);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = read(exchange.getRequestBody());
            reply = route(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Token"), body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = message("The request can't be read: " + e.getMessage());
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized Reply route(String path, String query, String token, String body) {
        if (path.startsWith("/Shared/")) {
            return shared(path, form(body));
        }
        if (path.startsWith("/PG/Pay/")) {
            return gatewayPage(path.substring("/PG/Pay/".length()));
        }
        if (path.equals("/PG/PaymentSuccessfull")) {
            return new Reply(200, "text/html", "<html><body>Payment successful (" + query + ")</body></html>", null);
        }
        if (!path.startsWith(API)) {
            return new Reply(404, "text/plain", "Not found", null);
        }
        String call = path.substring(API.length()).replace("/", "");
        JsonObject in = new JsonParser().parse(body).getAsJsonObject();
        switch (call) {
            case "RegisterNew":
                return registerNew(text(in, "Mobile"));
            case "ProfileVerification":
                return profileVerification(text(in, "Mobile"), text(in, "OTP"));
            case "RegisterPassword":
                return registerPassword(in);
            case "ProfileLogin":
                return profileLogin(text(in, "Mobile"), text(in, "Password"));
            case "ForgotPassword":
                return forgotPassword(text(in, "Mobile"), text(in, "Type"));
            case "PushNotification":
                pushes.add("to profile " + text(in, "ProfileId") + ": paid " + text(in, "PaidAmount") + text(in, "NotificationText"));
                System.out.println("[push] " + pushes.get(pushes.size() - 1));
                return ok(new JsonObject());
            default:
                break;
        }
        Profile profile = profiles.get(text(in, "ProfileId"));
        if (profile == null || profile.token == null || !profile.token.equals(token)) {
            return error("Your session has ended. Please log in again.", "AR0001");
        }
        switch (call) {
            case "UpdateMobileOnProfile":
                return updateMobile(profile, text(in, "Mobile"));
            case "VerificationOnUpdatedMobileNo":
                return verifyNewMobile(profile, text(in, "Mobile"), text(in, "OTP"));
            case "UpdateOtherInfoOnProfile":
                if (in.has("Name")) {
                    profile.name = text(in, "Name");
                }
                if (in.has("Email")) {
                    profile.email = text(in, "Email");
                }
                return ok(new JsonObject());
            case "ChangeProfilePassword":
                if (!text(in, "OldPassword").equals(profile.password)) {
                    return error("The old password is incorrect.", "OPI0011");
                }
                profile.password = text(in, "NewPassword");
                return ok(new JsonObject());
            case "GetAssesseeListProfileWise":
                return assessees(profile);
            case "AddAssesseeProfileWise":
                return addAssessee(profile, text(in, "LocationID"), text(in, "HoldingNo"));
            case "DeleteAssesseeProfileWise":
                profile.assessees.remove(text(in, "AssesseeID"));
                return ok(new JsonObject());
            case "GetOutStandings":
                return outstandings(profile, text(in, "AssesseeID"), in.getAsJsonArray("TaxPaymentCheckParameters"));
            case "GetPGsList":
                return gateways(text(in, "MunicipalityID"));
            case "MakePaymentTemp":
                return makePayment(profile, text(in, "AssesseeID"), in.getAsJsonArray("TaxPaymentCheckParameters"));
            case "GetLast5Payments":
                return lastPayments(text(in, "AssesseeID"));
            default:
                return new Reply(404, "text/plain", "Not found", null);
        }
    }

    // Sign-up, login and profile

    private Reply registerNew(String mobile) {
        Profile profile = byMobile(mobile);
        if (profile == null) {
            profile = new Profile();
            profile.id = String.valueOf(1001 + profiles.size());
            profile.mobile = mobile;
            profiles.put(profile.id, profile);
            sendOtp(mobile, "to verify your mobile number");
            return ok(new JsonObject());
        }
        if (profile.verified) {
            return error("A profile already exists for this mobile number.", "PE0004");
        }
        sendOtp(mobile, "to verify your mobile number");
        return error("This mobile number is not verified yet. A new OTP has been sent.", "PE0006");
    }

    private Reply profileVerification(String mobile, String otp) {
        Profile profile = byMobile(mobile);
        if (profile == null || !otp.equals(otps.get(mobile))) {
            return error("Invalid OTP", "IO0005");
        }
        profile.verified = true;
        return ok(new JsonObject());
    }

    /**
     * Finishes a registration (with an email, which may be empty) or a password reset.
     */
    private Reply registerPassword(JsonObject in) {
        String mobile = text(in, "Mobile");
        String email = text(in, "Email");
        Profile profile = byMobile(mobile);
        if (profile == null || !text(in, "OTP").equals(otps.get(mobile))) {
            return error("Invalid OTP", "IO0005");
        }
        if (!email.isEmpty()) {
            for (Profile other : profiles.values()) {
                if (other != profile && email.equalsIgnoreCase(other.email)) {
                    return message("Email_Already_Exist");
                }
            }
            profile.email = email;
        }
        profile.password = text(in, "Password");
        profile.verified = true;
        otps.remove(mobile);
        return ok(new JsonObject());
    }

    private Reply profileLogin(String mobile, String password) {
        Profile profile = byMobile(mobile);
        if (profile == null) {
            return error("No profile exists for this mobile number.", "PC0008");
        }
        if (!profile.verified) {
            return error("This mobile number is not verified yet.", "PE0006");
        }
        if (!password.equals(profile.password)) {
            return error("The password is incorrect.", "PIC0007");
        }
        profile.token = UUID.randomUUID().toString();
        profile.tokenExpiredOn = LocalDateTime.now().plusDays(1).format(DATE_TIME);
        JsonObject reply = new JsonObject();
        reply.addProperty("ProfileId", profile.id);
        reply.addProperty("Token", profile.token);
        reply.add("Name", nullable(profile.name));
        reply.addProperty("Mobile", profile.mobile);
        reply.add("Email", nullable(profile.email));
        reply.addProperty("ServerTimeZone", ZoneId.systemDefault().getId());
        reply.addProperty("TokenExpiredOn", profile.tokenExpiredOn);
        return ok(reply);
    }

    /**
     * Type F sends an OTP for a password reset, R one for a registration.
     */
    private Reply forgotPassword(String mobile, String type) {
        if (byMobile(mobile) == null) {
            return error("No profile exists for this mobile number.", "PC0008");
        }
        sendOtp(mobile, type.equals("F") ? "to reset your password" : "to verify your mobile number");
        return ok(new JsonObject());
    }

    private Reply updateMobile(Profile profile, String mobile) {
        Profile owner = byMobile(mobile);
        if (owner != null && owner != profile) {
            return error("This mobile number is used by another profile.", "PAE0013");
        }
        sendOtp(mobile, "to confirm your new mobile number");
        return ok(new JsonObject());
    }

    private Reply verifyNewMobile(Profile profile, String mobile, String otp) {
        if (!otp.equals(otps.get(mobile))) {
            return error("Invalid OTP", "IO0005");
        }
        profile.mobile = mobile;
        otps.remove(mobile);
        return ok(new JsonObject());
    }

    private void sendOtp(String mobile, String purpose) {
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("[sms] to " + mobile + ": " + otp + " is your holding tax OTP " + purpose + ".");
    }

    private Profile byMobile(String mobile) {
        for (Profile profile : profiles.values()) {
            if (profile.mobile.equals(mobile)) {
                return profile;
            }
        }
        return null;
    }

    // Places, assessees, tax and payments

    private Reply shared(String path, Map<String, String> form) {
        if (!path.matches("/Shared/\\w+/(GetDistricts|GetMunicipalitesByDistrictID|GetWards|GetLocations)")) {
            return new Reply(404, "text/plain", "Not found", null);
        }
        JsonArray data = new JsonArray();
        for (JsonElement district : seed.getAsJsonArray("districts")) {
            JsonObject d = district.getAsJsonObject();
            if (path.endsWith("/GetDistricts")) {
                data.add(pair("DistrictID", text(d, "id"), "DistrictName", text(d, "name")));
                continue;
            }
            for (JsonElement municipality : d.getAsJsonArray("municipalities")) {
                JsonObject m = municipality.getAsJsonObject();
                if (path.endsWith("/GetMunicipalitesByDistrictID")) {
                    if (text(d, "id").equals(form.get("DistrictID"))) {
                        data.add(pair("MunicipalityID", text(m, "id"), "MunicipalityName", text(m, "name")));
                    }
                    continue;
                }
                if (!text(m, "id").equals(form.get("municipalityID"))) {
                    continue;
                }
                for (JsonElement ward : m.getAsJsonArray("wards")) {
                    JsonObject w = ward.getAsJsonObject();
                    if (path.endsWith("/GetWards")) {
                        data.add(pair("WardID", text(w, "id"), "WardName", text(w, "name")));
                    } else if (text(w, "id").equals(form.get("wardID"))) {
                        for (JsonElement location : w.getAsJsonArray("locations")) {
                            JsonObject l = location.getAsJsonObject();
                            data.add(pair("LocationID", text(l, "id"), "LocationName", text(l, "name")));
                        }
                    }
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("Data", data);
        return ok(reply);
    }

    private Reply assessees(Profile profile) {
        if (profile.assessees.isEmpty()) {
            return message("No assessee found for this profile.");
        }
        JsonArray list = new JsonArray();
        for (String id : profile.assessees) {
            Holding holding = holdings.get(id);
            JsonObject row = place(holding);
            row.addProperty("DistrictID", holding.districtId);
            row.addProperty("MunicipalityName", holding.municipalityName);
            row.addProperty("WardName", holding.wardName);
            row.addProperty("LocationName", holding.locationName);
            row.addProperty("HoldingNo", holding.no);
            row.addProperty("AssesseeName", holding.name);
            row.addProperty("NetAmount", String.valueOf(Quarter.total(holding.unpaid())));
            list.add(row);
        }
        return ok(list);
    }

    private Reply addAssessee(Profile profile, String locationId, String holdingNo) {
        for (Holding holding : holdings.values()) {
            if (holding.locationId.equals(locationId) && holding.no.equals(holdingNo.trim())) {
                if (profile.assessees.contains(holding.id)) {
                    return error("This assessee is already linked to your profile.", "ANF0010");
                }
                profile.assessees.add(holding.id);
                return new Reply(200, "text/plain", "Holding No " + holding.no + " of " + holding.name
                        + " is now linked to your profile.", null);
            }
        }
        return error("No assessee has this holding number in the selected location.", "ANF0009");
    }

    /**
     * The unpaid quarters of a linked holding. An empty selection checks them all; otherwise the
     * quarters sent as checked are checked, and NetAmount is the checked quarters' total.
     */
    private Reply outstandings(Profile profile, String assesseeId, JsonArray selection) {
        if (!profile.assessees.contains(assesseeId)) {
            return error("This assessee is not linked to your profile.", "ANF0009");
        }
        Holding holding = holdings.get(assesseeId);
        List<Quarter> checked = selection == null || selection.size() == 0 ? holding.unpaid() : selected(holding, selection);
        JsonArray details = new JsonArray();
        int rank = 0;
        for (Quarter quarter : holding.unpaid()) {
            JsonObject row = place(holding);
            row.addProperty("FinYear", quarter.finYear);
            row.addProperty("TaxValue", String.valueOf(quarter.tax));
            row.addProperty("SurchargeValue", String.valueOf(quarter.surcharge));
            row.addProperty("CalculatedValue", "0.0");
            row.addProperty("LineTotal", String.valueOf(quarter.lineTotal()));
            JsonObject check = new JsonObject();
            check.addProperty("IsChecked", checked.contains(quarter));
            check.addProperty("Rank", ++rank);
            check.addProperty("QtrNo", quarter.qtrNo);
            row.add("taxPaymentCheckParameter", check);
            details.add(row);
        }
        JsonObject master = new JsonObject();
        master.addProperty("NetAmount", String.valueOf(Quarter.total(checked)));
        master.add("PropertyTaxPaymentDetails", details);
        JsonObject reply = new JsonObject();
        reply.add("propertyTaxPaymentMaster", master);
        return ok(reply);
    }

    private Reply gateways(String municipalityId) {
        JsonArray list = new JsonArray();
        for (JsonElement district : seed.getAsJsonArray("districts")) {
            for (JsonElement municipality : district.getAsJsonObject().getAsJsonArray("municipalities")) {
                if (text(municipality.getAsJsonObject(), "id").equals(municipalityId)) {
                    for (JsonElement gateway : municipality.getAsJsonObject().getAsJsonArray("gateways")) {
                        list.add(pair("PG_Code", text(gateway.getAsJsonObject(), "code"),
                                "PG_Name", text(gateway.getAsJsonObject(), "name")));
                    }
                }
            }
        }
        return ok(list);
    }

    /**
     * A pending payment of the checked quarters; the gateway page at RedirectTo receives it.
     */
    private Reply makePayment(Profile profile, String assesseeId, JsonArray selection) {
        if (!profile.assessees.contains(assesseeId)) {
            return error("This assessee is not linked to your profile.", "ANF0009");
        }
        Payment payment = new Payment();
        payment.holding = holdings.get(assesseeId);
        payment.quarters = selected(payment.holding, selection);
        if (payment.quarters.isEmpty()) {
            return message("Select at least one unpaid quarter to pay.");
        }
        payment.amount = Quarter.total(payment.quarters);
        payment.id = String.valueOf(5001 + payments.size());
        payments.add(payment);
        JsonObject reply = new JsonObject();
        reply.addProperty("RedirectTo", "/PG/Pay/" + payment.id);
        return ok(reply);
    }

    /**
     * The payment gateway's page, a plain stand-in: the citizen pays at once.
     */
    private Reply gatewayPage(String paymentId) {
        for (Payment payment : payments) {
            if (payment.id.equals(paymentId)) {
                if (payment.receivedOn == null) {
                    payment.receivedOn = LocalDateTime.now().format(DATE_TIME);
                    for (Quarter quarter : payment.quarters) {
                        quarter.paid = true;
                    }
                    System.out.println("[gateway] payment " + payment.id + " of " + payment.amount + " received");
                }
                return new Reply(302, "text/plain", "", "/PG/PaymentSuccessfull?PaymentID=" + payment.id);
            }
        }
        return new Reply(404, "text/plain", "No such payment", null);
    }

    private Reply lastPayments(String assesseeId) {
        JsonArray list = new JsonArray();
        for (int i = payments.size() - 1; i >= 0 && list.size() < 5; i--) {
            Payment payment = payments.get(i);
            if (payment.receivedOn != null && payment.holding.id.equals(assesseeId)) {
                JsonObject row = new JsonObject();
                row.addProperty("PaymentID", payment.id);
                row.addProperty("NetAmount", String.valueOf(payment.amount));
                row.addProperty("PaymentReceiveDate", payment.receivedOn);
                list.add(row);
            }
        }
        return ok(list);
    }

    /**
     * The holding's unpaid quarters that the selection sends as checked.
     */
    private List<Quarter> selected(Holding holding, JsonArray selection) {
        List<Quarter> checked = new ArrayList<>();
        List<Quarter> unpaid = holding.unpaid();
        for (JsonElement element : selection == null ? new JsonArray() : selection) {
            JsonObject sent = element.getAsJsonObject();
            for (Quarter quarter : unpaid) {
                if (quarter.finYear.equals(text(sent, "FinYear")) && quarter.qtrNo == sent.get("QtrNo").getAsInt()
                        && sent.get("IsChecked").getAsBoolean() && !checked.contains(quarter)) {
                    checked.add(quarter);
                }
            }
        }
        return checked;
    }

    private JsonObject place(Holding holding) {
        JsonObject row = new JsonObject();
        row.addProperty("AssesseeID", holding.id);
        row.addProperty("MunicipalityID", holding.municipalityId);
        row.addProperty("WardID", holding.wardId);
        row.addProperty("LocationID", holding.locationId);
        return row;
    }

    // Replies and parsing

    private static Reply ok(JsonElement json) {
        return new Reply(200, "application/json", json.toString(), null);
    }

    private static Reply error(String message, String errorCode) {
        JsonObject json = new JsonObject();
        json.addProperty("Message", message);
        json.addProperty("ErrorCode", errorCode);
        return new Reply(500, "application/json", json.toString(), null);
    }

    /**
     * A 500 that carries only a Message, as the app expects for some answers.
     */
    private static Reply message(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("Message", message);
        return new Reply(500, "application/json", json.toString(), null);
    }

    private static JsonObject pair(String key1, String value1, String key2, String value2) {
        JsonObject json = new JsonObject();
        json.addProperty(key1, value1);
        json.addProperty(key2, value2);
        return json;
    }

    private static JsonElement nullable(String value) {
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String field : body.split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                try {
                    form.put(URLDecoder.decode(field.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(field.substring(equals + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
