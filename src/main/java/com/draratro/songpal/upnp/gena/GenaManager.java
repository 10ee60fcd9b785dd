/*
 * Process-wide entry point that starts and stops GENA eventing. start fills in Config defaults,
 * picks or checks the callback port and creates any missing executors. It then builds a
 * GenaManager, which joins a GenaHttpServer and a SubscribeStatusManager through the port, the
 * callback path and the shared executors. Incoming events reach listeners because the event
 * processor looks each SID up in the SubscribeStatusManager. getInstance returns null before start
 * and after stop, and stop shuts down only the executors the Config created itself.
 */
package com.draratro.songpal.upnp.gena;

import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class GenaManager {

    public static class Config {
        public int port = 0;
        /**
         * Both timeouts are cast to int when handed to SubscribeStatusManager, so values above
         * Integer.MAX_VALUE wrap around.
         */
        public long subscribeTimeout = 10000L;
        public long resubscribeTimeout = 10000L;

        private ExecutorService daemonExecutor;
        private ExecutorService workerExecutor;
        private ScheduledExecutorService timerExecutor;

        /**
         * True until the caller supplies its own executor; only owned executors are ever recreated
         * or shut down by Config.
         */
        private boolean ownsDaemonExecutor = true;
        private boolean ownsWorkerExecutor = true;
        private boolean ownsTimerExecutor = true;

        private void createDefaultExecutors() {
            // A caller-supplied executor is reused as is. An owned one that an earlier stop shut
            // down is recreated, so the same Config can be passed to start again.
            if (daemonExecutor == null || (ownsDaemonExecutor && daemonExecutor.isShutdown())) {
                daemonExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("GenaHttpDaemon"));
            }
            if (workerExecutor == null || (ownsWorkerExecutor && workerExecutor.isShutdown())) {
                workerExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("GenaHttpWorker"));
            }
            if (timerExecutor == null || (ownsTimerExecutor && timerExecutor.isShutdown())) {
                timerExecutor = Executors.newScheduledThreadPool(1, new NamedThreadFactory("GenaSubscribeTimer"));
            }
        }

        /**
         * shutdownNow interrupts running tasks such as the accept loop and drops queued work such
         * as pending connections.
         */
        private void shutdownOwnedExecutors() {
            if (ownsDaemonExecutor) {
                daemonExecutor.shutdownNow();
            }
            if (ownsWorkerExecutor) {
                workerExecutor.shutdownNow();
            }
            if (ownsTimerExecutor) {
                timerExecutor.shutdownNow();
            }
        }

        public void setDaemonExecutor(final ExecutorService executor) {
            ArgsCheck.notNull(executor);
            this.daemonExecutor = executor;
            this.ownsDaemonExecutor = false;
        }

        public void setTimerExecutor(final ScheduledExecutorService executor) {
            ArgsCheck.notNull(executor);
            this.timerExecutor = executor;
            this.ownsTimerExecutor = false;
        }

        public void setWorkerExecutor(final ExecutorService executor) {
            ArgsCheck.notNull(executor);
            this.workerExecutor = executor;
            this.ownsWorkerExecutor = false;
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private final static Thread.UncaughtExceptionHandler EXCEPTION_HANDLER =
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(final Thread t, final Throwable e) {
                        SpLog.warn(TAG, "uncaughtException: " + e.getMessage());
                    }
                };

        /**
         * Shared by all factories, so numbering runs across every prefix rather than per pool; for
         * example GenaHttpDaemon0 can be followed by GenaHttpWorker1.
         */
        private static int threadCount = 0;

        private final String namePrefix;

        private NamedThreadFactory(final String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            final int number;
            // Locks on the class because the counter is static and threads from different pools
            // may create threads at the same time.
            synchronized (NamedThreadFactory.class) {
                number = threadCount++;
            }
            final Thread thread = new Thread(r, namePrefix + number);
            thread.setUncaughtExceptionHandler(EXCEPTION_HANDLER);
            return thread;
        }

    }

    private static final String TAG = "GenaManager";

    private static GenaManager instance;

    public static GenaManager getInstance() {
        return instance;
    }

    /**
     * A null config is replaced by defaults. Port 0 means pick a free port automatically, and the
     * chosen port is written back into config. A non-zero port that cannot be bound throws
     * IllegalArgumentException. If the server socket fails to open, the error is only logged and
     * the manager is still published as the instance.
     */
    public static synchronized void start(Config config) {
        if (config == null) {
            config = new Config();
        }
        if (config.port == 0) {
            config.port = findFreePort();
        } else if (isPortInUse(config.port)) {
            throw new IllegalArgumentException("Port is not available, " + config.port);
        }

        config.createDefaultExecutors();

        final GenaManager manager = new GenaManager(config);
        try {
            manager.httpServer.start();
        } catch (IOException e) {
            SpLog.logException(TAG, e);
        }

        instance = manager;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.stopServers();
        }
        instance = null;
    }

    private static int findFreePort() {
        // Starts from the clock in the range 10000 to 19999; for example, a time ending in 4321 ms
        // gives 14321. It then counts upward until a port can be bound.
        int port = (int) (System.currentTimeMillis() % 10000L + 10000L);
        while (isPortInUse(port)) {
            port++;
            SpLog.info(TAG, "Regenerate port: " + port);
        }
        return port;
    }

    /**
     * Binds a ServerSocket and closes it immediately; any IOException counts as the port being in
     * use.
     */
    private static boolean isPortInUse(final int port) {
        try {
            new ServerSocket(port).close();
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    private final SubscribeStatusManager subscribeStatusManager;
    private final GenaHttpServer httpServer;

    private final Config config;

    private GenaManager(final Config config) {
        this.config = config;
        // subscribeStatusManager is read at each lookup, not at creation, so assigning it later in
        // this constructor is fine; it is set before start launches the server.
        final GenaEventProcessor.GenaListenerInfo listenerInfo = new GenaEventProcessor.GenaListenerInfo() {
            @Override
            public GenaListener getListener(final String subscriptionId) {
                return subscribeStatusManager.getListener(subscriptionId);
            }
        };
        // Null executor: listeners run on the HTTP worker thread that received the notification,
        // before the reply is written.
        final GenaEventProcessor eventProcessor = new GenaEventProcessor(listenerInfo, null);
        httpServer = new GenaHttpServer(config.port, config.daemonExecutor, config.workerExecutor, eventProcessor);

        subscribeStatusManager = new SubscribeStatusManager(
                httpServer.getCallbackPath(),
                config.port,
                (int) config.subscribeTimeout,
                (int) config.resubscribeTimeout,
                config.timerExecutor,
                config.workerExecutor
        );
    }

    /**
     * The server is closed first so no new connections arrive while the owned executors shut down.
     */
    private void stopServers() {
        try {
            httpServer.stop();
        } catch (IOException e) {
            SpLog.logException(TAG, e);
        }
        config.shutdownOwnedExecutors();
    }

    public void subscribe(final String sid, final GenaListener listener) {
        subscribeStatusManager.subscribe(sid, listener);
    }

    public boolean unsubscribe(final String sid) {
        return subscribeStatusManager.unsubscribe(sid);
    }

}
