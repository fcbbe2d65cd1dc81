import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Map;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.microedition.ImplementationInitialization;

/** Job 7: exit ends the loop, destroys the MIDlet and saves the record (job 19). */
public class ExitJobTest {

	/** The record as it stood when the MIDlet told the phone it was destroyed; a phone may end it there. */
	static byte[] recordAtDestroy;

	/** Registered with MicroEmulator by --impl, so that it hears of notifyDestroyed. */
	public static class DestroyWatch implements ImplementationInitialization {
		public void registerImplementation(Map parameters) {
		}

		public void notifyMIDletStart() {
		}

		public void notifyMIDletDestroyed() {
			try {
				recordAtDestroy = RecordStore.openRecordStore("mj", true).getRecord(1);
			} catch (Exception e) {
				recordAtDestroy = new byte[0];
			}
		}
	}

	@Test
	public void exitEndsTheLoopAndSavesTheRecordFirst() throws Exception {
		Phone.start("--impl", DestroyWatch.class.getName());
		GameCanvas.setState(7);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("the exit question's back key", 1, GameCanvas.state);
		GameCanvas.coins = 2468;
		Phone.press(Phone.LEFT, Phone.SELECT);
		assertTrue(Phone.waitFor(() -> recordAtDestroy != null, 2000));
		assertEquals(-1, GameCanvas.state);
		assertEquals("saved before notifyDestroyed", 47, recordAtDestroy.length);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordAtDestroy));
		in.readInt();
		assertEquals(2468, in.readInt());
	}
}
