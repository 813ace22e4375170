/*
 * Reads the entrance argument through the typed API. Callers must first check that the SDK is at
 * least 33.
 */
package handlers

import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import app.payment.ReportEntrance

/** Reads the "entrance" argument with the typed getSerializable of API 33. */
object EntranceArgsCompat {
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun getEntrance(args: Bundle): ReportEntrance? = args.getSerializable("entrance", ReportEntrance::class.java)
}
