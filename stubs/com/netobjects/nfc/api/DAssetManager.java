// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/** The site's assets: files that are copied with the published pages. */
public class DAssetManager
{
   static class Asset
   {
      final File file;
      final String relativeFolder;
      int users = 1;

      Asset(File file, String relativeFolder)
      {
         this.file = file;
         this.relativeFolder = relativeFolder;
      }
   }

   final Map<Integer, Asset> assets = new TreeMap<>();
   private int lastID = 0;

   public int AddAsset(String path, String type, String relativeFolder)
   {
      assets.put(++lastID, new Asset(new File(path), relativeFolder));
      return lastID;
   }

   /** Takes one user off the asset, and unregisters it when none is left. */
   public int RemoveAsset(int assetID)
   {
      Asset asset = assets.get(assetID);
      if (asset == null)
         return 0;
      if (--asset.users == 0)
         assets.remove(assetID);
      return 1;
   }

   public void CopyAsset(int assetID)
   {
      Asset asset = assets.get(assetID);
      if (asset != null)
         asset.users++;
   }

   /** Where the published copy is, relative to the published page; "" for an id not registered. */
   public String GetAssetLocation(int assetID, int a, int b)
   {
      Asset asset = assets.get(assetID);
      if (asset == null)
         return "";
      String folder = asset.relativeFolder.replaceAll("^[/\\\\]+|[/\\\\]+$", "");
      return (folder.isEmpty() ? "" : folder + "/") + asset.file.getName();
   }
}
