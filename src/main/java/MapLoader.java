import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapLoader
{
  private SpriteSet sprites[] = null;
  private InputStream input;

//read bin-file
  public void load(String fileName)
  {
    try
    {
      // A missing resource gives null; the first read then throws, and the outer catch logs it.
      input = getClass().getResourceAsStream("/bin/" + fileName + ".bin");
    }
    catch (Exception e)
    {
    }

    try
    {
      // The format is big-endian. It starts with a byte sprite count. Each sprite has a byte name
      // length, the name bytes, a byte rect count, four shorts per rect and a byte action count.
      // Each action has a byte frame count. Each frame has a byte kind, a byte point count, then
      // its points.
      DataInputStream dataInput = new DataInputStream(input);
      byte spriteNum = dataInput.readByte();
      System.out.println("playerNum = " + spriteNum);
      // Counts are signed bytes; values above 127 read negative and the allocation throws.
      sprites = new SpriteSet[spriteNum]; //sprite data store struct
      for (byte i = 0; i < spriteNum; i++)
      {
        byte picNameLen = dataInput.readByte();
        byte name[] = new byte[picNameLen];
        // readFully waits for all the name bytes; the name is in the default charset.
        dataInput.readFully(name, 0, picNameLen);
        String picName = new String(name, 0, picNameLen);
        System.out.println("picName = " + picName);
        sprites[i] = new SpriteSet();
        sprites[i].setName(picName);
        byte spriteRectNum = dataInput.readByte();
        /* int spriteRects[][] is equal to following array */
        sprites[i].allocRects(spriteRectNum);
        // rects[x, y , width, height]
        int spriteRects[][] = new int[spriteRectNum][4];


        for (int j = 0; j < spriteRectNum; j++)
          for (int k = 0; k < 4; k++)
            spriteRects[j][k] = dataInput.readShort();

        sprites[i].setRects(spriteRects);
        
        byte actionNum = dataInput.readByte();
        System.out.println("actionNum = " + actionNum);
        /* Action sprites[i].actions[] is equal to following array */
        sprites[i].allocActions(actionNum);
        Action actions[] = new Action[actionNum];

        byte frameNum = 0;

        for (int j = 0; j < actionNum; j++)
        {
          actions[j] = new Action();
          frameNum = dataInput.readByte();
          /* Frame  actions[j].frames[] define as following array */
          actions[j].allocFrames(frameNum);
          Frame frames[] = new Frame[frameNum];

          byte pointNum = 0;

          for (int t = 0; t < frameNum; t++)
          {
            frames[t] = new Frame();
            frames[t].setKind(dataInput.readByte());
            pointNum = dataInput.readByte();
            frames[t].allocPoints(pointNum);
            int points[][] = new int[pointNum][3];

            // two shorts followed by a byte per point
            for (byte k = 0; k < pointNum; k++)
              for (byte m = 0; m < 3; m++)
                if (m == 0 || m == 1)
                  points[k][m] = dataInput.readShort();
                else if (m == 2)
                  points[k][m] = dataInput.readByte();

            frames[t].setPoints(points);
          }

          actions[j].setFrames(frames);
        }

        sprites[i].setActions(actions);
      }
    }
    catch (Exception e)
    {
      // On any failure sprites stays filled only as far as reading got.
      System.out.println(e + "Error in create map");
    }
    finally
    {
      // the stream is closed whether or not the reading got through
      try
      {
        if (input != null)
          input.close();
        input = null;
      }
      catch (IOException error)
      {
        System.out.println("error in close " + error);
      }
    }
  }



  public SpriteSet[] getSprites()
  {
    return sprites;
  }
  
}
