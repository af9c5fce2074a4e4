/*
 * Runs a job on BitmapFactoryService and delivers its outcome to a listener. execute binds the
 * service, and on connection the execution registers a result callback, then queues the work. The
 * callback posts each result to an ExecuteHandler created on the thread that called execute, so
 * the listener runs there. The static running flag is set from bindService's result and cleared by
 * the callback or the handler, and it blocks new executions in the meantime. After a message 0 or
 * 1 the handler unregisters the callback, unbinds and asks the service to cancel remaining work.
 */
package eu.sellalin.ineoprint.ui.common.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import java.io.File;

public class BitmapFactoryControl
{
    private static final BitmapFactoryControl instance;
    /**
     * True from a successful bind until a result arrives or the handler takes any message; execute
     * refuses new work while it is set.
     */
    static boolean running;
    Context context;

    static {
        instance = new BitmapFactoryControl();
        BitmapFactoryControl.running = false;
    }

    public BitmapFactoryControl() {
        this.context = null;
    }

    public static BitmapFactoryControl getInstance() {
        return BitmapFactoryControl.instance;
    }

    public static boolean isRunning() {
        return BitmapFactoryControl.running;
    }

    public void setContext(final Context context) {
        this.context = context;
    }

    /**
     * Has BitmapFactoryService turn pages into a PDF at path: with files, the saved page bitmaps
     * (enqueueAll); without, the saved picture at path (enqueueWithMode). mode is the colour mode.
     * The result reaches listener.onDecoded on this thread. Returns false when no context is set,
     * another execution is running or the service can't be bound.
     */
    public boolean execute(String path, String[] files, int mode, BitmapFactoryResultListener listener) {
        if (context == null || running) {
            return false;
        }
        return new BitmapFactoryControlExecute(context, listener).start(path, files, mode);
    }

    class BitmapFactoryControlExecute
    {
        private Context context;
        private ServiceConnection connection;
        private BitmapFactoryResultListener listener;
        private IBitmapFactoryCallback.Stub callback;
        IBitmapFactoryService service;
        ExecuteHandler handler;

        BitmapFactoryControlExecute(Context context, BitmapFactoryResultListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Must run on a thread with a Looper, because the no-argument Handler constructor binds to
         * the current thread's Looper; returns bindService's result, which also becomes running.
         */
        boolean start(final String path, final String[] files, final int mode) {
            handler = new ExecuteHandler();
            // The callback gets its back-reference before registration because onResult reads
            // execute.handler.
            BitmapFactoryControl$BitmapFactoryControlExecute$2 resultCallback = new BitmapFactoryControl$BitmapFactoryControlExecute$2();
            resultCallback.execute = this;
            callback = resultCallback;
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // Gives the local service object when it lives in this process, otherwise a
                    // Binder proxy.
                    service = IBitmapFactoryService.Stub.asInterface(binder);
                    try {
                        // Registering first means the service already holds the callback when the
                        // work is queued.
                        service.registerCallback(callback);
                        if (files != null) {
                            service.enqueueAll(path, files, mode);
                        } else {
                            service.enqueueWithMode(path, mode);
                        }
                    } catch (RemoteException ex) {
                        // A failed remote call ends the run through message 0, which calls
                        // onFinished and tears the binding down.
                        handler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Losing the service also reports message 0, so the listener still gets
                    // onFinished.
                    handler.sendEmptyMessage(0);
                }
            };
            // BIND_AUTO_CREATE starts the service if needed; a failed bind leaves running false,
            // so a later execute can try again.
            BitmapFactoryControl.running = context.bindService(new Intent(context, BitmapFactoryService.class),
                    connection, Context.BIND_AUTO_CREATE);
            return BitmapFactoryControl.running;
        }

        class ExecuteHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                BitmapFactoryControl.running = false;

                switch (msg.what) {
                    case 0:
                        if (listener != null) {
                            listener.onFinished();
                            (listener) = null;
                        }
                        break;
                    // Message 1 comes from the callback: arg1 is the result code and obj the path
                    // handed to onDecoded.
                    case 1:
                        if (listener != null && msg != null) {
                            final int n = msg.arg1;
                            final String s = (String) msg.obj;
                            // The file is removed once the listener reports it as handled
                            if (listener.onDecoded(n, s)) {
                                final File file = new File(s);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                        break;
                    // Any other message code throws before the teardown below.
                    default:
                        throw new IllegalStateException("unhandled message: " + msg.what);
                }
                // Teardown order is: drop the listener, unregister the callback, unbind, then
                // cancel queued work; a RemoteException is swallowed, so the steps after the
                // failing one are skipped.
                try {
                    listener = null;
                    service.unregisterCallback(callback);
                    context.unbindService(connection);
                    service.cancelAll();
                }
                catch (RemoteException ex) {
                }
            }
        }
    }
}
