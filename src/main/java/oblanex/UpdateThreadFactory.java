/*
 * Every thread it creates is named UpdateListenerExecutor; nothing else is configured.
 */
package oblanex;

import java.util.concurrent.ThreadFactory;

public final class UpdateThreadFactory implements ThreadFactory {
   @Override
   public final Thread newThread(Runnable runnable) {
      return new Thread(runnable, "UpdateListenerExecutor");
   }
}
