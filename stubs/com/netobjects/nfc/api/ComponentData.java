// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

/** A component placed on a page. */
public class ComponentData
{
   private final Object instance;

   ComponentData(Object instance)
   {
      this.instance = instance;
   }

   public String getComponentName()
   {
      return instance.getClass().getName();
   }

   public Object getInstance()
   {
      return instance;
   }
}
