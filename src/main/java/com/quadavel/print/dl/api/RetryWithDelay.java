package com.quadavel.print.dl.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Handler for retryWhen: when autoRetry is on, a request that failed on the network (an
 * IOException such as a refused connection or a timeout) is sent again after delayMs, at most
 * maxRetries times per subscription. Any other error, and every error when autoRetry is off, is
 * passed on at once.
 */
public class RetryWithDelay implements Function<Observable<? extends Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final int delayMs;
    private final boolean autoRetry;

    public RetryWithDelay(int maxRetries, int delayMs, boolean autoRetry) {
        this.maxRetries = maxRetries;
        this.delayMs = delayMs;
        this.autoRetry = autoRetry;
    }

    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> errors) {
        // One counter per subscription: retryWhen calls apply for each subscriber.
        final int[] retries = {0};
        return errors.flatMap(e -> {
            // With maxRetries 3 and delayMs 500, the source is tried up to four times, the last at
            // least 1.5 s after the first. With 0, nothing is retried.
            if (autoRetry && e instanceof IOException && retries[0] < maxRetries) {
                retries[0]++;
                // The timer's item makes retryWhen subscribe again, and the IOException is
                // dropped. Once the limit is reached, the error passes through.
                return Observable.timer(delayMs, TimeUnit.MILLISECONDS);
            }
            return Observable.error(e);
        });
    }
}
