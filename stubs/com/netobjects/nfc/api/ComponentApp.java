// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

/** Base class of a design-time component; the host calls these, and each does nothing here. */
public class ComponentApp
{
   public String onInstall(DAssetManager assetManager, String referrer) { return ""; }
   public void onDrop(DLayout surface, DRect r, int action) {}
   public void onInspect(CStringArray pCaptions, CStringArray pTypes) {}
   public String PropertyListener(String caption, String value, int reason, int buttonState, IDInspector inspector) { return ""; }
   public void onPublish(DAssetManager assetManager, int level) {}
   public void onCopy() {}
   protected void onFinalize() {}
}
