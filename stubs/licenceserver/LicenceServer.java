// Stand-in for the DRM licence server (Widevine/PlayReady licences), which can't be had here. It
// refuses every licence request: HTTP 403. Runs on loopback; the DRM settings (DRMInfoItem's
// wv_lic_url from the login reply, or Player.mKeyServer) point at getUrl().
package licenceserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class LicenceServer {

  private final HttpServer server;
  private final AtomicInteger requests = new AtomicInteger();

  private LicenceServer(HttpServer server) {
    this.server = server;
  }

  /** Starts the server on 127.0.0.1 at port (0: a free one). */
  public static LicenceServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    LicenceServer licenceServer = new LicenceServer(server);
    // Every path and challenge, not only /licence, gets the same 403 reply.
    server.createContext("/", exchange -> {
      try (InputStream challenge = exchange.getRequestBody()) {
        challenge.readAllBytes();
      }
      licenceServer.requests.incrementAndGet();
      byte[] body = "Lizenz verweigert".getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
      exchange.sendResponseHeaders(403, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return licenceServer;
  }

  /** The URL licence requests go to. */
  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/licence";
  }

  /** How many licence requests it has refused. */
  public int getRequestCount() {
    return requests.get();
  }

  public void stop() {
    server.stop(0);
  }
}
