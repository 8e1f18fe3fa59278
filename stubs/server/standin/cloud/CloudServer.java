/*
 * Stand-in for the app's cloud, not the real service: a small server that listens on 127.0.0.1 and
 * does the work the app asks of the cloud, with its state in memory. HTTP carries the check-in and
 * the REST API; a TCP socket carries the session protocol that the check-in points the app at.
 *
 * Run on its own:  java -cp target/classes standin.cloud.CloudServer [httpPort] [dataDir, default stubs/server/data]
 * In a test:       CloudServer server = CloudServer.start(0, dataDir); ... server.stop();
 */
package standin.cloud;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class CloudServer {

    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_HTTP_PORT = 8800;

    public final HttpServer http;
    /** Files the server serves and reads: FAQ, cities, versions, uploads. */
    public final File dataDir;

    private CloudServer(HttpServer http, File dataDir) {
        this.http = http;
        this.dataDir = dataDir;
    }

    public static CloudServer start(int httpPort, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), httpPort), 0);
        CloudServer server = new CloudServer(http, dataDir);
        CheckinApi.register(server);
        RestApi.register(server);
        http.start();
        return server;
    }

    /** The address the app's settings point at, such as http://127.0.0.1:8800 */
    public String baseUrl() {
        return "http://" + HOST + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        CheckinApi.stop(this);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        CloudServer server = start(port, data);
        System.out.println("stand-in cloud listening on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
