package miraro.pelviria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import core.pelviria.utils.AppUtils;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The LMS server's stand-in for tests and the start: an HTTPS MockWebServer on this machine that
 * answers each path (with its action parameter, if any) with the JSON it was given, and keeps
 * what it received. AppUtils.baseUrl points at it.
 */
public class LmsServer extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    public final List<RecordedRequest> received = new CopyOnWriteArrayList<>();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    /**
     * Key: the path, plus "?action=..." when the request has one, e.g. "/mobile/login.php?action=get_academies".
     * More "&name=value" pairs after it (or "?name=value" after a path without action) answer only the
     * requests whose query or form body holds them, e.g. "...?action=get_members&page=1": the
     * answer whose pairs all match and are the most wins, so a list's later pages can end paging.
     */
    public LmsServer answer(String key, int code, String json) {
        answers.put(key, new MockResponse().setResponseCode(code).setBody(json));
        return this;
    }

    public LmsServer answer(String key, String json) {
        return answer(key, 200, json);
    }

    /** One certificate for the run: the app's HTTP client keeps the trust it was built with. */
    private static HeldCertificate certificate;

    public LmsServer start() throws Exception {
        if (certificate == null) {
            certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("lms", certificate.certificate());
            File trustFile = File.createTempFile("lms-trust", ".p12");
            try (FileOutputStream out = new FileOutputStream(trustFile)) {
                trust.store(out, "lms".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "lms");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        AppUtils.baseUrl = server.url("/").toString();
        return this;
    }

    /**
     * Lets the test's background requests end, and their results reach the main looper, before
     * the server goes; requests started after that fail at once, and their results too stay in
     * this test rather than reaching the next test's start.
     */
    public void stop() throws Exception {
        settle();
        server.shutdown();
        settle();
    }

    private static void settle() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 5000; pool.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        received.add(request);
        HttpUrl url = request.getRequestUrl();
        String action = url.queryParameter("action");
        String key = url.encodedPath() + (action == null ? "" : "?action=" + action);
        HttpUrl params = null;
        MockResponse answer = answers.get(key);
        int best = 0;
        for (Map.Entry<String, MockResponse> entry : answers.entrySet()) {
            String extra = entry.getKey().startsWith(key) ? entry.getKey().substring(key.length()) : "";
            if (!extra.startsWith(action == null ? "?" : "&")) continue;
            String[] pairs = extra.substring(1).split("&");
            if (params == null) params = HttpUrl.get("http://lms/?" + url.encodedQuery() + "&" + request.getBody().clone().readUtf8());
            boolean all = true;
            for (String pair : pairs) {
                String[] nameValue = pair.split("=", 2);
                all &= nameValue[1].equals(params.queryParameter(nameValue[0]));
            }
            if (all && pairs.length > best) {
                answer = entry.getValue();
                best = pairs.length;
            }
        }
        return answer != null ? answer : new MockResponse().setResponseCode(404).setBody("{\"message\":\"Not found\"}");
    }

    /** The last request received on the path, or null. */
    public RecordedRequest last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getRequestUrl().encodedPath().equals(path)) return received.get(i);
        }
        return null;
    }

    /** Runs the main looper until the condition holds (background work runs on its own threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 30 s of wall clock: a busy machine runs the background work late
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
