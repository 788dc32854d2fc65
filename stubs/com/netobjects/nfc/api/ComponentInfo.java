// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

import java.util.List;
import java.util.Vector;

/** The components placed in the site that Site runs. */
public class ComponentInfo
{
   /** Those on the page being edited, which a new DNode stands for. */
   public ComponentData[] getPlacedComponents(int view, DNode node)
   {
      return data(Site.current.editing.components);
   }

   /** Those on every page of the site. */
   public ComponentData[] getPlacedComponents(int view)
   {
      Vector<ComponentApp> all = new Vector<>();
      for (DLayout page : Site.current.pages.values())
         all.addAll(page.components);
      return data(all);
   }

   private ComponentData[] data(List<ComponentApp> components)
   {
      return components.stream().map(ComponentData::new).toArray(ComponentData[]::new);
   }
}
