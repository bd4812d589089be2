package com.quadavel.universal.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus on an RxJava 2 subject. Events may be posted from any thread; subscribers
 * receive them on the main thread, so they may touch views.
 */
public class RxBusHelper {

    /**
     * toSerialized allows onNext from several threads at once, which a bare PublishSubject does
     * not.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private RxBusHelper() {
    }

    private static class Holder {
        private static final RxBusHelper INSTANCE = new RxBusHelper();
    }

    public static RxBusHelper get() {
        return Holder.INSTANCE;
    }

    /**
     * Sends an event to every current subscriber of its type.
     */
    public void post(Object event) {
        // Nothing is kept: an event posted with no subscriber is lost, and later subscribers miss
        // it.
        bus.onNext(event);
    }

    /**
     * Events of the given type, delivered on the main thread.
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType filters by instanceof, so subclasses of eventType are delivered too.
        return bus.ofType(eventType).observeOn(AndroidSchedulers.mainThread());
    }
}
