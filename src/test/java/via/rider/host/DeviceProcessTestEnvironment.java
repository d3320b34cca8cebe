/*
 * Replaces Robolectric's test environment so that each test starts and ends like an Android
 * process. The constructor turns on content-provider installation. resetState, after Robolectric's
 * own reset, uses reflection to null two static singletons and return ProcessLifecycleOwner's
 * counters and flags to a starting state. The set helper performs every field write.
 */
package via.rider.host;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import via.rider.managers.HeartBeatManager;
import java.lang.reflect.Field;
import javax.inject.Inject;
import javax.inject.Named;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host set-up, not app code: each test (and the start command) starts as a device process does. Robolectric installs
 * the manifest's content providers before the Application's onCreate (its own switch, off by default), so
 * androidx.startup's InitializationProvider starts the process lifecycle. After a test the process ends: the
 * process-wide singletons that a new process would not have (androidx.startup's initializer record, the process
 * lifecycle's counters and observers, the heartbeat manager with the last ride it heard of) are cleared, since the JVM
 * keeps them for the next test.
 * Named in src/test/resources/META-INF/services as Robolectric's test-environment plugin.
 */
public class DeviceProcessTestEnvironment extends AndroidTestEnvironment {

    @Inject
    public DeviceProcessTestEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
            ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
        super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        setInstallContentProviders(true);
    }

    @Override
    public void resetState() {
        super.resetState();
        // A null target makes set write a static field, which is how both singletons are dropped.
        try {
            set(AppInitializer.class, null, "sInstance", null);
            set(HeartBeatManager.class, null, "instance", null);
            // The owner object itself survives: its registry is destroyed if a process started,
            // and its counters go back to zero with both sent flags true, so the next test's first
            // started and resumed activity dispatch ON_START and ON_RESUME again.
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            LifecycleRegistry registry = (LifecycleRegistry) owner.getLifecycle();
            // Only a registry that has moved past INITIALIZED, meaning a process started in this
            // test, gets the destroy event.
            if (registry.getCurrentState() != Lifecycle.State.INITIALIZED) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY); // drops the ended process's observers
            }
            set(ProcessLifecycleOwner.class, owner, "startedCounter", 0);
            set(ProcessLifecycleOwner.class, owner, "resumedCounter", 0);
            set(ProcessLifecycleOwner.class, owner, "pauseSent", true);
            set(ProcessLifecycleOwner.class, owner, "stopSent", true);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the reset instead of leaving state behind from
            // the previous test.
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on type itself, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Robolectric's plugin point for the test environment's class. */
    public static class Spec extends AndroidSandbox.TestEnvironmentSpec {
        public Spec() {
            // The spec hands Robolectric the class to instantiate with its injected constructor.
            super(DeviceProcessTestEnvironment.class);
        }
    }
}
