/*
 * Builds one object each time it is invoked, chosen by type. Type 0 gives a main-looper Handler
 * and type 1 the current process name. Type 2 gives a search-history Database whose table has been
 * initialized, and any other type gives an ApiService. Only the default branch shares state: it
 * reads and fills ServiceCache.services, so repeated calls with the same config reuse one
 * ApiService. The result is Any?, so callers must cast it to the type that matches the type they
 * passed.
 */
package app.paywall.handlers

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.callback.LoginApi as ApiService
import appcontext.AppContextHolder
import com.tencent.wcdb.base.WCDBException
import com.tencent.wcdb.core.Database
import com.tencent.wcdb.core.Handle
import historydb.HistoryItem2Table as SearchHistoryBinding
import app.network.ClientRegistry as RetrofitProvider
import app.network.ClientRegistry as ServiceCache
import app.network.ApiClients as ServiceConfigs
import java.io.File

/**
 * 懒加载初始化工厂：按类型创建主线程 Handler、当前进程名、搜索历史数据库或接口服务实例。
 */
class LazyServiceSupplier(
    private val type: Int
) : () -> Any? {
    override fun invoke(): Any? {
        when (type) {

            0 -> {
                val mainHandler = Handler(Looper.getMainLooper())
                return mainHandler
            }

            1 -> {
                val processName: String
                // From API 28, the platform returns the name directly. Older systems fall back to
                // the file read below.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    processName = Application.getProcessName()
                    processName
                } else {
                    // 旧系统从 /proc/self/cmdline 读取进程名，失败时返回空串
                    runCatching {
                        // trim with it <= ' ' strips NUL and whitespace from both ends only, so
                        // the file's terminating NUL is removed.
                        File("/proc/self/cmdline").readText()
                            .trim { it <= ' ' }
                    }.getOrDefault("")
                }
            }

            2 -> {
                try {
                    val context = AppContextHolder.lazyContext.value as Context
                    val dbFile = context.getDatabasePath("search_history.db")
                    val parentDir = dbFile.parentFile
                    // A missing parent directory is created before the database opens. A null
                    // parent ends in IllegalStateException, which the outer catch wraps.
                    if (parentDir == null || !parentDir.exists()) {
                        val createdDir = dbFile.parentFile
                            ?: throw IllegalStateException("数据库目录创建失败：${dbFile.parent}")
                        createdDir.mkdirs()
                    }

                    val database = Database(dbFile.absolutePath)
                    SearchHistoryBinding()
                    val handle = Handle(database, true)
                    try {
                        // initTable reports failure by returning false, so the handle's native
                        // error is turned into a WCDBException here.
                        if (!SearchHistoryBinding.table.initTable(handle)) {
                            throw WCDBException.createException(Handle.getError(handle.cppObj))
                        }
                    } finally {
                        // The temporary handle is invalidated whether table setup succeeds or
                        // throws, and the Database itself is still returned.
                        handle.invalidate()
                    }
                    return database
                } catch (e: Exception) {
                    // Every failure in this branch, including the checks above, reaches callers as
                    // one RuntimeException that keeps the original cause.
                    throw RuntimeException("初始化搜索历史数据库失败", e)
                }
            }

            else -> {
                val config = ServiceConfigs.defaultConfig
                val serviceInterface = ApiService::class.java

                // Cache key joins the base URL and interface name, so each config gets its own
                // ApiService.
                val key = config.baseUrl + "_" + serviceInterface.name
                val cachedInstance = ServiceCache.services[key]
                // as? treats an entry of another type under this key as a miss, so it is replaced
                // by the newly created service.
                return (cachedInstance as? ApiService) ?: run {
                    val retrofit = RetrofitProvider.getClient(config)
                    val newInstance = retrofit.create(serviceInterface) as ApiService
                    ServiceCache.services[key] = newInstance
                    newInstance
                }
            }
        }
    }
}
