// Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: it hands out a
// DirectGraphics that draws through the given MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
  public static DirectGraphics getDirectGraphics(final Graphics g)
  {
    return new DirectGraphics()
    {
      public void drawImage(Image img, int x, int y, int anchor, int manipulation)
      {
        int transform = Sprite.TRANS_NONE;
        if (manipulation == FLIP_HORIZONTAL)
          transform = Sprite.TRANS_MIRROR;
        else if (manipulation != 0)
          throw new IllegalArgumentException("manipulation " + manipulation);
        if (anchor == 0)
          anchor = Graphics.TOP | Graphics.LEFT;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
      }

      public void drawPixels(short pixels[], boolean transparency, int offset, int scanlength,
          int x, int y, int width, int height, int manipulation, int format)
      {
        if (format != TYPE_USHORT_4444_ARGB || manipulation != 0)
          throw new IllegalArgumentException("format " + format + ", manipulation " + manipulation);
        int argb[] = new int[width * height];
        for (int j = 0; j < height; j++)
          for (int i = 0; i < width; i++)
          {
            int p = pixels[offset + j * scanlength + i];
            // Each 4-bit channel n becomes the 8-bit n * 17 (0xF gives 0xFF).
            int a = transparency ? ((p >> 12) & 0xF) * 17 : 0xFF;
            argb[j * width + i] = a << 24 | ((p >> 8) & 0xF) * 17 << 16
                | ((p >> 4) & 0xF) * 17 << 8 | (p & 0xF) * 17;
          }
        g.drawRGB(argb, 0, width, x, y, width, height, true);
      }
    };
  }
}
