// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

public class FusionAttributes
{
   public static final Integer PAGE_VIEW_COMPONENT = Integer.valueOf(1);
}
