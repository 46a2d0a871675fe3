/**
 *sprite data store struct
 */
public class SpriteSetCopy
{
  private String name = null;
  /**
   * Each row is x, y, width and height; counts are signed bytes, so at most 127.
   */
  private int rects[][] = null;
  private Action actions[] = null;

//get sprite data

  public Action[] getActions()
  {
    return actions;
  }

  public int[][] getRects()
  {
    return rects;
  }

  public String getName()
  {
    return name;
  }

//set sprite dataes
  public void setActions(Action aActions[])
  {
    actions = aActions;
  }

  public void setRects(int aRects[][])
  {
    rects = aRects;
  }

  public void setName(String aName)
  {
    name = aName;
  }

//alloc sub space
  public void allocRects(byte count)
  {
    rects = new int[count][4];
  }

  public void allocActions(byte count)
  {
    actions = new Action[count];
  }
}
