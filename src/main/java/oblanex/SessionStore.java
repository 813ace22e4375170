/*
 * Keeps sessions keyed by Integer id, plus a ReentrantLock for work run through runLocked.
 * getSession does no locking itself, so callers wanting a consistent view run it inside a
 * ResultSupplier passed to runLocked.
 */
package oblanex;

import packcore.Logger;
import packcore.Provider;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class SessionStore {

   public static final Logger LOG = new Logger("ExtractorSessionStoreView");
   public final HashMap sessions;
   public final ReentrantLock lock;
   public final PackStorage storage;
   public final Provider executorProvider;
   public final SessionCallbacks sessionCallbacks;

   public SessionStore(PackStorage storage, Provider executorProvider, SessionCallbacks sessionCallbacks) {
      this.storage = storage;
      this.executorProvider = executorProvider;
      this.sessionCallbacks = sessionCallbacks;
      this.sessions = new HashMap();
      this.lock = new ReentrantLock();
   }

   /**
    * The id is boxed for the lookup; an absent id throws PackStateException carrying the id and a
    * message naming it.
    */
   public final SessionState getSession(int sessionId) {
      Integer key = sessionId;
      HashMap sessions = this.sessions;
      SessionState session = (SessionState)sessions.get(key);
      if (session != null) {
         return session;
      } else {
         throw new PackStateException(String.format("Could not find session %d while trying to get it", key), sessionId);
      }
   }

   /**
    * unlock sits in finally, so an exception from the supplier still releases the lock. Because
    * the lock is reentrant, a supplier may call runLocked again.
    */
   public final Object runLocked(ResultSupplier supplier) {
      ReentrantLock lock = this.lock;

      Object result;
      try {
         lock.lock();
         result = supplier.get();
      } finally {
         lock.unlock();
      }

      return result;
   }
}
