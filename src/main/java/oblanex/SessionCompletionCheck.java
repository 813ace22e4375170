/*
 * Compares a Bundle's reported status with the stored session's details status, using the store's
 * session map. It returns true when there is no stored session or the statuses differ per
 * StatusComparator.
 */
package oblanex;

import android.os.Bundle;

import app.keys.KeyJoiner;

import java.util.List;

public final class SessionCompletionCheck implements ResultSupplier {
   public Object store;
   public Object bundle;

   public SessionCompletionCheck(Object store, Object bundle) {
      this.store = store;
      this.bundle = bundle;
   }

   @Override
   public final Object get() {
      SessionStore store = (SessionStore)this.store;
      Bundle bundle = (Bundle)this.bundle;
      // Session id 0, or an id missing from the store, returns true without reading pack data.
      int sessionId = bundle.getInt("session_id");
      if (sessionId == 0) {
         return true;
      } else if (!store.sessions.containsKey(sessionId)) {
         return true;
      } else {
         SessionState session = (SessionState)store.sessions.get(sessionId);
         // A stored details status of 6 returns false before pack_names is read.
         if (session.details.status == 6) {
            return false;
         } else {
            List packNames = bundle.getStringArrayList("pack_names");
            if (packNames == null || packNames.isEmpty()) {
               throw new PackStateException("Session without pack received.");
            } else {
               // Only the first pack name is used; its status key comes from
               // KeyJoiner.joinWithColon applied to status and that name.
               int status = bundle.getInt(KeyJoiner.joinWithColon("status", (String)packNames.get(0)));
               return !StatusComparator.isSame(session.details.status, status);
            }
         }
      }
   }

   /**
    * Leaves store and bundle null; both must be set before get() runs.
    */
   public SessionCompletionCheck() {
   }
}
