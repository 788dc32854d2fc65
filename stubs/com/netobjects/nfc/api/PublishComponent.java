// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

import java.util.Vector;

/** Base class of a publish component; the host calls these, and each does nothing here. */
public class PublishComponent
{
   public void onEnable(DPublishView publishView, DAssetManager assetManager) {}
   public void onPrePublish(PublishGen pubGen) {}
   public void onPostPublish(Vector pubFiles, PublishGen pubGen) {}
   public void onFinalize() {}
}
