/*
 * Runs a caller-supplied task on RxJava's io scheduler and, depending on the overload, hands its
 * result to a main-thread callback. Each startTask overload wraps the listener in a cold
 * Observable that calls executeTask once on subscription, emits the result only when it is
 * non-null, then completes. Subscribing starts the work at once, and nothing is returned, so
 * callers cannot cancel it. The three listener interfaces separate the code that runs on the
 * worker thread (OnSubThreadTaskListener) from the code that runs afterwards on the Android main
 * thread. One shared instance is reached through getInstance, and the manager holds no state of
 * its own.
 */
package cn.com.galnevan.ydpt.home.network;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * function：子线程执行任务管理器，子线程用完子线程后可以返回主线程并更新UI<p>
 * 若只执行子线程中的任务，示例：<p> ExecuteTaskManager.getInstance().startTask(new ExecuteTaskManager.OnSubThreadTaskListener() {<p>
 *                 public T2 executeTask() {<p>
 *                     // 执行子线程中的任务，如2段式串行之第二步<p>
 *                     return new T2();<p>
 *                 }<p>
 *             });<p>
 *             <p>
 * 若执行子线程中的任务后再切换到主线程中执行任务，示例：<p>
 *             ExecuteTaskManager.getInstance().startTask(new ExecuteTaskManager.OnSubThreadTaskListener() {<p>
 *                 @Override<p>
 *                 public T2 executeTask() {<p>
 *                     // 执行子线程中的任务，如2段式串行之第二步<p>
 *                     return new T2();<p>
 *                 }<p>
 *             }, new ExecuteTaskManager.OnMainThreadTaskListener<T2>() {<p>
 *                 @Override<p>
 *                 public void updateResult(T2 t) {<p>
 *                     // 主线程执行任务，如2段式串行之第二步中请求服务端后，更新UI<p>
 *                 }<p>
 *             });<p>
 *             <p>
 * 若执行子线程中的任务后，将结果处理后再切换到主线程中操作UI，示例：<p>
 *             ExecuteTaskManager.getInstance().startTask(new ExecuteTaskManager.OnSubThreadTaskListener() {<p>
 *                 @Override<p>
 *                 public T2 executeTask() {<p>
 *                     // 执行子线程中的任务，如2段式串行之第二步<p>
 *                     return new T2();<p>
 *                 }<p>
 *             }, new ExecuteTaskManager.OnMainThreadResultListener<T2>() {<p>
 *                 @Override<p>
 *                 public void onSuccess(T2 t) {<p>
 *                     // 获取传入的t后，通过t进行一系列操作；或直接通过t进行一系列操作<p>
 *                     if (t != null && t.isState()) {<p>
 *                         // 操作1<p>
 *                     } else {<p>
 *                         // 操作2<p>
 *                     }<p>
 *                 }<p>
 *<p>
 *                 @Override<p>
 *                 public void onFailure(Throwable e) {<p>
 *                     // 异常处理<p>
 *                 }<p>
 *             });<p>
 *             <p>
 */
public class ExecuteTaskManager {

    /**
     * Private, so the only instance is the one created in the holder class below.
     */
    private ExecuteTaskManager() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the instance, on the
     * first getInstance call. Class initialization makes that creation happen once, even under
     * concurrent calls.
     */
    private static class ExecuteInstance {
        public static final ExecuteTaskManager mInstance = new ExecuteTaskManager();
    }

    public static ExecuteTaskManager getInstance() {
        return ExecuteInstance.mInstance;
    }

    /**
     * 执行子线程中的任务
     *
     * @param onSubThreadTaskListener
     * @param <T>
     */
    public <T> void startTask(final OnSubThreadTaskListener<T> onSubThreadTaskListener) {
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> e) {
                T t = executeTask();
                // The null check is needed because RxJava 2 rejects a null onNext value with a
                // NullPointerException, so a null result produces only completion.
                if (t != null) {
                    e.onNext(t);
                }
                // Completion is signalled whether or not a value was emitted, so the stream ends
                // after one task run unless the task throws.
                e.onComplete();
            }

            // A null listener behaves like a task that returned null: nothing is emitted, only
            // completion.
            private T executeTask() {
                T t = null;
                if (onSubThreadTaskListener != null) {
                    t = onSubThreadTaskListener.executeTask();
                }
                return t;
            }
        }).subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * 在子线程中执行任务，再在主线程中更新UI
     *
     * @param onSubThreadTaskListener
     * @param onMainThreadTaskListener
     * @param <T>
     */
    public <T> void startTask(final OnSubThreadTaskListener<T> onSubThreadTaskListener, final OnMainThreadTaskListener<T> onMainThreadTaskListener) {
        // Same worker-side pipeline as the one-argument overload; observeOn then moves the result
        // to the main thread before the consumer sees it.
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> e) {
                T t = executeTask();
                if (t != null) {
                    e.onNext(t);
                }
                e.onComplete();
            }

            private T executeTask() {
                T t = null;
                if (onSubThreadTaskListener != null) {
                    t = onSubThreadTaskListener.executeTask();
                }
                return t;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) {
                        // A task that returns null never reaches this method, so updateResult is
                        // called only with non-null values.
                        if (onMainThreadTaskListener != null) {
                            onMainThreadTaskListener.updateResult(t);
                        }
                    }
                });
    }

    /**
     * 在子线程中执行任务，再将结果分成两种情况在主线程中更新UI
     *
     * @param onSubThreadTaskListener
     * @param onMainThreadTaskListener
     * @param <T>
     */
    public <T> void startTask(final OnSubThreadTaskListener<T> onSubThreadTaskListener, final OnMainThreadResultListener<T> onMainThreadTaskListener) {
        // This overload also wires the failure path: an exception thrown from executeTask inside
        // Observable.create is delivered as onError, which becomes onFailure on the main thread.
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> e) {
                T t = executeTask();
                if (t != null) {
                    e.onNext(t);
                }
                e.onComplete();
            }

            private T executeTask() {
                T t = null;
                if (onSubThreadTaskListener != null) {
                    t = onSubThreadTaskListener.executeTask();
                }
                return t;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    // The Disposable is not kept, so the subscription cannot be cancelled once
                    // started.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(T t) {
                        // A task that returns null ends in the empty onComplete below, so the
                        // listener gets neither onSuccess nor onFailure.
                        if (onMainThreadTaskListener != null) {
                            onMainThreadTaskListener.onSuccess(t);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (onMainThreadTaskListener != null) {
                            onMainThreadTaskListener.onFailure(t);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Implemented by the caller; executeTask runs on an io-scheduler thread, so it may block.
     */
    public interface OnSubThreadTaskListener<T> {
        T executeTask();
    }

    public interface OnMainThreadTaskListener<T> {
        void updateResult(T t);
    }

    /**
     * Both methods are invoked on the main thread, and at most one of them fires per startTask
     * call.
     */
    public interface OnMainThreadResultListener<T> {
        void onSuccess(T t);

        void onFailure(Throwable t);
    }

}
