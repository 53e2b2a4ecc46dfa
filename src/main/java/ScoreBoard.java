/*
 * Keeps the best score of each of four stages in memory. The scores are loaded from the "scores"
 * record store when the board is built and written back by save. recordScore raises a stage's best
 * and remembers whether it rose. The board also provides drawSoftKeys, which the menu uses to
 * label its soft keys.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class ScoreBoard
{
  // The best score of each stage; the record store keeps one record a stage, the score in digits.
  int[] best = new int[4];
  private boolean newRecord;

  public ScoreBoard()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("scores", true);
      // Reads records from 1 upward as decimal text. A failure stops the load, and the stages not
      // yet read stay at 0.
      for (int i = 0; i < store.getNumRecords(); i++)
        this.best[i] = Integer.parseInt(new String(store.getRecord(i + 1)));
      store.closeRecordStore();
    } catch (Exception e) {
      System.out.println("error reading the scores");
    }
  }

  public static void drawSoftKeys(Graphics g, int color, String left, String right, int width, int height)
  {
    g.setColor(color);
    // Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, which pin the labels to the two lower
    // corners.
    g.drawString(left, 2, height - 2, 36);
    g.drawString(right, width - 2, height - 2, 40);
  }

  public void recordScore(int stage, int score)
  {
    // stage counts from 1. A score equal to the best is not a record: with a best of 70, a score
    // of 70 gives false.
    this.newRecord = score > this.best[stage - 1];
    if (this.newRecord)
      this.best[stage - 1] = score;
  }

  public boolean isNewRecord()
  {
    return this.newRecord;
  }

  public void save()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("scores", true);
      for (int i = 0; i < this.best.length; i++) {
        byte[] data = String.valueOf(this.best[i]).getBytes();
        // Overwrites the records that exist and adds the rest, so record i + 1 always holds stage
        // i + 1.
        if (i < store.getNumRecords())
          store.setRecord(i + 1, data, 0, data.length);
        else
          store.addRecord(data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      System.out.println("error saving the scores");
    }
  }
}
