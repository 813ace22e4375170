/*
 * Maps a reported status for a named pack to the status callers use.
 */
package oblanex;

public interface StatusResolver {
   int resolveStatus(int status, String packName);
}
