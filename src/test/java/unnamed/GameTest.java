/*
 * Checks the save store across two starts. The first start creates store "SGZJ" with four records,
 * each holding "0", and saveData(1) then writes record 1. A second Game keeps the four records and
 * reads record 1 back unchanged. The test then writes and appends byte ranges through the store
 * wrapper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import J2ME.Phone;

public class GameTest {

    @Test
    public void firstStartCreatesTheSaveStoreAndALaterStartKeepsIt() throws Exception {
        Phone.start();
        RecordStore store = RecordStore.openRecordStore("SGZJ", false);
        assertEquals(4, store.getNumRecords());
        for (int id = 1; id <= 4; id++) {
            assertEquals("0", new String(store.getRecord(id)));
        }
        Game.instance.hud.state.stage = 2;
        Game.instance.hud.saveData(1);
        byte[] saved = store.getRecord(1);

        new Game(Phone.start());
        assertEquals(4, store.getNumRecords());
        assertEquals(new String(saved, "ISO-8859-1"), new String(Game.instance.recordFile.readRecord(1), "ISO-8859-1"));

        SaveStore file = Game.instance.recordFile;
        // Offset 1 and length 2 skip the leading "x", so record 2 holds "12"; the append below
        // uses the same range and returns the new record's id.
        file.writeRecord(2, "x12".getBytes(), 1, 2);
        assertEquals("12", new String(file.readRecord(2)));
        assertEquals("34", new String(file.readRecord(file.appendRecord("x34".getBytes(), 1, 2))));
    }
}
