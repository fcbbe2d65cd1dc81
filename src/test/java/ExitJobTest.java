import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 7: exit ends the loop, destroys the MIDlet and saves the record (job 19). */
public class ExitJobTest {

	@Test
	public void exitEndsTheLoopAndSavesTheRecord() throws Exception {
		Phone.start();
		GameCanvas.coins = 2468;
		Phone.press(Phone.LEFT, Phone.SELECT);
		assertTrue(Phone.waitFor(() -> GameCanvas.hasRecord, 2000));
		assertEquals(-1, GameCanvas.state);
		byte[] record = RecordStore.openRecordStore("mj", true).getRecord(1);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		in.readInt();
		assertEquals(2468, in.readInt());
	}
}
