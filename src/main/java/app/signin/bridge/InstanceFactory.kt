/*
 * Plays one of several roles, depending on what target holds: a no-argument Constructor for get,
 * an AppCompatEditText for _commitContent, or an OnTaskResult for onSuccess. Each method casts
 * target, so calling one whose type doesn't match throws ClassCastException. _commitContent wraps
 * content offered by an input method into a ClipData payload and passes it to
 * ViewCompatHelper.receiveContent.
 */
package app.signin.bridge

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.appcompat.widget.AppCompatEditText
import app.callback.OnTaskResult
import app.input.ContentInfo
import app.reflect.Reflection
import app.view.PackManager
import app.view.ViewCompatHelper
import com.google.android.gms.tasks.OnSuccessListener
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

class InstanceFactory(val target: Any) : Provider, OnSuccessListener<Any?> {

    override fun get(): Any {
        val constructor = target as Constructor<*>
        // Any reflective failure is rethrown as a RuntimeException that names the constructor. For
        // InvocationTargetException, the constructor's own exception is attached as the cause.
        try {
            return constructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke constructor '${Reflection.describe(constructor)}' with no args", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Failed to invoke constructor '${Reflection.describe(constructor)}' with no args", e.cause)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e)
        }
    }

    fun _commitContent(inputContentInfoCompat: ContentInfo, flags: Int, bundle: Bundle?): Boolean {
        val editText = target as AppCompatEditText
        var extras = bundle
        // On API 25 and later, when the lowest flag bit is set, permission is requested first. If
        // that throws, the method returns false and nothing is inserted.
        if (Build.VERSION.SDK_INT >= 25 && flags and 1 != 0) {
            try {
                inputContentInfoCompat.impl.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val parcelable = inputContentInfoCompat.impl.getInputContentInfo() as Parcelable
            // Copying the bundle leaves the caller's bundle unchanged while the content info is
            // added.
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val buildPart: ContentInfo.Impl = inputContentInfoCompat.impl
        val clipData = ClipData(buildPart.getDescription(), ClipData.Item(buildPart.getContentUri()))
        // Api31Builder is used from API 31 onward and LegacyBuilder before that. Both end up with
        // the clip, source 2, the link URI and the extras.
        val builder: PackManager.RequestStatus = if (Build.VERSION.SDK_INT >= 31) {
            PackManager.Api31Builder(clipData, 2)
        } else {
            val legacyBuilder = PackManager.LegacyBuilder()
            legacyBuilder.clip = clipData
            legacyBuilder.source = 2
            legacyBuilder
        }
        builder.setLinkUri(buildPart.getLinkUri())
        builder.setExtras(extras)
        // Returns true only when receiveContent returns null.
        return ViewCompatHelper.receiveContent(editText, builder.build()) == null
    }

    override fun onSuccess(result: Any?) {
        val callback = target as OnTaskResult
        callback.invoke(result)
    }
}
