package scheduler;

import core.TaskScheduler;

import exceptions.ExceptionUtil;

import pools.ComputationPool;
import pools.IoPool;
import pools.NewThreadPool;
import pools.PoolConstants;
import pools.SinglePool;

import java.util.Objects;

public final class Schedulers
{
    public static final ComputationPool computationScheduler;
    public static final TaskScheduler singleScheduler;

    /**
     * Each requireNonNull touches a holder, which creates that pool through class initialization.
     * The order is new-thread, computation, io, single.
     */
    static
    {
        try
        {
            Objects.requireNonNull(Schedulers.NewThreadHolder.instance, "Scheduler Supplier result can't be null");
        }
        catch (Throwable error)
        {
            // A throw from this static block leaves Schedulers unusable, and later accesses fail
            // with NoClassDefFoundError.
            throw ExceptionUtil.wrap(error);
        }

        try
        {
            computationScheduler = Schedulers.ComputationHolder.instance;
            Objects.requireNonNull(computationScheduler, "Scheduler Supplier result can't be null");
        }
        catch (Throwable error)
        {
            throw ExceptionUtil.wrap(error);
        }

        try
        {
            // This field takes the IoHolder instance.
            singleScheduler = Schedulers.IoHolder.instance;
            Objects.requireNonNull(singleScheduler, "Scheduler Supplier result can't be null");
        }
        catch (Throwable error)
        {
            throw ExceptionUtil.wrap(error);
        }

        int poolConstant = PoolConstants.defaultSize;

        try
        {
            Objects.requireNonNull(Schedulers.SingleHolder.instance, "Scheduler Supplier result can't be null");
        }
        catch (Throwable error)
        {
            throw ExceptionUtil.wrap(error);
        }
    }

    /**
     * Holder classes are initialized on first access, and the JVM ensures each pool is created
     * exactly once even under concurrent access.
     */
    public static final class SingleHolder {
        // 单例
        public static final SinglePool instance;

        // 静态初始化块
        static {
            instance = new SinglePool();
        }
    }

    public static final class IoHolder {
        // 单例
        public static final IoPool instance;

        // 静态初始化块
        static {
            instance = new IoPool();
        }
    }

    public static final class ComputationHolder {
        // 单例
        public static final ComputationPool instance;

        // 静态初始化块
        static {
            instance = new ComputationPool();
        }
    }

    public static final class NewThreadHolder {
        // 单例
        public static final NewThreadPool instance;

        // 静态初始化块
        static {
            instance = new NewThreadPool();
        }
    }
}
