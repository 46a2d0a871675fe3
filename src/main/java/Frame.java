/**
 *sprite data store struct - frames
 */
public class Frame
{
  private byte kind = 0;
  /**
   * Each row is an x offset, a y offset and a rect index; offsets are shorts, the index a byte.
   */
  private int points[][] = null;

//get frame points
  public int[][] getPoints()
  {
    return points;
  }

  public byte getKind()
  {
    return kind;
  }

//set frame points
  public void setPoints(int aPoints[][])
  {
    points = aPoints;
  }

  public void setKind(byte aKind)
  {
    kind = aKind;
  }

//alloc frame points space
  public void allocPoints(byte count)
  {
    points = new int[count][3];
  }
}
