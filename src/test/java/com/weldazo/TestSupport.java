package com.weldazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/StubServer.java once on a free loopback port, points the library at it, and waits
 * for asynchronous results.
 */
public final class TestSupport {
    /** Every line the stand-in printed after its first. */
    public static final List<String> stubOutput = new CopyOnWriteArrayList<>();
    private static int port;

    /** A listener result: the code and the value. */
    public static final class Result<T> {
        public volatile Integer code;
        public volatile T value;

        public void set(int code, T value) {
            this.value = value;
            this.code = code;
        }
    }

    public static synchronized int startStub() throws IOException {
        if (port == 0) {
            Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/StubServer.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String first = reader.readLine();
            port = Integer.parseInt(first.substring("listening on ".length()));
            Thread drain = new Thread(() -> reader.lines().forEach(stubOutput::add));
            drain.setDaemon(true);
            drain.start();
        }
        System.setProperty("weldazo.api.url", "http://127.0.0.1:" + port + "/advancedmaps/v1/");
        System.setProperty("weldazo.beacon.url", "http://127.0.0.1:" + port + "/beacon/");
        return port;
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Forgets the library's singletons, which keep the Context of an earlier test. */
    public static void resetSingletons() throws ReflectiveOperationException {
        String[][] fields = {{"com.weldazo.beacon.MapmyIndiaBeacon", "ourInstance"},
                {"com.weldazo.beacon.module.DeviceRegistrar", "instance"},
                {"com.weldazo.beacon.module.DeviceInfoFetcher", "instance"},
                {"com.weldazo.beacon.module.DeviceActivator", "instance"},
                {"com.weldazo.beacon.db.BeaconSQLiteHelper", "sInstance"}};
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
