package com.jalrolix.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Base of the platform's worker threads: init() prepares the worker, start() runs process() on a
 * background thread at the rate set by scheduleAtFixedRate or scheduleAtNanoRate, until stop().
 */
public abstract class VProcThrd {

    private long periodNanos = TimeUnit.MILLISECONDS.toNanos(1000);
    private ScheduledExecutorService executor = null;
    private volatile byte processingStatus = 0;

    public abstract void init();

    public abstract void process();

    /**
     * period between two runs of process, in milliseconds
     */
    public void scheduleAtFixedRate(long period) {
        periodNanos = TimeUnit.MILLISECONDS.toNanos(period);
    }

    /**
     * period between two runs of process, in nanoseconds
     */
    public void scheduleAtNanoRate(long period) {
        periodNanos = period;
    }

    public synchronized void start() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                try {
                    process();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }, 0, Math.max(1, periodNanos), TimeUnit.NANOSECONDS);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public void setProcessingStatus(byte status) {
        processingStatus = status;
    }

    public byte getProcessingStatus() {
        return processingStatus;
    }
}
