import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.app.Headless;

/**
 * Test helper: starts MaJiang in MicroEmulator's headless host, as the phone would, and presses
 * keys on its canvas. Surefire gives every test class a fresh JVM, so each class starts it once.
 */
public class Phone {
	public static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, SELECT = 20, LEFT_SOFT = 21,
			RIGHT_SOFT = 22, STAR = 42;

	/** Every GameCanvas state seen while the MIDlet started. */
	public static final StringBuilder startStates = new StringBuilder();

	public static GameCanvas canvas;

	/** Starts the MIDlet once, with MicroEmulator's options given before the MIDlet's name. */
	public static synchronized GameCanvas start(String... options) {
		if (canvas == null) {
			List<String> args = new ArrayList<>(Arrays.asList("--appclassloader", "system", "--device", "device/device.xml"));
			args.addAll(Arrays.asList(options));
			args.add("MaJiang");
			Headless.main(args.toArray(new String[0]));
			int seen = -2;
			for (long end = System.currentTimeMillis() + 20000; seen != 1 && System.currentTimeMillis() < end;) {
				if (GameCanvas.state != seen) {
					seen = GameCanvas.state;
					startStates.append(seen).append(' ');
				}
				Thread.yield();
			}
			canvas = TileGameScreen.game;
		}
		return canvas;
	}

	/** Holds the key for three 50 ms frames, so tickInput sees it, then lets go. */
	public static void press(int... keyCodes) {
		for (int keyCode : keyCodes) {
			canvas.keyPressed(keyCode);
			sleep(150);
			canvas.keyReleased(keyCode);
			sleep(100);
		}
	}

	public interface Condition {
		boolean holds();
	}

	/** Waits up to the given time for the condition; returns whether it came. */
	public static boolean waitFor(Condition condition, long millis) {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			if (condition.holds()) {
				return true;
			}
			sleep(20);
		}
		return condition.holds();
	}

	/** Back on the title menu, with the menu art loaded before the state changes. */
	public static void toTitle() {
		GameCanvas.loadMenuImages();
		GameCanvas.setState(1);
		GameCanvas.tutorialMode = false;
		GameCanvas.wrapMode = false;
		GameCanvas.pageIndex = 0;
		TileGameScreen.inMenu = false;
		sleep(100);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
