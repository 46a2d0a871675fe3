/**
 *sprite data store struct - frame
 */
public class Action
{
  private Frame frames[] = null;

//get action frames
  public Frame[] getFrames()
  {
    return frames;
  }

//set actions frames
  public void setFrames(Frame aFrames[])
  {
    frames = aFrames;
  }

//allocate frames data space
  public void allocFrames(byte count)
  {
    // Entries are null until setFrames replaces the array.
    frames = new Frame[count];
  }
}
