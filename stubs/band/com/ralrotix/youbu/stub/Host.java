package com.ralrotix.youbu.stub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * STAND-IN for the part of Android that runs the app's process, which Robolectric only records:
 * the services the app starts are created and given their start command, those it or they
 * themselves stop are destroyed (but DeviceService, whose onDestroy ends the process with System.exit: its stop
 * request is left for a run to read). await runs the main looper (its clock 100 ms a step) while the app's timers and
 * network threads go on in real time. As a test rule it starts each test as a new process would
 * (the statics that hold the band link, an earlier application or screen are dropped) and at the end
 * destroys the services it runs, but DeviceService, whose end ends the process.
 */
public class Host extends ExternalResource {

    private static final String[][] PROCESS_STATICS = {
            {"com.ralrotix.youbu.datacenter.BTManager", "btManager"},
            {"com.ralrotix.base.bluetooth.CharsAndServices", "charsAndServices"},
            {"com.ralrotix.youbu.service.UpdateHistoryService", "onFwUpdate"},
            {"com.ralrotix.youbu.FwUpdateActivity", "fwUpdateActivity"},
            {"com.ralrotix.youbu.datacenter.FootprintManager", "footprintManager"}};

    private static final long STEP = 100;
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    @Override
    protected void before() throws ReflectiveOperationException {
        for (String[] field : PROCESS_STATICS) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
    }

    @Override
    protected void after() {
        for (Map.Entry<String, ServiceController<? extends Service>> entry : services.entrySet()) {
            if (!entry.getKey().endsWith(".DeviceService")) {
                entry.getValue().destroy();
            }
        }
        services.clear();
    }

    /** Starts the services asked for and destroys the ones stopped since the last call. */
    public void pump() {
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = application.getNextStoppedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.endsWith(".DeviceService")) {
                // its onDestroy ends the process (System.exit), which would end the run's JVM
                continue;
            }
            ServiceController<? extends Service> controller = services.remove(name);
            if (controller != null) {
                controller.destroy();
            }
        }
        services.values().removeIf(controller -> {
            boolean stopped = shadowOf(controller.get()).isStoppedBySelf();
            if (stopped) {
                controller.destroy();
            }
            return stopped;
        });
    }

    /** Runs the app until done holds, at most 30 s. */
    public void await(BooleanSupplier done) {
        idleUntil(() -> {
            pump();
            return done.getAsBoolean();
        });
    }

    /** Runs the app for the time on the main looper's clock. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += STEP) {
            pump();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        }
        pump();
    }

    /** Runs the main looper until done holds, at most 30 s, without starting services. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

}
