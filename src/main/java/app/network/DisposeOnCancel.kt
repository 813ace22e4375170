/*
 * On invocation, disposes the Disposable currently in the shared reference; a null element is
 * skipped.
 */
package app.network

import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref

class DisposeOnCancel(
  private val disposableRef: Ref.ObjectRef<Disposable?>
) : Function1<Throwable?, Unit> {

  override fun invoke(cause: Throwable?) {
    disposableRef.element?.dispose()
  }
}
