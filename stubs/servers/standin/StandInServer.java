/*
 * Stand-in for the network between the app and its outside hosts (www.googleapis.com, api.shoutcast.com,
 * yp.shoutcast.com, lyrics.wikia.com, ads.example, i.ytimg.com, the radio streams). It is an HTTP proxy on a
 * free loopback port: plain requests come as "GET http://host/path", https ones as "CONNECT host:443" and
 * are answered over TLS with a certificate made here by keytool for those host names. The JVM's standard
 * proxy settings and trust store point the app at it, so the app keeps its own URLs and no request leaves
 * the machine. The answers come from StandInAnswers.
 */
package standin;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {

    private static final String HOSTS = "www.googleapis.com,api.shoutcast.com,yp.shoutcast.com,lyrics.wikia.com,ads.example,i.ytimg.com";
    private static final String PASSWORD = "standin";

    private static StandInServer instance;

    /** Every request served, as scheme://host/path?query, for tests to read. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** When set (by a test), the promo-ad server answers 200 with this body. */
    public static volatile String promoBody;

    private final ServerSocket serverSocket;
    private final SSLContext serverContext;
    private final StandInAnswers answers;

    /** Starts the server once per class loader and points this JVM's http and https at it. */
    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            instance = new StandInServer();
        }
        return instance;
    }

    /** Closes the port; the proxy settings stay, so later requests fail instead of going out. */
    public static synchronized void stop() throws IOException {
        if (instance != null) {
            instance.serverSocket.close();
            instance = null;
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private StandInServer() throws Exception {
        answers = new StandInAnswers(new File(System.getProperty("standin.data", "stubs/data")));

        File dir = Files.createTempDirectory("standin-tls").toFile();
        File keyStoreFile = new File(dir, "server.p12");
        File trustStoreFile = new File(dir, "trust.p12");
        dir.deleteOnExit();
        keyStoreFile.deleteOnExit();
        trustStoreFile.deleteOnExit();
        String san = "SAN=dns:" + HOSTS.replace(",", ",dns:");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in server", "-ext", san, "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        byte[] keytoolOutput = readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(keytoolOutput, StandardCharsets.UTF_8));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        // The first TLS provider: the JDK's, or Conscrypt once Robolectric has put it first (the JDK's TLS
        // classes then fail to initialise). createSSLEngine initialises them now, under today's providers.
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        serverContext.createSSLEngine();

        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("standin", keyStore.getCertificate("standin"));
        try (OutputStream out = new FileOutputStream(trustStoreFile)) {
            trustStore.store(out, PASSWORD.toCharArray());
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);

        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();

        String port = String.valueOf(getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The default context may already exist and have read the old trust store.
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread handler = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "stand-in connection");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One request per connection: a proxied http request, or a CONNECT followed by one request over TLS. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            String[] head = readHead(s.getInputStream());
            String[] requestLine = head[0].split(" ");
            if (requestLine[0].equals("CONNECT")) {
                String host = requestLine[1].substring(0, requestLine[1].lastIndexOf(':'));
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                s.getOutputStream().flush();
                SSLSocket tls = (SSLSocket) serverContext.getSocketFactory().createSocket(s, host, s.getPort(), true);
                tls.setUseClientMode(false);
                String[] innerHead = readHead(tls.getInputStream());
                String pathAndQuery = innerHead[0].split(" ")[1];
                requests.add("https://" + host + pathAndQuery);
                respond(tls, host, pathAndQuery);
                tls.close();
            } else {
                // absolute form: http://host[:port]/path?query
                String target = requestLine[1].substring(requestLine[1].indexOf("//") + 2);
                int slash = target.indexOf('/');
                String authority = slash < 0 ? target : target.substring(0, slash);
                String host = authority.contains(":") ? authority.substring(0, authority.indexOf(':')) : authority;
                requests.add(requestLine[1]);
                respond(s, host, slash < 0 ? "/" : target.substring(slash));
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void respond(Socket socket, String host, String pathAndQuery) throws IOException {
        int mark = pathAndQuery.indexOf('?');
        String path = mark < 0 ? pathAndQuery : pathAndQuery.substring(0, mark);
        Map<String, String> query = new HashMap<>();
        if (mark >= 0) {
            for (String pair : pathAndQuery.substring(mark + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        StandInAnswers.Answer answer = promoBody != null && host.equals("ads.example")
                ? new StandInAnswers.Answer(200, "application/json", promoBody)
                : answers.answer(host, path, query);
        String head = "HTTP/1.1 " + answer.status + (answer.status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + answer.contentType + "\r\n"
                + "Content-Length: " + answer.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(answer.body);
        out.flush();
    }

    /** Reads the request line and headers, then skips a body of Content-Length bytes. */
    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        int lastFour = 0;
        while (lastFour != 0x0D0A0D0A && (b = in.read()) != -1) {
            bytes.write(b);
            lastFour = (lastFour << 8) | b;
        }
        String[] lines = bytes.toString("ISO-8859-1").split("\r\n");
        if (lines[0].isEmpty()) {
            throw new IOException("no request");
        }
        for (String line : lines) {
            if (line.toLowerCase().startsWith("content-length:")) {
                long length = Long.parseLong(line.substring(15).trim());
                while (length > 0 && in.read() != -1) {
                    length--;
                }
            }
        }
        return lines;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
