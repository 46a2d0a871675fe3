import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteRenderer
{
  public Image image = null;
  public SpriteSet sprites[] = null; //sprite data store struct - action + frame
  public MapLoader mapLoader = new MapLoader();
  private int rects[][] = null;
  public byte actionCount = 0;
  private byte pendingCount = 0;
  private byte frameCount = 0;
  private int frameRects[][] = null;
  private Action actions[] = null;
  public byte frameIndex = 0; // current frame within the drawn action
  private boolean facingRight = true;

//load levels bin-file
  public void loadLevel(String curLevel)
  {
    mapLoader.load(curLevel);

    // This may be null, or hold null entries, after a failed load.
    sprites = mapLoader.getSprites();
  }


//load sprite images
  public void loadImage(String sImage)
  {
    try
    {
      // On IOException the image keeps its previous value, which is null before any successful
      // load.
      image = Image.createImage("/images/game/" +  sImage + ".png");
    }
    catch (IOException e)
    {
    }
  }

//draw the current frame of a sprite action; dir false draws it mirrored
  public void draw(int aSpriteID, int aActionID, int aX, int aY, Graphics g, boolean dir)
  {
    rects = sprites[aSpriteID].getRects();
    actions = sprites[aSpriteID].getActions();
    // actionCount receives the frame count of the action; frameIndex must stay below it or this
    // throws.
    actionCount = (byte)actions[aActionID].getFrames().length;
    frameCount = (byte)actions[aActionID].getFrames()[frameIndex].getPoints().length;
    // Each point is an x offset, a y offset and an index into rects.
    frameRects = actions[aActionID].getFrames()[frameIndex].getPoints();

    // The clip on g is left set to the last part's rectangle when this returns.
    for (byte i=0; i < frameCount; i++)
    {
      if (dir)
      {
        // Clip to the part's size at the anchor minus the offset, then shift the image so the rect
        // origin lands on the clip corner: aX 100, offset 10, rect x 32 gives clip 90, image at
        // 58.
        g.setClip(aX - frameRects[i][0],
            aY - frameRects[i][1],
            rects[frameRects[i][2]][2],
            rects[frameRects[i][2]][3]);
        g.drawImage(image,
            aX - frameRects[i][0] - rects[frameRects[i][2]][0],
            aY - frameRects[i][1] - rects[frameRects[i][2]][1],
            0);
      }
      else
      {
        // This is mirrored about aX. The flipped image puts rect column x at image width minus x
        // minus w, so the part spans aX+offset-w to aX+offset.
        g.setClip(aX - rects[frameRects[i][2]][2] + frameRects[i][0],
            aY - frameRects[i][1],
            rects[frameRects[i][2]][2],
            rects[frameRects[i][2]][3]);
        DirectUtils.getDirectGraphics(g).drawImage(image,
            aX + frameRects[i][0] + rects[frameRects[i][2]][0] - image.getWidth(),
            aY - frameRects[i][1] - rects[frameRects[i][2]][1],
            0,
            DirectGraphics.FLIP_HORIZONTAL);
      }
    }
  }
}
