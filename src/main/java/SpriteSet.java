/**
 *sprite data store struct
 */
public class SpriteSet
{
  private String name = null;
  /**
   * Rows of x, y, width and height within the sprite image; SpriteRenderer picks a row by each
   * frame point's third value.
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
    // MapLoader replaces this array with setRects right after, so this only fills in a
    // placeholder.
    rects = new int[count][4];
  }

  public void allocActions(byte count)
  {
    actions = new Action[count];
  }
}
