package oblanex;

import java.io.IOException;

/**
 * Corrects reported statuses against what is actually present in storage.
 */
public final class FileBackedStatusResolver implements StatusResolver {
   public final AssetPackManager manager;

   public FileBackedStatusResolver(AssetPackManager manager) {
      this.manager = manager;
   }

   // A pack reported as 4 but not found in storage is reported as 8; a pack found in storage is reported as 4.
   @Override
   public final int resolveStatus(int status, String packName) {
      PackStorage storage = this.manager.storage;
      found: {
         try {
            // An IOException counts as "not found".
            if (storage.findPack(packName) != null) {
               break found;
            }
         } catch (IOException e) {
         }

         // Example: status 4 for a pack missing from storage becomes 8; other statuses pass
         // through unchanged.
         if (status == 4) {
            return 8;
         }
      }

      try {
         // Storage is queried again here; a pack found now is reported as 4 whatever the incoming
         // status.
         if (storage.findPack(packName) != null && status != 4) {
            status = 4;
         }
      } catch (IOException e) {
      }

      return status;
   }
}
