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
  public byte frameCount = 0;
  private byte pendingCount = 0;
  private byte partCount = 0;
  private int framePoints[][] = null;
  private Action actions[] = null;
  public byte frameIndex = 0; // current frame within the drawn action
  private boolean facingRight = true;

//load the fighter's bin-file
  public void loadSprites(String fighterName)
  {
    mapLoader.load(fighterName);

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
    // frameCount receives the number of frames in the action; frameIndex must stay below it or this
    // throws.
    frameCount = (byte)actions[aActionID].getFrames().length;
    partCount = (byte)actions[aActionID].getFrames()[frameIndex].getPoints().length;
    // Each point is an x offset, a y offset and an index into rects.
    framePoints = actions[aActionID].getFrames()[frameIndex].getPoints();

    // The clip on g is left set to the last part's rectangle when this returns.
    for (byte i=0; i < partCount; i++)
    {
      if (dir)
      {
        // Clip to the part's size at the anchor minus the offset, then shift the image so the rect
        // origin lands on the clip corner: aX 100, offset 10, rect x 32 gives clip 90, image at
        // 58.
        g.setClip(aX - framePoints[i][0],
            aY - framePoints[i][1],
            rects[framePoints[i][2]][2],
            rects[framePoints[i][2]][3]);
        g.drawImage(image,
            aX - framePoints[i][0] - rects[framePoints[i][2]][0],
            aY - framePoints[i][1] - rects[framePoints[i][2]][1],
            0);
      }
      else
      {
        // This is mirrored about aX. The flipped image puts rect column x at image width minus x
        // minus w, so the part spans aX+offset-w to aX+offset.
        g.setClip(aX - rects[framePoints[i][2]][2] + framePoints[i][0],
            aY - framePoints[i][1],
            rects[framePoints[i][2]][2],
            rects[framePoints[i][2]][3]);
        DirectUtils.getDirectGraphics(g).drawImage(image,
            aX + framePoints[i][0] + rects[framePoints[i][2]][0] - image.getWidth(),
            aY - framePoints[i][1] - rects[framePoints[i][2]][1],
            0,
            DirectGraphics.FLIP_HORIZONTAL);
      }
    }
  }
}
