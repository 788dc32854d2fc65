// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

import java.util.Vector;

/** A page of the site: the pictures on it and the components placed on it. */
public class DLayout
{
   final Vector<DDrawPicture> pictures = new Vector<>();
   final Vector<ComponentApp> components = new Vector<>();

   public void AddObject(DDrawPicture picture)
   {
      pictures.addElement(picture);
   }
}
