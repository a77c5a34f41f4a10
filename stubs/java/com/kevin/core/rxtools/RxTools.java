// Stand-in for the maker's core library (com.kevin.core, not served): runs work on a new thread and hands its result to the main thread; timers on RxJava 1.
package com.kevin.core.rxtools;

import android.os.Handler;
import android.os.Looper;

import com.kevin.core.utils.LogUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

public class RxTools {

    public interface IRxNewThread<T> {
        T doInBackground(Object call) throws Exception;

        void onResult(T t);
    }

    /** A failure of the work is logged and no result is delivered. */
    public static <T> void runOnNewThread(IRxNewThread<T> work) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                T result = work.doInBackground(null);
                main.post(() -> work.onResult(result));
            } catch (Exception e) {
                LogUtil.e("RxTools", "work failed", e);
            }
        }).start();
    }

    public interface IRxInterval {
        void onTick();

        void onError();

        void onComplete();
    }

    /** Calls onTick once every given number of seconds, off the main thread, until the returned subscriber is unsubscribed. */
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

    public interface IRxCountDown {
        void onStart();

        void onComplete();

        void onError();

        /** time: the seconds left. */
        void onTick(int time);
    }

    /** Counts down the given seconds, one tick a second off the main thread, then onComplete; unsubscribe to cancel. */
    public static Subscriber<Long> countDown(int seconds, IRxCountDown listener) {
        Subscriber<Long> subscriber = new Subscriber<Long>() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onNext(Long tick) {
                listener.onTick((int) (seconds - tick - 1));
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
        Observable.interval(1, TimeUnit.SECONDS).take(seconds).subscribe(subscriber);
        return subscriber;
    }
}
