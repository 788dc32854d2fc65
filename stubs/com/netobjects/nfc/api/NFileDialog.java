// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** The host's file dialog, answered on standard input. */
public class NFileDialog
{
   /**
    * Prints the filter as the prompt and reads the chosen path as one line of standard input, a
    * byte at a time so that the next call gets the next line. An empty line or the end of input
    * is a cancelled dialog, given as "".
    */
   public String showFileDlg(boolean open, String filter)
   {
      System.out.println(filter);
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      try
      {
         for (int b; (b = System.in.read()) != -1 && b != '\n'; )
            line.write(b);
      }
      catch (IOException e)
      {
         return "";
      }
      return line.toString().trim();
   }
}
