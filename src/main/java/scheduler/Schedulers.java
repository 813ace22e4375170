/*
 * Creates the RxJava new-thread, computation, IO and single schedulers, in that order, when this
 * class is initialized. Each one lives in its own holder class whose static initializer builds one
 * instance. The computation and single schedulers are also exposed as fields here. Each creation
 * is null-checked, and a failure makes class initialization fail rather than leaving a null
 * scheduler.
 */
package scheduler;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import io.reactivex.rxjava3.internal.schedulers.IoScheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;
import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.util.Objects;

public final class Schedulers
{
    /**
     * The same object as ComputationHolder.instance, assigned during static initialization.
     */
    public static final ComputationScheduler computationScheduler;
    /**
     * Declared as Scheduler, but holds the SingleHolder instance.
     */
    public static final Scheduler singleScheduler;

    static
    {
        try
        {
            // The result is only null-checked, not stored; reading the field is enough to
            // initialize NewThreadHolder.
            Objects.requireNonNull(Schedulers.NewThreadHolder.instance, "Scheduler Supplier result can't be null");
        }
        catch (Throwable error)
        {
            // wrapOrThrow rethrows an Error as is and wraps checked exceptions in a
            // RuntimeException. Thrown from a static initializer, this reaches the first user of
            // Schedulers as ExceptionInInitializerError.
            throw ExceptionHelper.wrapOrThrow(error);
        }

        try
        {
            computationScheduler = Schedulers.ComputationHolder.instance;
            Objects.requireNonNull(computationScheduler, "Scheduler Supplier result can't be null");
        }
        catch (Throwable error)
        {
            throw ExceptionHelper.wrapOrThrow(error);
        }

        try
        {
            // This touch creates the IoHolder instance.
            Objects.requireNonNull(Schedulers.IoHolder.instance, "Scheduler Supplier result can't be null");
        }
        catch (Throwable error)
        {
            throw ExceptionHelper.wrapOrThrow(error);
        }

        try
        {
            singleScheduler = Schedulers.SingleHolder.instance;
            Objects.requireNonNull(singleScheduler, "Scheduler Supplier result can't be null");
        }
        catch (Throwable error)
        {
            throw ExceptionHelper.wrapOrThrow(error);
        }
    }

    /**
     * The JVM initializes each holder class once, on first access and thread-safely, so each
     * scheduler is constructed exactly once.
     */
    public static final class SingleHolder {
        // 单例
        public static final SingleScheduler instance;

        // 静态初始化块
        static {
            instance = new SingleScheduler();
        }
    }

    public static final class IoHolder {
        // 单例
        public static final IoScheduler instance;

        // 静态初始化块
        static {
            instance = new IoScheduler();
        }
    }

    public static final class ComputationHolder {
        // 单例
        public static final ComputationScheduler instance;

        // 静态初始化块
        static {
            instance = new ComputationScheduler();
        }
    }

    public static final class NewThreadHolder {
        // 单例
        public static final NewThreadScheduler instance;

        // 静态初始化块
        static {
            instance = new NewThreadScheduler();
        }
    }
}
