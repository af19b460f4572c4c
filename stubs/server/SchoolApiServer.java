/*
 * Stand-in for the school's web API, which can't be had here. It answers the calls the app makes
 * (R.string.Api_Url + a name, HTTP POST, form fields) from the data file it loads at start, on
 * localhost only. OTPs are made at random per phone, remembered, and printed here as the SMS they
 * stand for; password and push-token updates are kept in memory until the server stops.
 *
 * Run with the JDK alone, from the project root:
 *     java stubs/server/SchoolApiServer.java [port, default 8085] [data file, default beside this one]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SchoolApiServer {
    /** Padded (2026-03-05) and unpadded (2026-3-5) dates both parse. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-M-d");
    static final Pattern DATE_VALUE = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}|today(?:([+-]\\d+))?");

    static final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    static final Map<String, String> otpByPhone = new HashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/school-data.txt");
        load(data);
        // One thread (the default): requests are answered one at a time, so the data needs no lock.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SchoolApiServer::handle);
        server.start();
        System.out.println("School API stand-in on http://localhost:" + port + "/ with " + data);
    }

    /**
     * "[name]" starts a table, its next line names the columns, each later line is a row; fields
     * are split by "|". Dates become yyyy-MM-dd; "today", "today-N" and "today+N" count from the
     * day the server starts.
     */
    static void load(Path file) throws IOException {
        List<Map<String, String>> table = null;
        String[] columns = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                table = tables.computeIfAbsent(line.substring(1, line.indexOf(']')), name -> new ArrayList<>());
                columns = null;
            } else if (columns == null) {
                columns = line.split("\\|", -1);
            } else {
                String[] values = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], i < values.length ? normalizeDate(values[i].trim()) : "");
                }
                table.add(row);
            }
        }
    }

    static String normalizeDate(String value) {
        Matcher m = DATE_VALUE.matcher(value);
        if (!m.matches()) {
            return value;
        }
        if (value.startsWith("today")) {
            return LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))).toString();
        }
        return LocalDate.parse(value, DATE).toString();
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1), form);
        } catch (RuntimeException e) {
            // A missing or malformed field: the same as asking for nothing known.
            answer = "[]";
        }
        byte[] body = (answer == null ? "no such call" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to one call, or null for a name the API doesn't have. */
    static String answer(String name, Map<String, String> f) {
        switch (name) {
            case "FetchUserRoleId": {
                String id = f.get("userid");
                return json(rows("students", s -> s.get("sid1").equalsIgnoreCase(id) || s.get("phone").equals(id)), "phone");
            }
            case "FetchUserPasswordDetails": {
                String id = f.get("userid"), password = f.get("password");
                Map<String, String> student = student(id);
                if (student != null) {
                    return json(student.get("password").equals(password) ? List.of(student) : List.of(),
                            "ID", "sid1", "class_id", "section_id", "name");
                }
                if (password == null || !password.equals(otpByPhone.get(id))) {
                    return "[]";
                }
                List<Map<String, String>> children = new ArrayList<>();
                for (Map<String, String> child : rows("students", s -> s.get("phone").equals(id))) {
                    Map<String, String> row = new LinkedHashMap<>(child);
                    row.put("Class_name", child.get("class_name"));
                    children.add(row);
                }
                return json(children, "sid1", "password", "name", "Class_name", "subclass_name", "ID", "class_id", "section_id");
            }
            case "SendOTP": {
                String phone = f.get("mobileNo");
                if (rows("students", s -> s.get("phone").equals(phone)).isEmpty()) {
                    return "null";
                }
                String otp = String.format("%04d", random.nextInt(10000));
                otpByPhone.put(phone, otp);
                System.out.println("SMS to " + phone + ": your OTP is " + otp);
                return otp;
            }
            case "UpdateUserPassword":
                return update(f.get("userid"), "password", f.get("password"));
            case "UpdateUserFcmId":
                return update(f.get("sid1"), "FcmId", f.get("FcmId"));
            case "FetchUserEventDetails": {
                LocalDate day = day(f.get("Event_Date"));
                return json(rows("events", e -> e.get("class_id").equalsIgnoreCase(f.get("ClassId"))
                        && day(e.get("EventDate")).equals(day)), "EventName", "EventDescription", "EventDate");
            }
            case "FetchUserHomeWorkDetails": {
                LocalDate day = day(f.get("UpdatedOn"));
                return jsonOrNull(rows("homework", h -> h.get("class_id").equalsIgnoreCase(f.get("ClassId"))
                                && h.get("section_id").equalsIgnoreCase(f.get("SectionId")) && day(h.get("Date")).equals(day)),
                        "sub_name", "HomeWork", "Date", "UploadHomework");
            }
            case "FetchUserNoticeDetails": {
                LocalDate day = day(f.get("LastDate"));
                return jsonOrNull(rows("notices", n -> n.get("class_id").equalsIgnoreCase(f.get("ClassId"))
                        && !day.isBefore(day(n.get("Date"))) && !day.isAfter(day(n.get("LastDate")))), "Notice", "LastDate", "Img");
            }
            case "FetchUserAccountDetails": {
                LocalDate start = day(f.get("startdate")), last = day(f.get("lastdate"));
                List<Map<String, String>> payments = rows("payments", p -> p.get("sid1").equalsIgnoreCase(f.get("StudentId"))
                        && !day(p.get("PaymentDate")).isBefore(start) && !day(p.get("PaymentDate")).isAfter(last));
                payments.sort(Comparator.comparing((Map<String, String> p) -> day(p.get("PaymentDate"))).reversed());
                return jsonOrNull(payments, "PaybleAmount", "DueAmount", "PaymentDate");
            }
            case "FetchUserAttendanceData": {
                LocalDate day = day(f.get("date"));
                List<Map<String, String>> days = rows("attendance", a -> a.get("sid1").equalsIgnoreCase(f.get("sid"))
                        && !day(a.get("date")).isAfter(day));
                days.sort(Comparator.comparing((Map<String, String> a) -> day(a.get("date"))).reversed());
                return json(days.subList(0, Math.min(7, days.size())), "date", "present");
            }
            case "FetchUserAttendanceDetails": {
                Map<YearMonth, int[]> months = new TreeMap<>();
                for (Map<String, String> a : rows("attendance", a -> a.get("sid1").equalsIgnoreCase(f.get("sid")))) {
                    int[] presentAndTotal = months.computeIfAbsent(YearMonth.from(day(a.get("date"))), m -> new int[2]);
                    presentAndTotal[0] += a.get("present").equals("1") ? 1 : 0;
                    presentAndTotal[1]++;
                }
                List<Map<String, String>> rows = new ArrayList<>();
                months.forEach((month, counts) -> rows.add(Map.of("CMonth", String.valueOf(month.getMonthValue()),
                        "present", String.valueOf(counts[0]), "total", String.valueOf(counts[1]))));
                return json(rows, "CMonth", "present", "total");
            }
            case "FetchStudentFeeSetting":
                return json(rows("fee_setting", s -> true), "starting_month");
            case "FetchSchoolTermId":
                return json(rows("terms", t -> true), "term_name");
            case "FetchTermWiseMarks":
                return json(rows("marks", m -> m.get("sid1").equalsIgnoreCase(f.get("sid"))
                        && m.get("term_name").equalsIgnoreCase(f.get("term_name")) && m.get("session").equals(f.get("date"))),
                        "sub_name", "max_marks", "obt_marks");
            case "FetchUserProfileDetails": {
                Map<String, String> student = student(f.get("sid"));
                if (student == null) {
                    return "[]";
                }
                Map<String, String> profile = new LinkedHashMap<>(student);
                profile.remove("password");
                return json(List.of(profile), profile.keySet().toArray(new String[0]));
            }
            default:
                return null;
        }
    }

    static LocalDate day(String date) {
        return LocalDate.parse(date, DATE);
    }

    static List<Map<String, String>> rows(String table, Predicate<Map<String, String>> filter) {
        return tables.getOrDefault(table, List.of()).stream().filter(filter).collect(Collectors.toList());
    }

    /** Student ids compare without regard to case: s0012345 is S0012345. */
    static Map<String, String> student(String sid) {
        List<Map<String, String>> found = rows("students", s -> s.get("sid1").equalsIgnoreCase(sid));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Sets one field of a student and answers how many rows changed. */
    static String update(String sid, String field, String value) {
        Map<String, String> student = student(sid);
        if (student == null || value == null) {
            return "0";
        }
        student.put(field, value);
        return "1";
    }

    static String jsonOrNull(List<Map<String, String>> rows, String... keys) {
        return rows.isEmpty() ? "null" : json(rows, keys);
    }

    /** The rows as a JSON array of objects holding the given keys, every value a string. */
    static String json(List<Map<String, String>> rows, String... keys) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            out.append(out.length() > 1 ? ",{" : "{");
            for (int i = 0; i < keys.length; i++) {
                out.append(i > 0 ? "," : "").append(quote(keys[i])).append(':').append(quote(row.getOrDefault(keys[i], "")));
            }
            out.append('}');
        }
        return out.append(']').toString();
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
