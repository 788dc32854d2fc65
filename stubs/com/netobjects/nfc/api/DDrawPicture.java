// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

import java.io.File;
import java.net.URISyntaxException;

/** A picture on a page, with the HTML written before and after it at publish. */
public class DDrawPicture
{
   private int left, top, right, bottom, stretch;
   private String imageFile = "", htmlBefore = "", htmlAfter = "";

   public void SetPositionRect(int left, int top, int right, int bottom)
   {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   public void setStretch(int stretch)
   {
      this.stretch = stretch;
   }

   public void setImageFile(String imageFile)
   {
      this.imageFile = imageFile;
   }

   public void setHTMLBefore(String html)
   {
      htmlBefore = html;
   }

   public void setHTMLAfter(String html)
   {
      htmlAfter = html;
   }

   /** The folder that holds the built components, the stand-in API and so Fusion_placeholder.gif. */
   public String getCodeBase() throws URISyntaxException
   {
      return new File(DDrawPicture.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
   }

   /** The picture as the published page holds it. */
   String toHTML()
   {
      return htmlBefore + "<img src=\"" + imageFile + "\">" + htmlAfter;
   }
}
