/*
 * Cancellation callback that cancels the held job whenever invoked, whatever the cause.
 */
package app.network

import kotlinx.coroutines.Job

class ClearOnCancel(
  private val job: Job,
) : Function1<Throwable?, Unit> {
  
  override fun invoke(cause: Throwable?) {
    job.cancel()
  }
  
}
