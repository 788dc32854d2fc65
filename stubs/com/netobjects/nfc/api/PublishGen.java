// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

/** The publish under way. */
public class PublishGen
{
   private boolean cancelled = false;

   public void cancelPublish()
   {
      cancelled = true;
   }

   public boolean isCancelled()
   {
      return cancelled;
   }
}
