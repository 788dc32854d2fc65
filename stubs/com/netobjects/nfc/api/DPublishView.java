// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

/** The host's publish view. */
public class DPublishView
{
}
