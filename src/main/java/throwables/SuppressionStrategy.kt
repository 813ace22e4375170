/*
 * Routes addSuppressed and getSuppressed by the runtime SDK level: below 19 to the
 * ThrowableSupport parent, otherwise to Throwable's own suppression methods.
 */
package throwables

import compat.ThrowableSupport

/**
 * 兼容性添加抑制异常的辅助类。
 *
 * SDK 版本低于 19 时交由父类实现，
 * 其余情况（包括读取不到 SDK 版本时）使用标准的 Throwable 抑制机制。
 */
open class SuppressionStrategy : ThrowableSupport() {
    object SdkVersionHolder {
        /**
         * Read once by reflection; a missing class, a non-Int value or a non-positive value all
         * yield null, which takes the standard path.
         */
        val SDK_INT: Int? = try {
            (Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int)
                ?.takeIf { it > 0 }
        } catch (e: Throwable) {
            null
        }
    }

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        val sdk = SdkVersionHolder.SDK_INT
        when {
            sdk != null && sdk < 19 -> super.addSuppressed(cause, exception)
            else -> cause.addSuppressed(exception)
        }
    }

    final override fun getSuppressed(exception: Throwable): List<Throwable> {
        val sdk = SdkVersionHolder.SDK_INT
        return when {
            sdk != null && sdk < 19 -> super.getSuppressed(exception)
            else -> exception.suppressed.toList()
        }
    }
}
