// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

import java.util.ArrayList;

/** The rows of a property inspector's column. */
public class CStringArray extends ArrayList<String>
{
   public void Set(String row)
   {
      add(row);
   }
}
