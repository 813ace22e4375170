/*
 * Returns every status unchanged, ignoring the pack name and storage.
 */
package oblanex;

public final class DefaultStatusResolver implements StatusResolver {
   @Override
   public final int resolveStatus(int status, String packName) {
      return status;
   }
}
