// Stand-in for the maker's core library (com.kevin.core, not served): timers on RxJava 1.
package com.kevin.core.rxtools;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

public class RxTools {

    public interface IRxInterval {
        void onTick();

        void onError();

        void onComplete();
    }

    /** Calls onTick every period seconds, off the main thread, until the returned subscriber is unsubscribed. */
    public static Subscriber<Long> interval(int seconds, IRxInterval listener) {
        Subscriber<Long> subscriber = new Subscriber<Long>() {
            @Override
            public void onNext(Long tick) {
                listener.onTick();
            }

            @Override
            public void onError(Throwable e) {
                listener.onError();
            }

            @Override
            public void onCompleted() {
                listener.onComplete();
            }
        };
        Observable.interval(seconds, seconds, TimeUnit.SECONDS).subscribe(subscriber);
        return subscriber;
    }
}
