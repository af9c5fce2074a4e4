/*
 * Keeps one static table of running services by class name and one mapping each connection to the
 * class it is bound to. bindService queues creation and connection on the main looper, so a caller
 * sees onServiceConnected only after that looper runs. unbindService tears a service down at once.
 * The tables outlive a single test, which is why tests call reset in their setup.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Bound services of the app itself for Robolectric, which otherwise answers bindService with a
 * null binder: binding to one of the app's services (explicit, or by an action its manifest
 * declares) creates the service once, hands the binder from its onBind to the connection on
 * the main looper, and destroys the service when its last connection is unbound. A service that the
 * manifest puts in another process (android:process) ends with that process instead: it is dropped
 * without its onDestroy, which may end its process with System.exit and would end this whole JVM.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceHostContext extends ShadowContextImpl {

    /**
     * Keyed by fully qualified class name. Every access to either map is made while holding the
     * class monitor.
     */
    private static final Map<String, Service> services = new HashMap<>();
    /**
     * One entry per connection object. Binding the same connection again overwrites its entry with
     * the latest class.
     */
    private static final Map<ServiceConnection, String> connections = new HashMap<>();

    /** The running instance of a service class, or null. */
    public static synchronized Service running(Class<? extends Service> cls) {
        return services.get(cls.getName());
    }

    /**
     * Forgets instances without calling their onUnbind or onDestroy.
     */
    public static synchronized void reset() {
        services.clear();
        connections.clear();
    }

    @Implementation
    protected boolean bindService(final Intent intent, final ServiceConnection conn, int flags) {
        // A null class name means the intent does not target one of the app's own services, so the
        // default Robolectric behaviour answers instead.
        final String className = resolve(intent);
        if (className == null) {
            return super.bindService(intent, conn, flags);
        }
        // Posted rather than run inline, so bindService returns before the connection callback
        // arrives. The callback comes only when the main looper runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Service service;
                synchronized (ShadowServiceHostContext.class) {
                    // Every post runs on the main looper, so two binds for one class run one after
                    // the other. The second bind finds the instance the first one stored.
                    service = services.get(className);
                }
                if (service == null) {
                    try {
                        @SuppressWarnings("unchecked")
                        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(className);
                        // The binding intent is given to the service controller, and create runs
                        // onCreate. A ClassNotFoundException is rethrown unchecked because
                        // Runnable.run cannot throw checked exceptions.
                        service = Robolectric.buildService(cls, intent).create().get();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    synchronized (ShadowServiceHostContext.class) {
                        services.put(className, service);
                    }
                }
                synchronized (ShadowServiceHostContext.class) {
                    connections.put(conn, className);
                }
                // onBind is called for every connection, not once per service. Its result, even
                // null, goes straight to the connection.
                IBinder binder = service.onBind(intent);
                conn.onServiceConnected(new ComponentName(service.getPackageName(), className), binder);
            }
        });
        // Returns true before the service exists. A class that fails to load therefore shows up
        // only when the looper runs the post.
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection conn) {
        Service toDestroy = null;
        synchronized (ShadowServiceHostContext.class) {
            // A connection that was never bound here falls through to the default unbind.
            String className = connections.remove(conn);
            if (className == null) {
                toDestroy = null;
            } else if (!connections.containsValue(className)) {
                toDestroy = services.remove(className);
            }
            if (className == null) {
                super.unbindService(conn);
                return;
            }
        }
        if (toDestroy != null) {
            // onUnbind receives an empty intent, not the one used to bind, and runs outside the
            // lock.
            toDestroy.onUnbind(new Intent());
            // onDestroy runs only for a service that lives in the app's own process.
            if (inAppProcess(toDestroy)) {
                toDestroy.onDestroy();
            }
        }
    }

    private static boolean inAppProcess(Service service) {
        try {
            String process = service.getPackageManager().getServiceInfo(new ComponentName(service, service.getClass()), 0).processName;
            // A null process name, or one equal to the application's, counts as in-process. A
            // component the package manager cannot find also counts as in-process, so its
            // onDestroy still runs.
            return process == null || process.equals(service.getApplicationInfo().processName);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    private String resolve(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        if (intent.getComponent() != null) {
            // An explicit component counts only if its class name starts with the app package name
            // followed by a dot.
            return isOwn(context, intent.getComponent().getClassName()) ? intent.getComponent().getClassName() : null;
        }
        // An implicit intent is resolved by the package manager against the declared services.
        // Only a match that names one of the app's own classes is used.
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        if (info != null && info.serviceInfo != null && isOwn(context, info.serviceInfo.name)) {
            return info.serviceInfo.name;
        }
        return null;
    }

    private static boolean isOwn(Context context, String className) {
        // The prefix includes the dot, so with package a.b the class a.bc.Service does not match.
        return className.startsWith(context.getPackageName() + ".");
    }
}
