/*
 * Builds java.lang.reflect.Proxy implementations of an interface and supplies a handler that
 * forwards each call to a BridgeTarget by reflection. createProxy uses this class's loader.
 * DelegatingInvocationHandler finds the method again by name and parameter types in its declaring
 * class, loaded through BridgeTarget's loader, and invokes it on the target.
 */
package proxy;

import bridge.BridgeTarget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ProxyFactory {

    /**
     * 为一个接口创建动态代理实现。
     *
     * @param clazz  接口类类型
     * @param handler 委托处理器, 为 null 时不创建代理
     * @return 代理实现对象, handler 为 null 时返回 null
     */
    @Nullable
    public static <T> T createProxy(
            @NonNull final Class<T> clazz,
            @Nullable final InvocationHandler handler) {

        if (handler == null) {
            return null;
        }

        // 使用 ProxyFactory 的类加载器
        final ClassLoader classLoader = ProxyFactory.class.getClassLoader();

        // newProxyInstance throws IllegalArgumentException when clazz is not an interface or is
        // not visible from this loader.
        final Object proxy = Proxy.newProxyInstance(
                classLoader,
                new Class<?>[] { clazz },
                handler
        );

        // The cast cannot fail, since the proxy implements clazz.
        return clazz.cast(proxy);
    }

    // 将代理上的方法调用通过反射转发给目标对象上的同名同参方法
    public static final class DelegatingInvocationHandler implements InvocationHandler {
        public final @NonNull BridgeTarget target;

        public DelegatingInvocationHandler(@NonNull final BridgeTarget target) {
            this.target = target;
        }

        @Override
        public Object invoke(
                final Object proxy,
                final Method method,
                final Object[] args) throws Throwable {
            try {
                // The declaring class is resolved and initialized through BridgeTarget's loader.
                // target must be an instance of that class, or the invoke below throws
                // IllegalArgumentException, which is not caught here.
                final Class<?> reflective =
                        Class.forName(
                                method.getDeclaringClass().getName(),
                                true,
                                BridgeTarget.class.getClassLoader());

                // getDeclaredMethod sees only methods declared directly on that class; a miss
                // throws NoSuchMethodException, which is wrapped below.
                final Method targetMethod =
                        reflective.getDeclaredMethod(
                                method.getName(),
                                method.getParameterTypes());

                // args is null for methods without parameters, which Method.invoke accepts.
                return targetMethod.invoke(target, args);

            } catch (final InvocationTargetException e) {
                // Unwrapping rethrows the target's own exception, so callers see the same
                // exception type as from a direct call.
                throw e.getTargetException();

            } catch (final ReflectiveOperationException e) {
                // Lookup and access failures, such as a class that cannot be found, a missing
                // method or illegal access, are rethrown as unchecked with the method named.
                throw new RuntimeException(
                        "Reflection failed for method " + method,
                        e);
            }
        }
    }
}
