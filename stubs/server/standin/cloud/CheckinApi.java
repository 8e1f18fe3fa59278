/* Stand-in cloud (see CloudServer): the check-in over HTTP and the TCP session socket. */
package standin.cloud;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /checkin?identity params: gives each identity its own sn and the session socket's address.
 * The socket speaks the app's framing: 0x7E | escaped(header, body, XOR) | 0x7E, header = msgId,
 * attribute (body length, bit 13 split), identity BCD[10], serial (+ option when split). Login
 * 0x1100, logout 0x1003, heartbeat 0x0002 and data 0x1102 get the ack 0x8001 with the request's
 * serial and the body serial, msgId, result (0 ok, 1 refused); a login whose identity holds no sn
 * from the check-in, and data from a connection that is not the identity's logged-in session, are
 * refused. A second login of one identity sends the earlier connection the offline push 0x9101
 * (flag 0xCC01).
 */
public class CheckinApi {

    /** One uploaded record: session sn, user id, bracelet sn, record code and its model bytes. */
    public static final class Record {
        public final String sn, braceletSn;
        public final int userId, code;
        public final byte[] data;

        Record(String sn, int userId, String braceletSn, int code, byte[] data) {
            this.sn = sn;
            this.userId = userId;
            this.braceletSn = braceletSn;
            this.code = code;
            this.data = data;
        }
    }

    public static final int FLAG_OFFLINE = 0xCC01;
    private static final Map<CloudServer, CheckinApi> APIS = new ConcurrentHashMap<>();

    /** Records as they arrived. */
    public final List<Record> records = new CopyOnWriteArrayList<>();
    private final ServerSocket socket;
    private final Map<String, String> snByQuery = new ConcurrentHashMap<>();
    private final Map<String, String> snByIdentity = new ConcurrentHashMap<>();
    private final Map<String, Socket> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger serial = new AtomicInteger();

    private CheckinApi() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName(CloudServer.HOST));
    }

    public static CheckinApi of(CloudServer server) {
        return APIS.get(server);
    }

    static void register(CloudServer server) throws IOException {
        CheckinApi api = new CheckinApi();
        APIS.put(server, api);
        server.http.createContext("/checkin", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            String sn = api.checkin(query == null ? "" : query);
            Matcher user = Pattern.compile("(?:^|&)userId=([^&]+)").matcher(query == null ? "" : query);
            if (sn != null && user.find()) { // the REST side answers getUserInfo by session sn
                RestApi.of(server).linkSn(sn, user.group(1));
            }
            byte[] body = (sn == null ? "{}" : "{\"sn\":\"" + sn + "\",\"ip\":\"" + CloudServer.HOST
                    + "\",\"ports\":[{\"protocol\":\"TCP\",\"apply\":\"CONTROL\",\"value\":\""
                    + api.socket.getLocalPort() + "\"}]}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(sn == null ? 400 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        Thread accept = new Thread(() -> {
            while (!api.socket.isClosed()) {
                try {
                    Socket c = api.socket.accept();
                    new Thread(() -> api.serve(c), "standin-session").start();
                } catch (IOException e) {
                    // closed by stop
                }
            }
        }, "standin-accept");
        accept.setDaemon(true);
        accept.start();
    }

    static void stop(CloudServer server) {
        CheckinApi api = APIS.remove(server);
        if (api == null) {
            return;
        }
        close(api.socket);
        api.sessions.values().forEach(CheckinApi::close);
    }

    /** The sn of an identity; "sn=<issued sn>" names an earlier one. Empty values get none. */
    private synchronized String checkin(String query) {
        if (query.isEmpty() || query.endsWith("=") || query.contains("=&")) {
            return null;
        }
        String sn = query.startsWith("sn=") && snByIdentity.containsValue(query.substring(3))
                ? query.substring(3) : snByQuery.get(query);
        if (sn == null) {
            sn = String.valueOf(100000000001L + snByQuery.size());
            snByQuery.put(query, sn);
            snByIdentity.put(hex(bcd(sn), 0, 10), sn);
        }
        return sn;
    }

    /** Sends the identity's session the offline push with this text. */
    public boolean pushOffline(String sn, String text) {
        Socket c = sessions.get(hex(bcd(sn), 0, 10));
        return c != null && push(c, bcd(sn), text);
    }

    private void serve(Socket c) {
        try (InputStream in = new BufferedInputStream(c.getInputStream())) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                if (b != 0x7E) {
                    frame.write(b);
                } else if (frame.size() > 0) {
                    handle(c, unescape(frame.toByteArray()));
                    frame.reset();
                }
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            sessions.values().remove(c);
            close(c);
        }
    }

    /** One unescaped frame: header, body, checksum. Frames with a bad checksum are dropped. */
    private void handle(Socket c, byte[] f) {
        if (f.length < 17 || xor(f, f.length - 1) != f[f.length - 1]) {
            System.out.println("stand-in cloud: dropped frame " + hex(f, 0, f.length));
            return;
        }
        int msgId = u16(f, 0), reqSerial = u16(f, 14);
        byte[] identity = Arrays.copyOfRange(f, 4, 14);
        String key = hex(identity, 0, 10);
        byte[] body = Arrays.copyOfRange(f, (u16(f, 2) & 0x2000) != 0 ? 20 : 16, f.length - 1);
        int result = 0;
        switch (msgId) {
            case 0x1100:
                if (!snByIdentity.containsKey(key)) { // no sn from the check-in: refused, the session not opened
                    result = 1;
                    break;
                }
                Socket earlier = sessions.put(key, c);
                if (earlier != null && earlier != c) {
                    push(earlier, identity, "Your account has logged in on another device.");
                }
                break;
            case 0x1003:
                sessions.remove(key, c);
                break;
            case 0x1102:
                result = sessions.get(key) == c && keep(snByIdentity.getOrDefault(key, key), body) ? 0 : 1;
                break;
            case 0x0002:
                break;
            default:
                return; // the terminal's own acks (0x0001) and anything else get no ack
        }
        byte[] ack = {(byte) (reqSerial >> 8), (byte) reqSerial, (byte) (msgId >> 8), (byte) msgId, (byte) result};
        send(c, frame(0x8001, identity, reqSerial, ack, -1, 0));
    }

    /** Data body: time6, user id i32, bracelet sn BCD[10], then records of code u16 + model bytes. */
    private boolean keep(String sn, byte[] b) {
        if (b.length < 20) {
            return false;
        }
        int userId = (b[6] & 0xFF) << 24 | (b[7] & 0xFF) << 16 | (b[8] & 0xFF) << 8 | (b[9] & 0xFF);
        String bracelet = hex(b, 10, 10);
        int at = 20;
        while (at < b.length) {
            int code = u16(b, at);
            at += 2;
            int len = recordLength(code, b, at);
            if (len < 0 || at + len > b.length) {
                return false;
            }
            Record r = new Record(sn, userId, bracelet, code, Arrays.copyOfRange(b, at, at + len));
            records.add(r);
            System.out.println("stand-in cloud: record sn=" + sn + " user=" + userId + " bracelet=" + bracelet
                    + " code=" + code + " data=" + hex(r.data, 0, r.data.length));
            at += len;
        }
        return true;
    }

    /** Model sizes by record code (the app's protocol/model classes); others run to the body's end. */
    private static int recordLength(int code, byte[] b, int at) {
        switch (code) {
            case 1: return 18;                                                   // step
            case 2: return 8;                                                    // heart rate
            case 3: return at + 12 < b.length ? 13 + 13 * (b[at + 12] & 0xFF) : -1; // sleep
            case 6: return 7;                                                    // blood oxygen
            case 7: return 8;                                                    // blood pressure
            case 9: return 43;                                                   // sports result
            case 10: return at + 6 < b.length ? 7 + 3 * (b[at + 6] & 0xFF) : -1;  // pace
            default: return b.length - at;
        }
    }

    /** 0x9101 with time6, flag, UTF-8 text; bodies over 1000 bytes go in sub-packets of one serial. */
    private boolean push(Socket c, byte[] identity, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        Calendar now = Calendar.getInstance();
        byte[] body = new byte[8 + t.length];
        byte[] head = {(byte) (now.get(Calendar.YEAR) % 100), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND),
                (byte) (FLAG_OFFLINE >> 8), (byte) FLAG_OFFLINE};
        System.arraycopy(head, 0, body, 0, 8);
        System.arraycopy(t, 0, body, 8, t.length);
        int s = serial.incrementAndGet() & 0xFFFF, count = (body.length + 999) / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            byte[] part = Arrays.copyOfRange(body, i * 1000, Math.min(body.length, (i + 1) * 1000));
            byte[] f = frame(0x9101, identity, s, part, count > 1 ? i : -1, count);
            out.write(f, 0, f.length);
        }
        return send(c, out.toByteArray());
    }

    /**
     * A whole frame. The split option is laid out as the app's Protocol writes it: count then
     * index, each short low byte first.
     */
    static byte[] frame(int msgId, byte[] identity, int serial, byte[] body, int index, int count) {
        boolean split = index >= 0;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int attr = (split ? 0x2000 : 0) | body.length;
        raw.write(msgId >> 8);
        raw.write(msgId);
        raw.write(attr >> 8);
        raw.write(attr);
        raw.write(identity, 0, 10);
        raw.write(serial >> 8);
        raw.write(serial);
        if (split) {
            raw.write(count);
            raw.write(count >> 8);
            raw.write(index);
            raw.write(index >> 8);
        }
        raw.write(body, 0, body.length);
        byte[] r = raw.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7E);
        for (int i = 0; i <= r.length; i++) {
            int b = i < r.length ? r[i] & 0xFF : xor(r, r.length) & 0xFF;
            if (b == 0x7E || b == 0x7D) {
                out.write(0x7D);
                out.write(b == 0x7E ? 0x02 : 0x01);
            } else {
                out.write(b);
            }
        }
        out.write(0x7E);
        return out.toByteArray();
    }

    static byte[] unescape(byte[] e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < e.length; i++) {
            if (e[i] == 0x7D && i + 1 < e.length) {
                out.write(e[++i] == 0x02 ? 0x7E : 0x7D);
            } else {
                out.write(e[i]);
            }
        }
        return out.toByteArray();
    }

    private static byte xor(byte[] b, int len) {
        byte x = 0;
        for (int i = 0; i < len; i++) {
            x ^= b[i];
        }
        return x;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
    }

    /** Digits packed two a byte, left-aligned in 10 bytes, as the app writes the identity. */
    private static byte[] bcd(String digits) {
        byte[] b = new byte[10];
        String d = digits.length() % 2 == 0 ? digits : "0" + digits;
        for (int i = 0; i < d.length() / 2 && i < 10; i++) {
            b[i] = (byte) Integer.parseInt(d.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String hex(byte[] b, int from, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < from + len; i++) {
            s.append(String.format("%02x", b[i] & 0xFF));
        }
        return s.toString();
    }

    private static boolean send(Socket c, byte[] bytes) {
        try {
            synchronized (c) {
                OutputStream out = c.getOutputStream();
                out.write(bytes);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
