// Stand-in for the host program: it does the host's part in running the components, and no more.
package com.netobjects.nfc.api;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A site of named pages, its assets, and the component and publish component that it loads by
 * class name. Usage: Site OUTDIR PAGE... drops a component on each page (a name given twice
 * places two), answering the file dialog from standard input, then publishes into OUTDIR.
 */
public class Site
{
   static Site current;

   final Map<String, DLayout> pages = new LinkedHashMap<>();
   DLayout editing;
   public final DAssetManager assetManager = new DAssetManager();

   public Site()
   {
      current = this;
   }

   public static void main(String[] args) throws Exception
   {
      if (args.length < 2)
      {
         System.err.println("usage: Site OUTDIR PAGE...");
         System.exit(2);
      }
      Site site = new Site();
      for (int i = 1; i < args.length; i++)
      {
         ComponentApp component = site.drop(args[i]);
         if (component == null)
            continue;
         CStringArray captions = new CStringArray();
         component.onInspect(captions, new CStringArray());
         for (String caption : captions)
            System.out.println(caption + ": " + component.PropertyListener(caption, "", 1, 0, null));
      }
      Vector<String> written = site.publish(new File(args[0]));
      for (String page : written)
         System.out.println("Published " + page);
   }

   /**
    * Places a new component on the page, which becomes the one being edited, and drops it. Gives
    * the component, or null when the drop put nothing on the page and it was taken off again.
    */
   public ComponentApp drop(String page) throws Exception
   {
      editing = pages.computeIfAbsent(page, p -> new DLayout());
      ComponentApp component = (ComponentApp) Class.forName("CyleNix.CyleNixCmp").getDeclaredConstructor().newInstance();
      System.out.println(component.onInstall(assetManager, ""));
      editing.components.addElement(component);
      int pictures = editing.pictures.size();
      component.onDrop(editing, new DRect(10, 10, 110, 40), 1);
      if (editing.pictures.size() > pictures)
         return component;
      editing.components.removeElement(component);
      component.onFinalize();
      return null;
   }

   /**
    * Publishes every page and asset into outDir, then runs the publish component over the
    * written pages. Gives their full paths; prints whether the publish was cancelled.
    */
   public Vector<String> publish(File outDir) throws Exception
   {
      Vector<String> written = new Vector<>();
      outDir.mkdirs();
      for (Map.Entry<String, DLayout> page : pages.entrySet())
      {
         for (ComponentApp component : page.getValue().components)
            component.onPublish(assetManager, 0);
         File file = new File(outDir, page.getKey());
         try (PrintStream out = new PrintStream(file))
         {
            out.print("<html><body>");
            for (DDrawPicture picture : page.getValue().pictures)
               out.print(picture.toHTML());
            out.println("</body></html>");
         }
         written.addElement(file.getAbsolutePath());
      }
      copyAssets(outDir);
      PublishComponent publisher = (PublishComponent) Class.forName("CyleNix.AWMPublishing").getDeclaredConstructor().newInstance();
      PublishGen pubGen = new PublishGen();
      publisher.onEnable(new DPublishView(), assetManager);
      publisher.onPrePublish(pubGen);
      publisher.onPostPublish(written, pubGen);
      publisher.onFinalize();
      System.out.println(pubGen.isCancelled() ? "Publish cancelled" : "Publish done");
      return written;
   }

   /** Copies every registered asset to its location under outDir. */
   public void copyAssets(File outDir) throws IOException
   {
      for (Map.Entry<Integer, DAssetManager.Asset> asset : assetManager.assets.entrySet())
      {
         File target = new File(outDir, assetManager.GetAssetLocation(asset.getKey(), 0, 0));
         target.getParentFile().mkdirs();
         Files.copy(asset.getValue().file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
   }
}
