package com.calrolio.zhitaixin.user.http;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * 处理http请求的执行
 *
 */
public final class AsyncHttpExecutor {

    /**
     * 超时时间
     */
    private static final int CONNECT_TIMEOUT = 20;
    /**
     * Connect, read and write timeouts are all in seconds, passed with TimeUnit.SECONDS.
     */
    private static final int READ_TIMEOUT = 20;
    private static final int WRITE_TIMEOUT = 20;

    /**
     * 线程池参数
     */
    private static final int CORE_THREAD_COUNT = 10;
    private static final int KEEP_ALIVE_TIMEOUT = 5000;

    /**
     * 线程池
     */
    public final ThreadPoolExecutor executor;

    /**
     * 请求client
     */
    public final OkHttpClient client;
    public final AtomicInteger threadCounter;

    public final ArrayList<RequestParam> headers;

    /**
     * 构造函数,简单初始化请求client
     */
    public AsyncHttpExecutor() {
        // The queue has no bound, so a burst of requests waits for a free thread instead of being
        // rejected.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        threadCounter = new AtomicInteger();

        // Core 10 threads; with an unbounded queue the pool never grows past them. Keep-alive is
        // 5000 seconds because the unit is SECONDS.
        executor = new ThreadPoolExecutor(CORE_THREAD_COUNT, CORE_THREAD_COUNT + 5, KEEP_ALIVE_TIMEOUT,
                TimeUnit.SECONDS, queue, new ThreadFactory() {

            @Override
            public final Thread newThread(Runnable r) {
                // Thread names carry a counter that starts at 0.
                return new Thread(r, "AsyncHttpClient thread:" + threadCounter.getAndIncrement());
            }
        });
        headers = new ArrayList<>();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        client = builder.build();
    }
}
