/*
 * Wraps one named RMS record store, opened or created in the constructor. Store errors are
 * swallowed: readRecord then returns null and appendRecord returns 0. Because RMS record IDs start
 * at 1, a return of 0 means no record was added.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class SaveStore {
  private RecordStore recordStore;
  private String storeName;
  
  public SaveStore(String storeName) {
    try {
      this.storeName = storeName;
      // The true flag creates the store when it does not exist yet.
      this.recordStore = RecordStore.openRecordStore(this.storeName, true);
    } catch (RecordStoreFullException e) {
      ;
    } catch (RecordStoreException e) {
      ;
    }
  }
  
  public final byte[] readRecord(int recordId) {
    byte[] record = null;
    try {
      record = this.recordStore.getRecord(recordId);
    } catch (RecordStoreFullException e) {
      ;
    } catch (RecordStoreException e) {
      ;
    }
    return record;
  }
  
  public final void writeRecord(int recordId, byte[] data, int offset, int length) {
    try {
      // setRecord replaces an existing record, so recordId must already exist.
      this.recordStore.setRecord(recordId, data, offset, length);
    } catch (RecordStoreFullException e) {
      ;
    } catch (RecordStoreException e) {
      ;
    }
  }
  
  public final int appendRecord(byte[] data, int offset, int length) {
    int recordId = 0;
    try {
      recordId = this.recordStore.addRecord(data, offset, length);
    } catch (RecordStoreFullException e) {
      ;
    } catch (RecordStoreException e) {
      ;
    }
    return recordId;
  }
}
