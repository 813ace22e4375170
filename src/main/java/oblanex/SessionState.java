/*
 * Immutable session record; SessionCompletionCheck reads details.status, not the status field
 * here.
 */
package oblanex;

public final class SessionState {
   public final int status;
   public final int sessionId;
   public final PackDetails details;

   public SessionState(int sessionId, int status, PackDetails details) {
      this.sessionId = sessionId;
      this.status = status;
      this.details = details;
   }
}
