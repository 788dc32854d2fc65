// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

/** The host's message box: the text is printed as the box would show it. */
public class DMessageBox
{
   public void Warning(String text)
   {
      System.out.println("Warning: " + text);
   }
}
