// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

/** A node of the site; a new one stands for the page being edited. */
public class DNode
{
}
