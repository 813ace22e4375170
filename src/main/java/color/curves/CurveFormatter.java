/*
 * Combines a transfer curve computed by ColorSpace.evaluateLog with toneParams, a helper that
 * appends a log level's name and returns the builder's text, and a database function listing
 * transport contexts.
 */
package color.curves;

import android.database.sqlite.SQLiteDatabase;

import com.revenuecat.purchases.LogLevel;

import java.util.List;

import storage.SqlStore;
import storage.TextJoiner;

public final class CurveFormatter implements PlayerRenderingStartListener, SqlStore.Function {
    public static String formatLevel(LogLevel logLevel, StringBuilder sb) {
        sb.append(logLevel.name());
        return sb.toString();
    }

    @Override // storage.SqlStore.Function
    public Object apply(Object obj) {
        // The join with events keeps only contexts that at least one event points to, and distinct
        // collapses contexts shared by several events into one row.
        return (List) SqlStore.queryCursor(((SQLiteDatabase) obj).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new TextJoiner());
    }

    @Override // color.curves.PlayerRenderingStartListener
    public double transfer(double d) {
        float[] fArr = ColorSpace.LUT;
        return ColorSpace.evaluateLog(ColorSpace.toneParams, d);
    }
}
