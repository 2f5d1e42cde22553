// Stand-in for the Aliyun OSS service, which can't be reached here: a small server on 127.0.0.1 that stores
// each PUT object under its bucket and key and answers 200 (403 to every request while refusing is set).
// The OSS SDK speaks https to an endpoint without scheme, so it is reached as the JVM's CONNECT proxy
// (https.proxyHost/https.proxyPort) and trusted through javax.net.ssl.trustStore, with a certificate that
// keytool makes for the endpoint: useAsJvmProxy() sets those properties, close() restores them.
package ossstandin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class OssStandIn implements AutoCloseable {
  private static final String[] PROPERTIES = {"https.proxyHost", "https.proxyPort", "http.proxyHost",
      "http.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};

  /** Stored objects by "bucket/key". */
  public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
  public volatile boolean refusing;

  private final String endpoint;
  private final File trustStore;
  private final SSLContext tls;
  private final ServerSocket server;
  private final Map<String, String> saved = new HashMap<>();

  public OssStandIn(String endpoint) throws Exception {
    this.endpoint = endpoint;
    File dir = Files.createTempDirectory("oss-stand-in").toFile();
    File keys = new File(dir, "server.p12");
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-alias", "oss", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=" + endpoint,
        "-ext", "SAN=dns:" + endpoint + ",dns:*." + endpoint, "-keystore", keys.getPath(),
        "-storetype", "PKCS12", "-storepass", "changeit").redirectErrorStream(true).start();
    String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (keytool.waitFor() != 0) {
      throw new IOException("keytool: " + output);
    }
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keys)) {
      keyStore.load(in, "changeit".toCharArray());
    }
    KeyStore trust = KeyStore.getInstance("PKCS12");
    trust.load(null, null);
    trust.setCertificateEntry("oss", keyStore.getCertificate("oss"));
    trustStore = new File(dir, "trust.p12");
    try (OutputStream out = new FileOutputStream(trustStore)) {
      trust.store(out, "changeit".toCharArray());
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keyStore, "changeit".toCharArray());
    tls = SSLContext.getInstance("TLS");
    tls.init(keyManagers.getKeyManagers(), null, null);
    server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    daemon(() -> {
      while (!server.isClosed()) {
        try {
          Socket client = server.accept();
          daemon(() -> serve(client));
        } catch (IOException e) {
          return;
        }
      }
    });
  }

  /** Points the JVM's https (and http, which turns the SDK's HTTPDNS off) at this server and trusts it. */
  public void useAsJvmProxy() {
    String port = String.valueOf(server.getLocalPort());
    String[] values = {"127.0.0.1", port, "127.0.0.1", port, trustStore.getPath(), "changeit", "PKCS12"};
    for (int i = 0; i < PROPERTIES.length; i++) {
      saved.put(PROPERTIES[i], System.getProperty(PROPERTIES[i]));
      System.setProperty(PROPERTIES[i], values[i]);
    }
  }

  @Override
  public void close() throws IOException {
    server.close();
    saved.forEach((k, v) -> {
      if (v == null) {
        System.clearProperty(k);
      } else {
        System.setProperty(k, v);
      }
    });
  }

  private static void daemon(Runnable task) {
    Thread thread = new Thread(task, "oss-stand-in");
    thread.setDaemon(true);
    thread.start();
  }

  private void serve(Socket client) {
    try (Socket socket = client) {
      String[] connect = head(socket.getInputStream()).split(" ");
      OutputStream raw = socket.getOutputStream();
      if (!connect[0].equals("CONNECT")) {
        raw.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        return;
      }
      raw.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
      SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
      secure.setUseClientMode(false);
      InputStream in = new BufferedInputStream(secure.getInputStream());
      OutputStream out = secure.getOutputStream();
      for (String request; !(request = head(in)).isEmpty(); ) {
        String[] lines = request.split("\r\n");
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
          String[] header = lines[i].split(":", 2);
          headers.put(header[0].trim().toLowerCase(), header.length > 1 ? header[1].trim() : "");
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        String[] line = lines[0].split(" ");
        // Unlike OSS, which rejects unsigned or badly signed requests with 403, this server never
        // checks the Authorization signature, so every PUT is stored while refusing is off.
        String bucket = headers.getOrDefault("host", "").replace("." + endpoint, "");
        String key = URLDecoder.decode(line[1].replaceFirst("^/", "").split("\\?")[0], "UTF-8");
        // Any method other than PUT gets 405 here, so objects can't be read back, listed or
        // deleted over the wire as OSS allows.
        int status = refusing ? 403 : line[0].equals("PUT") ? 200 : 405;
        if (status == 200) {
          objects.put(bucket + "/" + key, body);
        }
        // Every reply has an empty body and no ETag header, whereas OSS returns an ETag for each
        // stored object.
        out.write(("HTTP/1.1 " + status + " \r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
      }
    } catch (IOException e) {
      // the client went away
    }
  }

  /** The request line and headers, read byte by byte, or "" at the end of the stream. */
  private static String head(InputStream in) throws IOException {
    ByteArrayOutputStream head = new ByteArrayOutputStream();
    for (int c; !head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (c = in.read()) != -1; ) {
      head.write(c);
    }
    return head.toString(StandardCharsets.ISO_8859_1);
  }
}
