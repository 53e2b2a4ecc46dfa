/*
 * Saves and reads one number, the stage paid for, in the record store "progress". The store is
 * opened and closed on every call. Failures are only printed, and reading then gives 0.
 */
import javax.microedition.rms.RecordStore;

public class LevelProgress
{
  // The stage the player paid to reach, kept as one record of one byte.
  public void record(int stage)
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("progress", true);
      byte[] data = { (byte) stage };
      // A new store hands out record ID 1 first, so the record added here is the one setRecord(1)
      // overwrites later.
      if (store.getNumRecords() > 0)
        store.setRecord(1, data, 0, 1);
      else
        store.addRecord(data, 0, 1);
      store.closeRecordStore();
    } catch (Exception e) {
      System.out.println("error saving the progress");
    }
  }

  public int getStars()
  {
    int stage = 0;
    try
    {
      RecordStore store = RecordStore.openRecordStore("progress", true);
      if (store.getNumRecords() > 0)
        stage = store.getRecord(1)[0];
      store.closeRecordStore();
    } catch (Exception e) {
      System.out.println("error reading the progress");
    }
    return stage;
  }
}
