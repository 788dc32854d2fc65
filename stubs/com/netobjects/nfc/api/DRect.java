// Stand-in for the host program's component API (com.netobjects.nfc.api): only what the components call.
package com.netobjects.nfc.api;

public class DRect
{
   private final int left, top, right, bottom;

   public DRect(int left, int top, int right, int bottom)
   {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   public int getLeft() { return left; }
   public int getTop() { return top; }
   public int getRight() { return right; }
   public int getBottom() { return bottom; }
}
