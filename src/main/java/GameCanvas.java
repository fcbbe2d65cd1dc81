import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * As a Canvas it receives key events and paint calls from the platform; as a Runnable its run()
 * method holds the frame loop that ends when state becomes -1.
 */
public class GameCanvas extends Canvas implements Runnable {

	/**
	 * The MIDlet that exitGame asks to end the application.
	 */
	public static MaJiang maJiang;

	/**
	 * State values handled here: 0 loading, 1 title menu, 2 main menu, 5 and 6 paged text, 7 exit
	 * confirm, 9 play, 10 tutorial, 11 gallery list, 12 shop, 15 gallery picture, 17 delete
	 * confirm, 18 wait screen, 1949 SMS confirm and -1 to stop the loop. Only setState updates
	 * previousState.
	 */
	public static int state, previousState;
	/**
	 * Handles play while state is 9; this class also sets its own state field (9, 12, 5, 16) to
	 * pick what it shows next.
	 */
	public static TileGameScreen screen;

	/**
	 * While true, the run loop neither ticks input nor repaints.
	 */
	public static boolean paused;
	/**
	 * The Graphics from the latest paint call; the static draw helpers use it, so they can only
	 * work once paint has run.
	 */
	public static Graphics graphics;
	/**
	 * Loaded in the constructor and dropped by setState when the title or main menu is entered.
	 */
	public static Image imgLogo;

	/**
	 * Created at the end of the constructor; randInt, shuffleSlots, resetSlots and the tutorial
	 * start all need it.
	 */
	static Random random;

	/**
	 * Slot numbers match the first entry of each tileDefs row, so a tile can only be drawn after
	 * the group that fills its slot has been loaded.
	 */
	public static Image[] images = new Image[42];

	/**
	 * Set to a value from 0 to 29 each time the tutorial game starts.
	 */
	public static int tutorialWinDiscard;

	/**
	 * Cursor of whichever list the current state shows (title options, main menu, shop items);
	 * setState puts it back to 0.
	 */
	public static int menuIndex;
	/**
	 * menuCount bounds the title menu (0 to 4) and mainMenuCount the main menu (0 to 3).
	 */
	public static int menuCount = 5, mainMenuCount = 4;

	/**
	 * One flag per gallery entry, saved as one byte each; resetGame leaves only entry 0 open.
	 */
	public static boolean[] unlocked = { true, false, false };

	/**
	 * Pictures owned per gallery entry; picture number selectedItem * 3 + itemIndex selects one of
	 * the nine that loadItemImage handles.
	 */
	public static int[] ownedCounts = { 0, 0, 0 };

	/**
	 * selectedItem is the gallery entry; itemIndex the picture within it, from 0 to
	 * ownedCounts[selectedItem] - 1.
	 */
	public static int selectedItem, itemIndex;

	/**
	 * Written to and read from the saved record in the third int.
	 */
	public static int lastRecord = -1;

	public static int[] levelTargets = { 8000, 20000, 40000 };

	public static int[] scoreLevels = { 1000, 2000, 5000, 3000, 7000, 10000,
		8000, 12000, 20000 };

	/**
	 * Set to 1 whenever a new game or a reset begins.
	 */
	public static int turn;

	/**
	 * True after a new game, false after the saved game has been loaded.
	 */
	public static boolean ready = true;
	/**
	 * Count of each shop item, indexed like itemPrices and itemDescriptions; resetGame sets each
	 * to 1 and a purchase adds 1.
	 */
	public static int[] cardCounts = new int[5];
	/**
	 * Prices in coins, one per shop item; the shop refuses a purchase that would take coins below
	 * zero.
	 */
	public static final int[] itemPrices = { 800, 1500, 1000, 2000, 400 };
	/**
	 * One description per shop item, scrolled across the shop screen by drawMenuItemText.
	 */
	public static final String[] itemDescriptions = {
		"\u9b54\u6cd5\u74f6\u7684\u4f5c\u7528\u53ef\u4ee5\u8ba9\u4f60\u968f\u610f\u66ff\u6362\u4e00\u5f20\u5bf9\u65b9\u7684\u724c,\u4e0a\u952e\u9009\u4e2d\u5bf9\u624b\u7684\u724c,\u4e0b\u952e\u9009\u4e2d\u81ea\u5df1\u7684\u724c,\u5de6\u53f3\u9009\u62e9\u8981\u6362\u7684\u724c,\u4ef7\u683c800\u5706,\u63095\u952e\u786e\u5b9a\u8d2d\u4e70",
		"\u4e94\u5fc3\u5706\u8ba9\u4f60\u7684\u5bf9\u624b\u5934\u6655\u8111\u65cb\uff0c\u4ed6\u7684\u724c\u53d8\u6210\u4f60\u7684\u724c \u4ef7\u683c1500\u5706,\u63095\u952e\u786e\u5b9a\u8d2d\u4e70",
		"\u95ea\u95ea\u53d1\u5149\u7684\u4e94\u89d2\u661f\u4f1a\u7ed9\u4f60\u597d\u8fd0\uff0c\u4f60\u53ef\u4ee5\u62ff\u5230\u4e00\u5f20\u4efb\u610f\u4f60\u60f3\u8981\u7684\u724c \u4ef7\u683c1000\u5706,\u63095\u952e\u786e\u5b9a\u8d2d\u4e70",
		"\u5143\u5b9d\u52a9\u9635\u8ba9\u4f60\u53d1\u53d1\u53d1\uff0c\u672c\u5c40\u5f00\u724c\u756a\u6570\u52a0\u500d \u4ef7\u683c2000\u5706,\u63095\u952e\u786e\u5b9a\u8d2d\u4e70",
		"\u7eda\u70c2\u7684\u84dd\u5b9d\u77f3\u53ef\u4ee5\u8ba9\u4f60\u770b\u6e05\u695a\u5bf9\u65b9\u7684\u724c \u4ef7\u683c400\u5706,\u63095\u952e\u786e\u5b9a\u8d2d\u4e70" };

	/**
	 * Starts at 1818, and resetGame restores that value; drawCoins shows seven digits of it.
	 */
	public static int coins = 1818;
	/**
	 * Shown by drawBonusScore with the same digit layout as coins.
	 */
	public static int bonusScore;

	/**
	 * Four labels of the main menu, drawn 24 pixels apart from y 93.
	 */
	public static String[] menuTitles = { "\u5f00\u59cb\u6e38\u620f", "\u6559\u5b66\u9986",
		"\u7f8e\u56fe\u9986", "\u9053\u5177\u5c4b" };

	/**
	 * Set when a purchase fails for lack of coins; while set, the shop draws a notice and key 21
	 * only clears it.
	 */
	private boolean noCoinsNotice;

	/**
	 * 0:图片 1|2:裁剪坐标X|Y 3|4:宽|高 5?:旋转
	 */
	public static short[][] tileDefs = { { 7, 0, 0, 176, 169 }, { 11, 0, 0, 176, 208 }, { 12, 0, 0, 167, 46 }, { 14, 0, 0, 55, 50 },
		{ 18, 0, 0, 96, 18 }, { 9, 16, 0, 15, 18 }, { 9, 0, 0, 15, 18 }, { 13, 0, 0, 7, 14 }, { 13, 0, 0, 7, 14, 4 },
		{ 10, 0, 0, 176, 208 }, { 16, 0, 13, 162, 11 }, { 18, 3, 18, 90, 16 }, { 36, 0, 1, 17, 12 }, { 36, 19, 1, 13, 12 },
		{ 5, 0, 0, 57, 15 }, { 5, 1, 107, 68, 15 }, { 5, 0, 15, 71, 15 }, { 5, 0, 45, 71, 15 }, { 5, 0, 30, 71, 15 },
		{ 5, 4, 60, 56, 15 }, { 5, 4, 75, 57, 15 }, { 5, 4, 90, 57, 15 }, { 0, 0, 0, 176, 159 }, { 1, 0, 0, 176, 52 },
		{ 4, 0, 28, 128, 22 }, { 4, 0, 0, 13, 13 }, { 4, 17, 0, 13, 13 }, { 4, 35, 0, 13, 13 }, { 4, 51, 0, 12, 13 },
		{ 4, 67, 0, 13, 13 }, { 4, 83, 0, 27, 13 }, { 4, 0, 13, 15, 15 }, { 4, 17, 13, 15, 15 }, { 4, 35, 13, 15, 15 },
		{ 4, 51, 13, 14, 15 }, { 4, 67, 13, 15, 15 }, { 4, 83, 13, 29, 15 }, { 3, 0, 0, 9, 12 }, { 3, 9, 0, 8, 12 },
		{ 3, 17, 0, 9, 12 }, { 3, 26, 0, 9, 12 }, { 3, 35, 0, 9, 12 }, { 3, 44, 0, 9, 12 }, { 3, 53, 0, 9, 12 },
		{ 3, 62, 0, 9, 12 }, { 3, 71, 0, 9, 12 }, { 3, 80, 0, 9, 12 }, { 35, 0, 0, 33, 10 }, { 15, 1, 1, 94, 95 },
		{ 14, 0, 0, 55, 50, 4 }, { 16, 0, 0, 162, 12 }, { 22, 0, 0, 80, 80 }, { 9, 17, 0, 15, 18 }, { 8, 14, 0, 17, 23, 4 },
		{ 8, 34, 0, 20, 20, 4 }, { 8, 56, 0, 17, 16, 4 }, { 8, 73, 0, 22, 11 }, { 8, 0, 0, 14, 33, 4 },
		{ 8, 14, 23, 17, 23, 4 }, { 8, 14, 46, 17, 23, 4 }, { 8, 14, 73, 17, 23, 4 }, { 8, 32, 20, 24, 24, 4 },
		{ 8, 32, 44, 24, 24, 4 }, { 8, 31, 68, 24, 24, 4 }, { 8, 56, 16, 17, 16, 4 }, { 8, 56, 32, 17, 16, 4 },
		{ 8, 56, 48, 17, 16, 4 }, { 8, 73, 12, 22, 11 }, { 8, 73, 24, 22, 11 }, { 8, 73, 36, 22, 11 }, { 8, 0, 0, 14, 32, 4 },
		{ 8, 0, 32, 14, 32, 4 }, { 8, 0, 64, 14, 33, 4 }, { 8, 56, 64, 14, 33, 4 }, { 8, 14, 71, 17, 25, 4 },
		{ 8, 14, 69, 17, 27, 4 }, { 8, 0, 64, 14, 32, 4 }, { 8, 56, 64, 14, 32, 4 }, { 16, 0, 12, 162, 12 },
		{ 14, 0, 0, 55, 50, 2 }, { 14, 0, 0, 55, 50, 1 }, { 17, 0, 0, 19, 17 }, { 21, 0, 0, 80, 80 }, { 23, 0, 0, 80, 80 },
		{ 27, 0, 0, 120, 120 }, { 26, 0, 0, 117, 120 }, { 25, 0, 0, 120, 120 }, { 28, 0, 0, 120, 120 },
		{ 29, 0, 0, 120, 120 }, { 30, 0, 0, 120, 120 }, { 31, 0, 0, 120, 120 }, { 32, 0, 0, 120, 120 },
		{ 24, 0, 0, 120, 120 }, { 37, 0, 0, 61, 78 }, { 19, 0, 0, 8, 10 }, { 6, 3, 14, 68, 37 }, { 6, -1, 14, 68, 37, 5 },
		{ 6, -1, 15, 62, 36, 2 }, { 6, 10, 15, 56, 36, 5 }, { 6, -1, 15, 68, 36 }, { 6, 10, 15, 56, 36 },
		{ 6, 60, 1, 10, 10, 1 }, { 6, 61, 1, 10, 10, 3 }, { 6, 0, 15, 52, 25 }, { 6, 10, 16, 55, 25 }, { 6, 10, 16, 55, 24 },
		{ 6, 0, 15, 52, 25, 4 }, { 2, 0, 0, 176, 156 }, { 6, 0, 15, 72, 36 }, { 6, 0, 15, 72, 36, 5 }, { 6, 0, 0, 60, 15 },
		{ 6, 61, 3, 9, 7 }, { 6, 61, 3, 9, 7, 5 }, { 7, 0, 1, 43, 41 }, { 7, 42, 0, 44, 41 }, { 7, 86, 1, 43, 41 },
		{ 7, 86, 0, 43, 41 }, { 7, 86, 2, 43, 41 }, { 7, 272, 1, 21, 18 }, { 7, 271, 19, 21, 18 }, { 7, 168, 2, 36, 41 },
		{ 7, 205, 2, 24, 41 }, { 7, 230, 2, 41, 40 }, { 7, 129, 0, 39, 44 }, { 38, 0, 0, 176, 211 }, { 41, 1, 0, 38, 50 },
		{ 39, 0, 0, 70, 30 }, { 40, 0, 1, 28, 25 }, { 40, 30, 0, 26, 24 }, { 40, 59, 2, 28, 25 }, { 40, 1, 27, 29, 26 },
		{ 40, 33, 29, 31, 21 }, { 40, 65, 27, 31, 25 } };

	/**
	 * short[packageIndex][group][frame]: triples of tile index, dx, dy
	 */
	public static short[][][][] layouts = { { { { 1, 1, 0, 2, 5, 29, 3, -60, -74, 4, 3, 89, 5, 32, 13, 6, -74, -48, 7, -54, 89,
		8, 60, 89 }, { 1, 1, 0, 2, 5, 29, 3, -60, -74, 7, -55, 89, 4, 3, 89, 8, 61, 89 },
		{ 1, 1, 0, 2, 5, 29, 3, -60, -74, 5, 67, 54, 5, -28, 13, 7, -56, 89, 4, 3, 89, 8, 62, 89 },
		{ 1, 1, 0, 2, 5, 29, 3, -60, -74, 7, -55, 89, 4, 3, 89, 8, 61, 89 },
		{ 1, 1, 0, 2, 5, 29, 3, -60, -74, 5, -70, 16, 7, -54, 89, 4, 3, 89, 8, 60, 89 },
		{ 1, 1, 0, 2, 5, 29, 3, -60, -74, 5, -70, 17, 5, -33, -94, 7, -54, 89, 4, 3, 89, 8, 60, 89 } },
		{ { 9, 0, 0, 3, -61, -74, 10, 0, 98, 2, -1, -60, 4, -2, -1, 11, -2, 23, 11, -2, 46, 11, -2, 70, 12, 75, 85,
			13, -75, 86 },
			{ 9, 0, 0, 3, -61, -74, 11, -3, -1, 10, 0, 98, 2, -1, -60, 4, -2, 22, 11, -2, 46, 11, -2, 70, 12, 74, 85, 13,
				-74, 86 },
			{ 9, 0, 0, 3, -61, -74, 11, -3, -1, 10, 0, 98, 11, -2, 22, 2, -1, -60, 4, -2, 45, 11, -2, 70, 12, 74, 85, 13,
				-75, 86 },
			{ 9, 0, 0, 3, -61, -74, 11, -3, -1, 10, 0, 98, 11, -2, 22, 2, -1, -60, 4, -2, 70, 11, -2, 45, 12, 76, 85, 13,
				-73, 86 } }, { { 14, 3, 88 } }, { { 15, 3, 89 } }, { { 19, 3, 89 } }, { { 20, 1, 89 } }, { { 21, 3, 89 } },
		{ { 7, -4, 0 }, { 8, 3, 0 } } },
		{ { { 22, 0, -25, 23, 0, 78 } }, { { 24, -80, -14 }, { 24, -46, -14 }, { 24, -23, -14 } },
			{ { 24, -23, -14 }, { 25, -76, -15 }, { 26, -59, -15 }, { 27, -41, -15 }, { 28, -25, -15 }, { 29, -9, -15 },
				{ 30, 15, -15 }, { 31, -76, -15 }, { 32, -59, -15 }, { 33, -42, -15 }, { 34, -25, -15 }, { 35, -9, -15 }, { 36, 15, -15 } },
			{ { 37, 0, 0 }, { 38, 0, 0 }, { 39, 0, 0 }, { 40, 0, 0 }, { 41, 0, 0 }, { 42, 0, 0 }, { 43, 0, 0 }, { 44, 0, 0 }, { 45, 0, 0 },
				{ 46, 0, 0 } }, { { 47, -90, -102 } }, { { 47, 46, 37 } } },
		{ { { 9, 0, 0, 48, -36, -53, 49, 59, -77, 10, 0, 96, 50, 0, 6, 51, -36, -53, 6, -9, -79, 12, 75, 83, 13, -75,
			84 },
			{ 9, 0, 0, 48, -36, -53, 49, 59, -77, 10, 0, 96, 50, 0, 6, 51, -36, -53, 6, -9, -79, 5, -9, -78, 12, 75, 83,
				13, -75, 84 },
			{ 9, 0, 0, 48, -36, -53, 49, 59, -77, 10, 0, 96, 50, 0, 6, 51, -36, -53, 52, -9, -79, 12, 73, 83, 13, -75,
				84 }, { 9, 0, 0, 48, -36, -53, 49, 59, -77, 10, 0, 96, 50, 0, 6, 51, -36, -53, 12, 74, 83, 13, -75, 84 } },
			{ { 53, -58, 22, 54, -28, 22, 55, -1, 22, 56, 25, 24, 57, 52, 25 },
				{ 58, -58, 22, 54, -28, 22, 55, -1, 22, 56, 25, 24, 57, 52, 25 },
				{ 59, -58, 22, 54, -28, 22, 55, -1, 22, 56, 25, 24, 57, 52, 25 },
				{ 60, -58, 22, 54, -28, 22, 55, -1, 22, 56, 25, 24, 57, 52, 25 } },
			{ { 53, -58, 22, 54, -28, 22, 55, -1, 22, 56, 25, 24, 57, 52, 25 },
				{ 61, -28, 22, 55, -1, 22, 56, 25, 24, 57, 52, 25, 53, -58, 22 },
				{ 62, -28, 22, 55, -1, 22, 56, 25, 24, 57, 52, 25, 53, -58, 22 },
				{ 63, -28, 22, 55, -1, 22, 56, 25, 24, 57, 52, 25, 53, -58, 22 } },
			{ { 53, -58, 22, 54, -28, 22, 55, -1, 22, 56, 25, 24, 57, 52, 25 },
				{ 64, -1, 22, 56, 25, 24, 57, 52, 25, 53, -58, 22, 54, -28, 22 },
				{ 65, -2, 22, 56, 25, 24, 57, 52, 25, 53, -58, 22, 54, -28, 22 },
				{ 66, -2, 22, 56, 25, 24, 57, 52, 25, 53, -58, 22, 54, -28, 22 } },
			{ { 53, -58, 22, 54, -28, 22, 55, -1, 22, 56, 25, 24, 57, 52, 25 },
				{ 67, 25, 24, 57, 52, 25, 53, -58, 22, 54, -28, 22, 55, -1, 22 },
				{ 68, 25, 24, 57, 52, 25, 53, -58, 22, 54, -28, 22, 55, -1, 22 },
				{ 69, 25, 24, 57, 52, 25, 53, -58, 22, 54, -28, 22, 55, -1, 22 } },
			{ { 53, -58, 22, 54, -28, 22, 55, -1, 22, 56, 25, 24, 70, 52, 25 },
				{ 67, 25, 24, 71, 52, 25, 53, -58, 22, 54, -28, 22, 55, -1, 22, 56, 25, 24 },
				{ 68, 25, 24, 72, 52, 25, 53, -58, 22, 54, -28, 22, 55, -1, 22, 56, 25, 24 },
				{ 69, 25, 24, 73, 52, 25, 53, -58, 22, 54, -28, 22, 55, -1, 22, 56, 25, 24 } },
			{ { 53, 0, -12 }, { 58, 0, -12 }, { 59, 0, -12 }, { 74, 0, -14, 75, 0, -14 } },
			{ { 54, 0, -10 }, { 61, 0, -10 }, { 62, 0, -10 }, { 63, 0, -10 } },
			{ { 55, 0, -8 }, { 64, 0, -8 }, { 65, -1, -8 }, { 66, -1, -8 } },
			{ { 56, 1, -5 }, { 67, 1, -5 }, { 68, 1, -5 }, { 69, 1, -5 } },
			{ { 70, 1, -18 }, { 71, 1, -18 }, { 76, 1, -18 }, { 77, 1, -18 } } },
		{ { { 9, 0, 0, 48, 37, -48, 3, -60, -75, 4, -32, 19, 11, -32, 46, 11, -32, 72, 12, 75, 94, 13, -76, 92 },
			{ 9, 0, 0, 48, 37, -48, 4, -31, 44, 3, -60, -75, 11, -32, 72, 11, -32, 19 },
			{ 9, 0, 0, 48, 37, -48, 4, -31, 72, 3, -60, -75, 11, -32, 19, 11, -32, 46 } },
			{ { 9, 0, 0, 78, 0, 29, 79, 60, 60, 50, 0, -91, 80, -61, 61, 8, 83, -25, 7, -83, -25 } },
			{ { 81, 24, 18 }, { 81, 47, 18, 81, 24, 18 }, { 81, 70, 18, 81, 47, 18, 81, 24, 18 }, { 81, 24, 46 },
				{ 81, 24, 46, 81, 47, 46 }, { 81, 24, 46, 81, 47, 46, 81, 70, 46 }, { 81, 24, 71 }, { 81, 47, 72, 81, 24, 71 },
				{ 81, 70, 72, 81, 47, 72, 81, 24, 71 } }, { { 82, 37, -48 }, { 51, 37, -48 }, { 83, 37, -48 } },
			{ { 84, 0, -32 }, { 85, 0, -32 }, { 86, 0, -32 }, { 87, 0, -32 }, { 88, 0, -32 }, { 89, 0, -32 }, { 90, 0, -32 },
				{ 91, 0, -32 }, { 92, 0, -32 } },
			{ { 9, 0, 1, 48, 37, -48, 3, -60, -75, 4, -30, 22, 11, -32, 45, 11, -32, 70, 12, 76, 90, 13, -77, 92 },
				{ 9, 0, 0, 48, 37, -48, 3, -60, -75, 4, -33, 48, 11, -33, 22, 11, -32, 72, 12, 75, 95, 13, -77, 94 },
				{ 9, 0, 0, 48, 37, -48, 3, -60, -75, 4, -33, 71, 11, -32, 46, 11, -33, 22, 12, 74, 95, 13, -76, 94 } },
			{ { 9, 0, 0, 48, 37, -48, 3, -60, -75, 50, 1, 8, 78, 1, 93, 12, 75, 81, 13, -73, 82 } }, { { 93, 38, -48 } },
			{ { 8, 83, -25, 7, -83, -25 } },
			{ { 9, 0, 0, 78, 0, 29, 79, 60, 60, 50, 0, -91, 80, -61, 61, 13, -77, 88, 8, 83, -25, 7, -83, -25 } } },
		{ { { 6, -65, -53, 9, 0, 0, 48, -36, -52, 2, 0, 79, 94, 31, 47, 94, -38, 42, 94, -28, 44, 94, -18, 47, 94, -8,
			47, 94, 2, 47, 94, 11, 47, 94, 21, 47, 6, -76, 63, 51, -36, -53 },
			{ 6, -65, -53, 9, 0, 0, 48, -36, -52, 2, 0, 79, 94, 31, 47, 94, -38, 44, 94, -28, 42, 94, -18, 44, 94, -8,
				47, 94, 2, 47, 94, 11, 47, 94, 21, 47, 6, -76, 63, 5, -76, 63, 51, -36, -53, 6, -9, -79 },
			{ 6, -65, -53, 9, 0, 0, 48, -36, -52, 2, 0, 79, 94, 31, 47, 94, -38, 47, 94, -28, 44, 94, -18, 42, 94, -8,
				44, 94, 2, 47, 94, 11, 47, 94, 21, 47, 5, -76, 63, 51, -36, -53, 6, -9, -79, 5, -9, -78 },
			{ 6, -65, -53, 9, 0, 0, 48, -36, -52, 2, 0, 79, 94, 31, 47, 94, -38, 47, 94, -28, 47, 94, -18, 44, 94, -8,
				42, 94, 2, 44, 94, 11, 47, 94, 21, 47, 51, -36, -53, 5, -9, -78 },
			{ 6, -65, -53, 9, 0, 0, 48, -36, -52, 2, 0, 79, 94, 31, 47, 94, -38, 47, 94, -28, 47, 94, -18, 47, 94, -8,
				44, 94, 2, 42, 94, 11, 44, 94, 21, 47, 6, -5, 94, 51, -36, -53 },
			{ 6, -65, -53, 9, 0, 0, 48, -36, -52, 2, 0, 79, 94, 31, 47, 94, -38, 47, 94, -28, 47, 94, -18, 47, 94, -8,
				47, 94, 2, 44, 94, 11, 42, 94, 21, 44, 6, -5, 94, 5, -5, 94, 51, -36, -53 },
			{ 6, -65, -53, 9, 0, 0, 48, -36, -52, 2, 0, 79, 94, 31, 44, 94, -38, 47, 94, -28, 47, 94, -18, 47, 94, -8,
				47, 94, 2, 47, 94, 11, 44, 94, 21, 42, 5, -5, 94, 51, -36, -53 },
			{ 6, -65, -53, 9, 0, 0, 48, -36, -52, 2, 0, 79, 94, 31, 42, 94, -38, 47, 94, -28, 47, 94, -18, 47, 94, -8,
				47, 94, 2, 47, 94, 11, 47, 94, 21, 44, 51, -36, -53 },
			{ 6, -65, -53, 9, 0, 0, 48, -36, -52, 2, 0, 79, 94, 31, 47, 94, -38, 47, 94, -28, 47, 94, -18, 47, 94, -8,
				47, 94, 2, 47, 94, 11, 47, 94, 21, 47, 6, 30, 62, 51, -36, -53 },
			{ 6, -65, -53, 9, 0, 0, 48, -36, -52, 2, 0, 79, 94, 31, 47, 94, -38, 47, 94, -28, 47, 94, -18, 47, 94, -8,
				47, 94, 2, 47, 94, 11, 47, 94, 21, 47, 6, 30, 62, 5, 30, 62, 51, -36, -53 },
			{ 6, -65, -53, 9, 0, 0, 48, -36, -52, 2, 0, 79, 94, 31, 47, 94, -38, 47, 94, -28, 47, 94, -18, 47, 94, -8,
				47, 94, 2, 47, 94, 11, 47, 94, 21, 47, 5, 30, 62, 51, -36, -53 },
			{ 6, -65, -53, 9, 0, 0, 48, -36, -52, 2, 0, 79, 94, 31, 47, 94, -38, 47, 94, -28, 47, 94, -18, 47, 94, -8,
				47, 94, 2, 47, 94, 11, 47, 94, 21, 47, 51, -36, -53 } } },
		{ { { 9, 0, 0, 48, 37, -53, 3, -60, -77, 10, 0, 97, 50, 0, 6, 51, 37, -53, 12, 74, 81, 13, -75, 83 } },
			{ { 95, 55, 7, 96, -54, -27, 97, 59, -27, 98, 1, -27, 99, -54, 8, 100, 0, 8 } }, { { 101, -4, 1 } }, { { 102, 4, 1 } },
			{ { 103, -62, -5, 95, 54, 11, 96, -55, -58, 99, -55, 12, 103, -62, -28, 97, 58, -58, 98, 1, -58, 100, 1, 12,
				104, -15, -29, 104, 39, -29, 105, 39, -8, 104, -16, -8, 106, 62, -28, 106, 62, -16 } } },
		{ { { 9, 0, 0, 10, 0, 86, 50, 0, -90, 13, -75, 73 } },
			{ { 9, 0, 0, 10, 0, 86, 50, 0, -90, 13, -75, 73, 12, 76, 72 } } }, { { { 107, 0, -25, 23, 0, 79 } } },
		{ { { 108, 0, 18, 109, 0, -18 }, { 110, 0, -15 }, { 111, 0, -27 }, { 112, 0, 27 } } },
		{ { { 113, -90, -5, 113, 83, -8 }, { 113, -72, -5, 113, 67, -8 }, { 113, -38, -6, 113, 34, -9 }, { 113, -5, -6 },
			{ 113, -2, -6 }, { 113, -2, -6 }, { 113, -2, -6 } },
			{ { 114, -3, -106 }, { 114, -3, -49 }, { 114, -3, -3 }, { 114, -6, -2 }, { 114, -2, -2 }, { 114, -2, -2 }, { 114, -2, -2 },
				{ 114, -2, -2 } },
			{ { 115, -4, -8 }, { 116, -2, -5 }, { 117, 0, -4 }, { 116, -2, -5 }, { 115, 0, -6 }, { 115, 0, -6 }, { 116, -2, -5 } },
			{ { 118, -24, -4, 119, 34, 5, 118, 7, -10, 118, -28, 5, 118, 19, -5, 118, -14, -7, 118, -3, 4, 118, 0, -16,
				119, 35, -4, 119, -12, 5, 119, 27, 2, 119, 14, 3, 119, -20, -4, 119, -2, -2, 118, 29, 6 },
				{ 120, -3, -6, 118, -22, -8, 119, 18, 2, 118, 3, -27, 118, -44, -22, 118, -21, -30, 118, 21, -16, 118, 0, 0,
					118, -7, -43, 119, 5, -17, 119, -15, 6, 119, 37, -22, 119, 14, -8, 119, -7, -14, 119, -34, -11, 118, 24,
					-38 },
				{ 120, -3, -6, 118, -21, -17, 119, 30, -7, 118, 5, -49, 118, -56, -29, 118, -39, -46, 118, 24, -34, 118, 8,
					-4, 118, -9, -63, 119, -6, -17, 119, -22, 4, 119, 43, -29, 119, 16, -22, 119, -12, -35, 119, -33, -23, 118,
					40, -52 },
				{ 120, 12, -8, 120, -3, -6, 118, -30, -31, 119, 30, -7, 118, 25, -83, 118, -69, -24, 118, -45, -61, 118, 22,
					-40, 118, 16, -13, 118, -4, -74, 119, -11, -34, 119, -27, -11, 119, 38, -28, 119, 30, -26, 119, -16, -53,
					119, -53, -40, 118, 60, -54, 118, 16, -13, 120, -14, -6 },
				{ 120, 0, -6, 120, -3, -6, 118, -55, 3, 119, 30, -7, 118, 8, 10, 118, -5, -29, 118, 16, -13, 119, -45, -1,
					119, -27, -11, 119, 51, 2, 119, 30, -26, 119, -33, -29, 118, 48, -18, 118, -25, 14 },
				{ 120, 0, -6, 120, 4, -6, 119, 0, -14, 119, 34, 6, 119, -32, 10 }, { 120, 0, -6 }, { 120, 0, -6 }, { 120, 0, -6 },
				{ 120, 0, -6 }, { 120, 0, -6 }, { 120, 0, -6 } },
			{ { 121, -98, -37, 122, 97, -39 }, { 121, -53, -20, 122, 65, -20 }, { 121, -22, -5, 122, 26, -6 },
				{ 121, -11, -5, 122, 18, -6, 118, 5, 10, 118, -5, -22, 118, 40, -31, 118, -42, -38 },
				{ 121, -20, -5, 122, 24, -6, 118, -28, 11, 118, 47, 16 }, { 121, -17, -5, 122, 22, -6 },
				{ 121, -17, -5, 122, 22, -6 }, { 121, -17, -5, 122, 22, -6 }, { 121, -17, -5, 122, 22, -6 },
				{ 121, -17, -5, 122, 22, -6 }, { 121, -17, -5, 122, 22, -6 } },
			{ { 123, -4, -8 }, { 123, -10, -5 }, { 123, -4, 8 }, { 123, 8, 2 }, { 123, -4, -8 }, { 123, -4, 8 }, { 123, 8, 2 } } },
		{ { { 124, 1, -6, 125, -58, -81 }, { 126, -43, 65 } },
			{ { 127, 0, -1 }, { 128, 0, -1 }, { 129, 0, -1 }, { 130, 0, -1 }, { 131, 0, -1 }, { 132, 0, -1 } } } };

	/**
	 * Counts updates in states 0 and 18, where it drives the loading steps and the hand-over to
	 * the title; setState resets it.
	 */
	public static int frame; // current frame
	/**
	 * bit mask of keys currently held down
	 */
	public static int keyHeld;
	public static int keyPressedNow; // keys that went down this tick

	public static int keyReleasedNow; // keys released this tick
	public static int keyFire; // quick repeated press

	/**
	 * The mask of the last fresh press, compared with the next press to detect a quick double
	 * press.
	 */
	private static int lastKeyFired;
	private static int previousKeyHeld; // keys held on the previous tick

	/**
	 * ticks since the last new key press
	 */
	private static int keyRepeatTicks;
	/**
	 * music state
	 */
	public static boolean musicOn = true;

	/**
	 * ticks to wait until repeat
	 */
	public static int repeatDelay = 5;

	/**
	 * Set once a tutorial hand has been chosen; a further confirm key then starts the tutorial
	 * game.
	 */
	public static boolean confirmed;

	/**
	 * Which tutorial row has focus: 0 for the 88 fan list, 1 for the 64 fan list.
	 */
	public static int subSelect;

	public static boolean tutorialMode;
	/**
	 * Index into MahjongTables.fanNames, kept in 0 to 5.
	 */
	public static int selected88;
	/**
	 * Index into MahjongTables.smallFanNames, kept in 0 to 5.
	 */
	public static int selected64;
	/**
	 * Tutorial step, each with its tutorialLines entry: 0 welcome, 1 choosing a hand, 2 confirmed,
	 * 3 choosing again after a tutorial win, 4 farewell.
	 */
	public static int ruleState;

	/**
	 * Free-running paint counter used to pick background frames, for example animTick / 4 % 5 on
	 * the title screen.
	 */
	public static int animTick;

	/**
	 * Counts shop paints; the first 25 show the wait animation before the shop itself appears.
	 */
	public static int helpTimer = 0;

	/**
	 * Text drawn under the wait animation in state 18.
	 */
	public String waitText = "\u8bf7\u7a0d\u5019......";

	/**
	 * Set when a gallery entry cannot be opened; the warning then shows for 25 paints, timed with
	 * resultTick.
	 */
	private boolean pendingWarn;

	public static int scrollOffset;

	/**
	 * Frame of the running animation, set by nextFrameIndex from frameCount.
	 */
	public static int animIndex;

	/**
	 * Counter shared by nextFrameIndex and drawMenuItemText; both increase it, and setState resets
	 * it.
	 */
	public static int frameCount;

	/**
	 * While true, drawCoins and drawBonusScore roll their digits and the shop ignores the confirm
	 * key.
	 */
	public static boolean spinning;

	/**
	 * Counts rolling frames; at 10 the roll ends and the counter returns to 0.
	 */
	public static int spinTick;

	public final String contactInfo;

	/**
	 * 总页数
	 */
	public static int pageCount;
	/**
	 * 显示页页码
	 */
	public static int pageIndex;
	/**
	 * wrapped lines of the current text
	 */
	public static String[] wrappedLines;
	/**
	 * left-aligned lines instead of centered
	 */
	public static boolean wrapMode;
	/**
	 * frameStart and frameTime let run() measure each frame and sleep for the rest of its 50 ms.
	 */
	static long frameStart;
	static long frameTime;

	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * single font height
	 */
	public static int fontHeight = smallFont.getHeight();

	/**
	 * Five rows of seven ints: x, y, x speed, y speed, a random value from 0 to 5, a timer and a
	 * copy of that random value.
	 */
	public int[][] particles;
	/**
	 * Only index 0 is set, to the image in slot 17.
	 */
	public Image[] particleImages;
	/**
	 * Separate generator used only by the particle code.
	 */
	public Random particleRandom;

	/**
	 * The "mj" store, opened by loadRecord; saveRecord and deleteRecord need it open.
	 */
	public static RecordStore recordStore;
	/**
	 * True once the store holds record 1; decides between addRecord and setRecord and changes the
	 * title menu.
	 */
	public static boolean hasRecord;

	/**
	 * The order matters: the record must be open before any save, strInfo must be read before
	 * states 6 and 1949 use it, and random must exist before any random draw.
	 */
	public GameCanvas(MaJiang game) {
		contactInfo = "Example-\u4e2d\u56fd\u5730\u533a\u53d1\u884c\u5546^\u7f51\u5740\uff1a^www.publisher.example^\u5ba2\u670d\u7535\u8bdd\uff1a^000-00000000-000^\u5ba2\u670d\u90ae\u7bb1\uff1a^support@publisher.example";
		particleRandom = new Random();
		maJiang = game;
		setFullScreenMode(true);
		state = 0;
		// The logo is static, so a later canvas reuses it unless a menu state has dropped it.
		if (imgLogo == null) {
			imgLogo = loadImage("/logo.png");
		}
		screen = new TileGameScreen(this);

		// hasRecord starts false, so the first canvas always opens the store through loadRecord.
		if (!hasRecord) {
			menuIndex = 1;
			loadRecord();
		}

		// readResources reads "/l1"; loadConfig fills strInfo from "/sms.zm".
		readResources();
		loadConfig();
		// random must be set before randInt, shuffleSlots or the tutorialWinDiscard draw in keyPressed runs.
		random = new Random();
	}

	/**
	 * reset game
	 */
	private void resetGame() {
		// Puts progress back to new-game values: turn 1, 1818 coins, one of each shop item, no
		// pictures and only gallery entry 0 unlocked.
		turn = 1;

		coins = 1818;

		for (int i = 0; i < cardCounts.length; i++) {
			cardCounts[i] = 1;
		}
		for (int i = 0; i < ownedCounts.length; i++) {
			ownedCounts[i] = 0;
		}
		// After this loop unlocked is true, false, false.
		for (int i = 0; i < unlocked.length; i++) {
			if (i == 0) {
				unlocked[i] = true;
			}
			if (i > 0) {
				unlocked[i] = false;
			}
		}

		// Forces the next drawWrapped call to wrap its text again.
		wrappedLines = null;
	}

	public void hideNotify() {
		// When the canvas is hidden during play (state 9, screen state 1) with no menu, notice or
		// action flag active, the in-game menu is opened.
		if (screen.state == 1) {
			if (!TileGameScreen.inMenu && !screen.itemEmpty && !screen.inItemMenu
					&& !screen.notEnough && !noCoinsNotice && !screen.actionFlags[0]
					&& !screen.actionFlags[1] && !screen.actionFlags[2]
					&& !screen.actionFlags[3] && !screen.actionFlags[4] && state == 9) {
				TileGameScreen.inMenu = true;
			}
		}
	}

	public void showNotify() {
		if (state != 2 && state == 1) {
		}
	}

	/**
	 * 状态切换
	 * 
	 * @param toState
	 */
	public static void setState(int toState) {
		// 重置
		previousState = state;
		// Sets the new state without any checks; the lines after it restart every per-state
		// counter so animations begin at frame 0 and menus at their first entry, which is why
		// callers set menuIndex after calling this.
		state = toState;
		frame = 0;
		menuIndex = 0;
		animIndex = 0;
		frameCount = 0;
		animTick = 0;
		wrappedLines = null;

		// Leaving the loading screen for a menu frees the logo image.
		if (state == 1 || state == 2) {
			imgLogo = null;
		}
	}

	/**
	 * Draws frame offsetJ of layouts[packageIndex][offsetI], a run of (tile, dx, dy) triples,
	 * around the centre of the rectangle offset[1..4] (x, y, width, height). Each tile is centred
	 * on that point plus (dx, dy): with centre (88, 102), tile 3 (55 by 50) at dx -60, dy -74
	 * lands its top left at (1, 3).
	 */
	public static void drawTileGroup(Graphics graphics, int packageIndex,
			int offsetI, int offsetJ, int[] offset) {
		// a and b are the centre of the target rectangle, offset[3] and offset[4] halved by the
		// shifts.
		int a = offset[1] + (offset[3] >> 1);
		int b = offset[2] + (offset[4] >> 1);
		int m0 = layouts[packageIndex][offsetI][offsetJ].length;
		for (int k = 0; k < m0;) {
			short indexm0 = layouts[packageIndex][offsetI][offsetJ][k++];

			short revor = 0;
			// A sixth tileDefs entry is a rotation code; rows with five entries are drawn
			// unrotated.
			if (tileDefs[indexm0].length > 5) {
				revor = tileDefs[indexm0][5];
			}

			short dx = layouts[packageIndex][offsetI][offsetJ][k++];
			short dy = layouts[packageIndex][offsetI][offsetJ][k++];
			drawRegionSafe(
					graphics,
					images[tileDefs[indexm0][0]], // idx
					tileDefs[indexm0][1], // sx
					tileDefs[indexm0][2], // sy
					tileDefs[indexm0][3], // w
					tileDefs[indexm0][4], // h
					a + dx - (tileDefs[indexm0][3] >> 1),
					b + dy - (tileDefs[indexm0][4] >> 1),
					Graphics.TOP | Graphics.LEFT, revor);
		}
	}

	/**
	 * Draws a layout at x, y, skipping tiles from images 4 and 5.
	 */
	public static void drawLayout(Graphics graphics, int packageIndex,
			int offsetI, int offsetJ, int x, int y) {
		int m0 = layouts[packageIndex][offsetI][offsetJ].length;
		// Same triple walk as drawTileGroup, but the tile centres are relative to (x, y) itself;
		// layouts used here include the digits (package 1, group 3) and the page arrows.
		for (int k = 0; k < m0; k += 3) {
			short indexm0 = layouts[packageIndex][offsetI][offsetJ][k];

			short revor = 0;
			if (tileDefs[indexm0].length > 5) {
				revor = tileDefs[indexm0][5];
			}

			short dx = layouts[packageIndex][offsetI][offsetJ][k + 1];
			short dy = layouts[packageIndex][offsetI][offsetJ][k + 2];
			if (tileDefs[indexm0][0] == 4 || tileDefs[indexm0][0] == 5)
				continue;

			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			drawRegionSafe(
					graphics,
					images[tileDefs[indexm0][0]], // idx
					tileDefs[indexm0][1], // sx
					tileDefs[indexm0][2], // sy
					tileDefs[indexm0][3], // w
					tileDefs[indexm0][4], // h
					x + dx - (tileDefs[indexm0][3] >> 1), y + dy
							- (tileDefs[indexm0][4] >> 1), 20, revor);
		}
	}

	/**
	 * Draws a source rectangle with a rotation code, after clamping the rectangle to the image so
	 * drawRegion gets valid bounds, then opens the clip to the full 176 by 204 area again.
	 */
	public static void drawRegionSafe(Graphics graphics, Image source,
			int xSrc, int ySrc, int width, int height, int x_dest, int y_dest,
			int anchor, int rot) {
		// map the tile rotation code to a Sprite transform
		int realtrans = rot;
		// Codes 0 to 5 map to Sprite transforms; any other value is passed to drawRegion as it is.
		switch (rot) {
		case 0: {
			realtrans = Sprite.TRANS_NONE;
			break;
		}
		case 1: {
			realtrans = Sprite.TRANS_ROT270;
			break;
		}
		case 2: {
			realtrans = Sprite.TRANS_ROT180;
			break;
		}
		case 3: {
			realtrans = Sprite.TRANS_ROT90;
			break;
		}
		case 4: {
			realtrans = Sprite.TRANS_MIRROR;
			break;
		}
		case 5: {
			realtrans = Sprite.TRANS_MIRROR_ROT180;
			break;
		}
		}
		// 确保xSrc,ySrc在范围之內
		if (xSrc < 0) {
			// A negative start is moved to 0 while the width stays, so rows such as x -1 take
			// their pixels from x 0 onward.
			xSrc = 0;
		}

		if (ySrc < 0) {
			ySrc = 0;
		}

		// 确保所要画的区域在source image的区域之內
		if (xSrc + width > source.getWidth()) {
			// Trims the width to the image edge: on a 120-pixel-wide image, x 86 with width 43
			// overruns by 9, leaving width 34.
			width -= (xSrc + width) - source.getWidth();
		}
		if (ySrc + height > source.getHeight()) {
			height -= (ySrc + height) - source.getHeight();
		}

		graphics.drawRegion(source, xSrc, ySrc, width, height, realtrans,
				x_dest, y_dest, anchor);
		// Each draw ends with a full clip, so a clip set before calling this does not hold for
		// later draws.
		graphics.setClip(0, 0, 176, 204);
	}

	/**
	 * load progress bar
	 * 
	 * @param total
	 */
	private void drawProgress(int i, int total) {
		// Outlined red bar 144 pixels wide at y 194, filled by i / total of its width.
		graphics.setClip(16, 194, 144, 5);
		graphics.setColor(0xff0000);
		graphics.drawRect(16, 194, 144, 5);
		if (i > 0) {
			// Integer division: at frame 9 of 20 the fill is 9 * 144 / 20 = 64 pixels.
			graphics.fillRect(16, 194, (i) * 144 / total, 5);
		}

		graphics.setClip(0, 0, 176, 204);
	}

	/**
	 * Frees one gallery picture; the index to slot mapping must match loadItemImage, where picture
	 * n is tile 84 + n of package 3, group 4.
	 */
	public static void releaseItem(int idx) {
		switch (idx) {
		case 0:
			images[27] = null;
			break;
		case 1:
			images[26] = null;
			break;
		case 2:
			images[25] = null;
			break;
		case 3:
			images[28] = null;
			break;
		case 4:
			images[29] = null;
			break;
		case 5:
			images[30] = null;
			break;
		case 6:
			images[31] = null;
			break;
		case 7:
			images[32] = null;
			break;
		case 8:
			images[24] = null;
			break;
		}
	}

	/**
	 * Loads gallery picture idx (0 to 8) into its slot only if that slot is empty; a failed load
	 * is swallowed and leaves the slot null.
	 */
	public static void loadItemImage(int idx) {
		try {
			switch (idx) {
			case 0:
				if (images[27] == null) {
					images[27] = Image.createImage("/1414.png");
				}
				break;
			case 1:
				if (images[26] == null) {
					images[26] = Image.createImage("/1313.png");
				}
				break;
			case 2:
				if (images[25] == null) {
					images[25] = Image.createImage("/1212.png");
				}
				break;
			case 3:
				if (images[28] == null) {
					images[28] = Image.createImage("/2212.png");
				}
				break;
			case 4:
				if (images[29] == null) {
					images[29] = Image.createImage("/2213.png");
				}
				break;
			case 5:
				if (images[30] == null) {
					images[30] = Image.createImage("/2214.png");
				}
				break;
			case 6:
				if (images[31] == null) {
					images[31] = Image.createImage("/2215.png");
				}
				break;
			case 7:
				if (images[32] == null) {
					images[32] = Image.createImage("/2216.png");
				}
				break;
			case 8:
				if (images[24] == null) {
					images[24] = Image.createImage("/2217.png");
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Frees only part of what loadMenuImages fills; particleImages[0] keeps its own reference to
	 * the image that was in slot 17.
	 */
	public static void releaseMenuImages() {
		images[20] = null;
		images[11] = null;
		images[17] = null;
		images[34] = null;
		images[33] = null;
		images[5] = null;
		images[37] = null;
	}

	/**
	 * Fills each menu slot only when empty, so repeated calls cost little; one failed load ends
	 * the try block and skips every later slot.
	 */
	public static void loadMenuImages() {
		try {

			if (images[11] == null) {
				images[11] = Image.createImage("/mengmian1.png");
			}
			if (images[12] == null) {
				images[12] = Image.createImage("/mengmian2.png");
			}
			if (images[13] == null) {
				images[13] = Image.createImage("/mengmian3.png");
			}
			if (images[14] == null) {
				images[14] = Image.createImage("/mengmian5.png");
			}
			if (images[15] == null) {
				images[15] = Image.createImage("/mengmian6.png");
			}
			if (images[16] == null) {
				images[16] = Image.createImage("/mengmian7.png");
			}
			if (images[17] == null) {
				images[17] = Image.createImage("/mengmian8.png");
			}
			if (images[18] == null) {
				images[18] = Image.createImage("/mengmian9.png");
			}
			if (images[19] == null) {
				images[19] = Image.createImage("/mengmian10.png");
			}
			if (images[20] == null) {
				images[20] = null;
			}
			if (images[21] == null) {
				images[21] = Image.createImage("/444.png");
			}
			if (images[22] == null) {
				images[22] = Image.createImage("/111.png");
			}
			if (images[23] == null) {
				images[23] = Image.createImage("/333.png");
			}
			if (images[3] == null) {
				images[3] = Image.createImage("/mg9.png");
			}
			if (images[5] == null) {
				images[5] = Image.createImage("/str.png");
			}
			if (images[6] == null) {
				images[6] = Image.createImage("/midui.png");
			}

			if (images[8] == null) {
				images[8] = Image.createImage("/mg2222.png");
			}
			if (images[9] == null) {
				images[9] = Image.createImage("/shanguang.png");
			}
			if (images[10] == null) {
				images[10] = Image.createImage("/11.png");
			}

			if (images[33] == null) {
				images[33] = null;
			}
			if (images[34] == null) {
				images[34] = null;
			}
			if (images[36] == null) {
				images[36] = Image.createImage("/mengmian11.png");
			}

			if (images[37] == null) {
				images[37] = null;
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Frees exactly the slots that loadBaseImages fills.
	 */
	public static void releaseBaseImages() {
		images[7] = null;
		images[0] = null;
		images[1] = null;
		images[2] = null;
		images[4] = null;
		images[35] = null;
	}

	/**
	 * Fills the slots that play needs; an IOException stops the remaining loads and is printed.
	 */
	public static void loadBaseImages() {
		try {

			if (images[0] == null) {
				images[0] = Image.createImage("/mg1.png");
			}
			if (images[1] == null) {
				images[1] = Image.createImage("/mg2.png");
			}
			if (images[2] == null) {
				images[2] = Image.createImage("/mg3.png");
			}
			if (images[4] == null) {
				images[4] = Image.createImage("/mg10.png");
			}
			if (images[7] == null) {
				images[7] = Image.createImage("/chi.png");
			}
			if (images[35] == null) {
				images[35] = Image.createImage("/ting.png");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Translates a key code to its bit in the key masks.
	 * 
	 * @param keyCode
	 *            the key code to translate.
	 * @return the bit for this key, or 0 if the key is not assigned.
	 */
	private int keyMask(int keyCode) {
		// The absolute value lets negative device key codes map to the same bits; unknown codes
		// give 0 and change no mask.
		switch (Math.abs(keyCode)) {
		case 1:
			return 1;
		case 2:
			return 4;
		case 5:
			return 8;
		case 6:
			return 2;
		case 8:
			return 16;
		case 10:
			return 32;
		// Codes 8 and 20 both map to bit 16, so they cannot be told apart in the masks.
		case 20:
			return 16;
		case 21:
			return 1048576;
		case 22:
			return 2097152;
		case 35:
			return 524288;
		// 48, 42 and 35 are the Canvas codes of '0', '*' and '#', while 49 to 57 for '1' to '9'
		// take bits 256 to 65536.
		case 42:
			return 262144;
		case 48:
			return 131072;
		case 49:
			return 256;
		case 50:
			return 512;
		case 51:
			return 1024;
		case 52:
			return 2048;
		case 53:
			return 4096;
		case 54:
			return 8192;
		case 55:
			return 16384;
		case 56:
			return 32768;
		case 57:
			return 65536;
		}
		return 0; // this key is not assigned
	}

	public void keyPressed(int keyCode) {

		// From here on, negative and positive codes of a key are treated alike.
		keyCode = Math.abs(keyCode);
		if (state == 1) {

			// Title menu: without a saved record the load option (index 1) is skipped, so moving
			// from 0 goes to 2 and from 2 back to 0; past either end the cursor wraps, for example
			// -1 becomes 4.
			if (keyCode == 2) {
				if (!hasRecord) {
					if (menuIndex == 2) {
						menuIndex = 0;
					} else {
						menuIndex--;
					}
				} else {
					menuIndex--;
				}
				if (menuIndex == -1) {
					menuIndex = menuCount - 1;
				}
			} else if (keyCode == 5) {
				if (!hasRecord) {
					if (menuIndex == 0) {
						menuIndex = 2;
					} else {
						menuIndex++;
					}
				} else {
					menuIndex++;
				}
				if (menuIndex == menuCount) {
					menuIndex = 0;
				}
			}

			// Codes 20 and 22 confirm the highlighted title option.
			if (keyCode == 20
					|| keyCode == 22) {
				switch (menuIndex) {
				case 0:// 开始游戏
					// Without a record a fresh game starts at the main menu; with one, the delete
					// confirm (state 17) is asked first.
					if (!hasRecord) {
						resetGame();
						resetSlotResult();
						setState(2);
						ready = true;
						break;
					}
					setState(17);
					break;
				case 1:// 加载游戏
					// Closes any in-game menu or notice before the saved values are read back.
					ready = false;
					screen.itemEmpty = false;
					screen.notEnough = false;
					screen.inItemMenu = false;
					TileGameScreen.inMenu = false;
					loadRecord();
					setState(2);
					break;
				case 2:
					// The help text is drawn left-aligned because wrapMode is true.
					setState(5);
					wrapMode = true;
					break;
				case 3:
					setState(6);
					break;
				// Setting state to -1 directly ends the run loop, which then saves the record and
				// exits.
				case 4:
					// 退出
					state = -1;
					releaseBaseImages();
					releaseMenuImages();
					System.gc();
					break;
				default:
					break;
				}
			}

		} else if (state == 7) {
			// Exit confirm: key 21 returns to the title without resetting its counters, key 22
			// stops the loop.
			if (keyCode == 21) {
				state = 1;
			} else if (keyCode == 22) {
				state = -1;
			}
		} else if (state != 6 && state != 5) {
			// Main menu: keys 1 and 6 move the cursor and wrap over four entries, key 21 goes back
			// to the title.
			if (state == 2) {
				if (keyCode == 1) {
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = mainMenuCount - 1;
					}
				} else if (keyCode == 6) {
					menuIndex++;
					if (menuIndex == mainMenuCount) {
						menuIndex = 0;
					}
				}

				if (keyCode == 21) {
					setState(1);
				}

				if (keyCode == 20 || keyCode == 22) {
					switch (menuIndex) {
					case 0:
						// A new round: the play screen opens in its own state 9 with the slot
						// result cleared.
						prepareNewGame();
						resetSlotResult();
						turn = 1;
						screen.state = 9;
						setState(9);
						break;
					case 1:
						setState(10);
						break;
					case 2:
						setState(11);
						break;
					case 3:
						// Resetting helpTimer makes the shop show its 25-paint intro again.
						helpTimer = 0;
						setState(12);
						break;
					default:
						break;
					}
				}
			} else if (state == 12) {

				// Shop: keys 2 and 5 move over the five items with wrap-around.
				if (keyCode == 2) {
					menuIndex--;
					scrollOffset = 0;
					if (menuIndex < 0) {
						menuIndex = 4;
					}
				} else if (keyCode == 5) {
					menuIndex++;
					scrollOffset = 0;
					if (menuIndex == 5) {
						menuIndex = 0;
					}
				}

				// Any key other than 20 or 22: key 21 leaves the shop, or, when the notice is up,
				// only closes it.
				if (keyCode != 20 && keyCode != 22) {
					if (!noCoinsNotice && keyCode == 21) {
						setState(2);
						menuIndex = 0;
					} else if (noCoinsNotice && keyCode == 21) {
						noCoinsNotice = false;
					}
				} else if (!spinning && coins - itemPrices[menuIndex] >= 0) {
					// spinning starts the counter roll in drawCoins and blocks further purchases
					// until it ends. The check above keeps coins from going below zero.
					spinning = true;
					// With 1818 coins, buying item 1 at 1500 leaves 318; another try at item 1
					// fails the check and raises the notice.
					coins = coins - itemPrices[menuIndex];
					cardCounts[menuIndex]++;
				} else if (!spinning && coins - itemPrices[menuIndex] < 0) {
					// Not enough coins: drawNoCoinsNotice shows a notice until key 21 clears the flag.
					noCoinsNotice = true;
				}
			} else if (state == 11) {

				// Gallery list: keys 1 and 6 cycle over the three entries, key 21 returns to the
				// main menu.
				if (keyCode == 1) {
					selectedItem--;
					if (selectedItem < 0) {
						selectedItem = 2;
					}
				} else if (keyCode == 6) {
					selectedItem++;
					if (selectedItem == 3) {
						selectedItem = 0;
					}
				} else if (keyCode == 21) {
					setState(2);
					menuIndex = 0;
					selectedItem = 0;
				} else if (keyCode == 20 || keyCode == 22) {
					// A locked entry, when no warning is already pending, or an unlocked entry
					// with no pictures starts the warning.
					if ((!unlocked[selectedItem] && !pendingWarn)
							|| (unlocked[selectedItem] && ownedCounts[selectedItem] <= 0)) {
						pendingWarn = true;
					}
					// An open entry with pictures goes to the picture view; entry 2 with itemIndex
					// 0 loads picture 6 into slot 31.
					if (unlocked[selectedItem] && ownedCounts[selectedItem] > 0) {
						setState(15);
						System.gc();
						loadItemImage(selectedItem * 3 + itemIndex);
						menuIndex = 0;
					}
				}
			} else if (state == 15) {
				// Keys 2 and 5 free the shown picture and step itemIndex within the owned count:
				// with 2 owned, 1 plus one wraps to 0. Clearing wrappedLines lets the new caption
				// wrap.
				if (ownedCounts[selectedItem] > 0) {
					if (keyCode == 2) {
						System.gc();
						releaseItem(selectedItem * 3 + itemIndex);
						itemIndex--;
						if (itemIndex < 0) {
							itemIndex = ownedCounts[selectedItem] - 1;
						}
						wrappedLines = null;
					} else if (keyCode == 5) {
						System.gc();
						releaseItem(selectedItem * 3 + itemIndex);
						itemIndex++;
						if (itemIndex == ownedCounts[selectedItem]) {
							itemIndex = 0;
						}
						wrappedLines = null;
					}
				}
				// Key 21 returns to the gallery list with the picture index reset.
				if (keyCode == 21) {
					setState(11);
					itemIndex = 0;
					menuIndex = 0;
				}
				// Runs on every key; it reloads the picture for the current index, which costs
				// nothing when its slot is already filled.
				System.gc();
				loadItemImage(selectedItem * 3 + itemIndex);
			} else if (state == 10) {
				// Tutorial: in step 0 a confirm key moves to step 1; in steps 1 and 3, until
				// confirmed, keys pick a hand; once confirmed in step 2, a confirm key starts the
				// tutorial game. Other combinations do nothing here except key 21 below.
				if ((keyCode != 20 && keyCode != 22) || ruleState != 0) {
					if ((ruleState != 1 && ruleState != 3) || confirmed) {
						if (confirmed && ruleState == 2
								&& (keyCode == 20 || keyCode == 22)) {
							// Starts the tutorial game: play state 9 with screen state 12, base
							// images in place of menu images, and tutorial fields cleared.
							setState(9);

							screen.state = 12;

							System.gc();
							releaseMenuImages();
							loadBaseImages();
							tutorialMode = true;
							confirmed = false;
							ruleState = 0;
							screen.resetGame();
							// The unsigned shift makes the value non-negative before % 30: nextInt
							// -7 becomes 2147483644, which gives 4.
							tutorialWinDiscard = (random.nextInt() >>> 1) % 30;
						}
					} else {
						// 513 is mask bits 1 | 512, set by key codes 1 (up) and 50. This state keeps no
						// held keys for isDown, so the pressed key is masked here.
						if ((keyMask(keyCode) & 513) != 0) {
							subSelect++;
							if (subSelect == 2) {
								subSelect = 0;
							}
						} else if (keyCode == 6) {
							// With only two rows, key 6 flips the focus just as the keys above do.
							subSelect--;
							if (subSelect == -1) {
								subSelect = 1;
							}
						}

						// Row 0 steps selected88 with keys 2 and 5; row 1 steps selected64 in the
						// opposite direction. A confirm key in either row records the choice and
						// moves to step 2.
						if (subSelect == 0) {
							if (keyCode == 2) {
								selected88--;
								if (selected88 == -1) {
									selected88 = 5;
								}
							} else if (keyCode == 5) {
								selected88++;
								if (selected88 == 6) {
									selected88 = 0;
								}
							} else if (keyCode == 20 || keyCode == 22) {
								// confirm
								confirmed = true;
								ruleState = 2;
							}
						} else if (subSelect == 1) {
							if (keyCode == 2) {
								selected64++;
								if (selected64 == 6) {
									selected64 = 0;
								}
							} else if (keyCode == 5) {
								selected64--;
								if (selected64 == -1) {
									selected64 = 5;
								}
							} else if (keyCode == 20 || keyCode == 22) {
								confirmed = true;
								ruleState = 2;
							}
						}
					}
				} else {
					// Reached in step 0 with key 20 or 22.
					ruleState = 1;
				}

				// Key 21 in any tutorial step clears every tutorial field and returns to the main
				// menu.
				if (keyCode == 21) {
					// tab back
					tutorialMode = false;
					confirmed = false;
					ruleState = 0;
					selected64 = 0;
					selected88 = 0;
					subSelect = 0;
					setState(2);

					System.gc();
					// Menu images are loaded before base images are freed, so both sets are held
					// for a moment.
					loadMenuImages();
					releaseBaseImages();
					wrappedLines = null;
				}

			} else if (state == 7) {
				if (keyCode == 21) {
					state = 1;
				} else if (keyCode == 22) {
					state = -1;
				}
			} else if (state == 17) {
				// Delete confirm: key 21 returns to the title; key 22 deletes the store, resets
				// progress and opens the main menu.
				if (keyCode == 21) {
					state = 1;
				} else if (keyCode == 22) {
					setState(2);
					deleteRecord(1);
					resetGame();
					ready = true;
				}
			} else {
				// Play, SMS confirm and the loading and wait screens take input through keyHeld,
				// which tickInput turns into press edges.
				keyHeld |= keyMask(keyCode);
			}
		} else if (keyCode == 2) {
			// help text paging
			if (pageIndex > 0) {
				pageIndex--;
			}
		} else if (keyCode == 5) {
			if (pageIndex < pageCount - 1) {
				pageIndex++;
			}
		} else if (keyCode == 21) {
			// Key 21 leaves the text and returns to play when the in-game menu flag is set,
			// otherwise to the title.
			wrapMode = false;
			if (!TileGameScreen.inMenu) {
				setState(1);
			} else {
				setState(9);
			}
			pageIndex = 0;
			wrappedLines = null;
		}

	}

	/**
	 * Setting a bit that is already set changes nothing, so repeats make no new press edge.
	 */
	public void keyRepeated(int keyCode) {
		keyHeld |= keyMask(keyCode);
	}

	public void keyReleased(int keyCode) {
		keyHeld &= ~keyMask(keyCode);
		// tickInput recomputes keyReleasedNow from the held masks at the next tick and replaces
		// this bit.
		keyReleasedNow |= keyMask(keyCode);
	}

	/**
	 * Once per frame, derives edges from keyHeld: bits now held but not before are presses, bits
	 * held before but not now are releases. A press and release that both happen between two ticks
	 * leave keyHeld unchanged and make no edge.
	 */
	private static void tickInput() {
		keyRepeatTicks++;
		// Example: previous mask 1 and current mask 4 give pressed 4 and released 1.
		keyPressedNow = ~previousKeyHeld & keyHeld;
		keyReleasedNow = previousKeyHeld & ~keyHeld;
		previousKeyHeld = keyHeld;

		if (keyPressedNow != 0) {
			// quick release then new keypress - could just be a false repeat.
			if (lastKeyFired != 0 && keyRepeatTicks < repeatDelay
					&& lastKeyFired == keyPressedNow) {
				// The same key pressed again within repeatDelay ticks fires: a press at tick 0 and
				// another at tick 3 set keyFire for that tick; clearing lastKeyFired makes a third
				// press start over.
				keyFire = keyPressedNow;
				lastKeyFired = 0;
			} else {
				keyRepeatTicks = 0;
				keyFire = 0;
				lastKeyFired = keyPressedNow;
			}
		} else if (keyFire != 0) {
			// keyFire lasts only one tick.
			keyFire = 0;
		}
	}

	/**
	 * True only on the tick the key went down, not while it stays held.
	 */
	public static boolean isDown(int keyMask) {
		return (keyPressedNow & keyMask) != 0;
	}

	/**
	 * True only on the tick the key came up.
	 */
	public static boolean wasReleased(int keyMask) {
		return (keyReleasedNow & keyMask) != 0;
	}

	/**
	 * Advances the logic of the current state once; paint calls it before drawing, so logic runs
	 * at the repaint rate.
	 */
	public void update() {
		switch (state) {
		case 0:
			// Loading steps: frames 1 to 8 load menu images, frame 9 sets up particles, frame 20
			// moves to the wait screen, and the frames between only advance the progress bar.
			frame++;
			switch (frame) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				loadMenuImages();
				return;
			// initParticles needs slot 17, filled by the loads before it.
			case 9:
				initParticles();
				return;
			// paint draws the wait screen in this same call, because update runs first.
			case 20:
				setState(18);
				return;
			default:
				return;
			}
		case 1:
			moveParticles();
			break;
		case 2:
			moveParticles();
			break;
		case 9:
			// The play screen updates before it reads input.
			screen.update();
			screen.handleInput();
			break;
		case 18:
			// The wait screen lasts ten updates: frame counts from 0 after setState and the switch
			// happens when it reaches 9.
			if (frame == 9) {
				setState(1);
			}
			frame++;
			break;
		case 1949:
			// SMS purchase confirmation
			if (isDown(2097152) && sendSms(strInfo[1])) {
				// Reached only when sendSms returned true; strInfo[2] gives the coins added, and
				// the play screen continues to state 5 or back to its item menu.
				coins += Integer.parseInt(strInfo[2]);
				setState(9);
				if (!screen.notEnough) {
					screen.state = 5;
				} else {
					screen.notEnough = false;
					screen.inItemMenu = true;
				}
			}
			// Left soft key (mask 1048576, key code 21). With coins left, the game resumes. With
			// none, the saved record is deleted, a fresh game state is set up and the lost screen
			// (screen state 16) leads back to the title.
			if (isDown(1048576)) {
				if (coins > 0) {
					setState(9);
					break;
				}
				screen.state = 16;
				deleteRecord(1);
				hasRecord = false;
				resetGame();
				setState(9);
			}
			break;
		default:
			break;
		}
	}

	private void prepareNewGame() {
	}

	/**
	 * Runs the state's update, keeps g for the static helpers, then draws the state.
	 */
	public void paint(Graphics g) {
		update();
		graphics = g;
		// switch to current state
		switch (state) {
		case 0:
			// Centred at (88, 102), the middle of the 176 by 204 area.
			graphics.drawImage(imgLogo, 176 >> 1, 204 >> 1, Graphics.VCENTER
					| Graphics.HCENTER);

			// Bar length follows the loading frame out of 20.
			drawProgress(frame, 20);

			break;
		case 1:
			// Background frames 0 to 4, each held for 4 paints.
			drawTileGroup(g, 0, 0, animTick++ / 4 % 5, MahjongTables.scoreOffsets);
			// Group menuIndex + 2 highlights the title option; only option 2 animates.
			if (menuIndex == 2) {
				drawTileGroup(g, 0, menuIndex + 2, animIndex,
						MahjongTables.scoreOffsets);
				nextFrameIndex(0, menuIndex + 2, 4);
			} else {
				drawTileGroup(g, 0, menuIndex + 2, 0, MahjongTables.scoreOffsets);
			}

			drawParticles(g);

			break;
		case 2:

			// The background frame follows menuIndex, one of four.
			drawTileGroup(g, 0, 1, menuIndex, MahjongTables.scoreOffsets);

			// Labels sit at y 93, 117, 141 and 165.
			for (int i = 0; i < menuTitles.length; i++) {
				drawOutlineText(menuTitles[i], 0xFF, 0xffff, 176 >> 1, 93 + i
						* 24, g);
			}

			drawParticles(g);

			break;
		// Eight lines per page from y 16, 160 pixels wide.
		case 5:
			drawTileGroup(g, 6, 0, 0, MahjongTables.scoreOffsets);

			drawWrapped("\u5982\u4f55\u80e1\u724c:^\u53ea\u8981\u5c06\u624b\u4e2d\u7684\u724c\u51d1\u6210\u56db\u7ec4\u300c\u987a\u5b50\u300d\u6216\u300c\u523b\u5b50\u300d,\u518d\u52a0\u4e0a\u4e00\u5bf9\u300c\u5c06\u300d\u624d\u53ef\u4ee5\u80e1\u724c\u4e86,\u5f53\u7136\u4e5f\u6709\u4e00\u4e9b\u7279\u6b8a\u7684\u80e1\u724c\u65b9\u6cd5^\u6709\u591a\u5c11\u79cd\u80e1\u724c\u65b9\u6cd5:^\u6839\u636e\u724c\u7684\u7ec4\u5408\u5206\u4e3a88\u756a,64\u756a,32\u756a,24\u756a,12\u756a,8\u756a,6\u756a,4\u756a,2\u756a,1\u756a,\u8be6\u7ec6\u768488\u756a\u548c64\u756a\u8bf7\u53c2\u7167\u6211\u4eec\u6e38\u620f\u4e2d\u7684\u6559\u5b66\u9986.^\u5982\u4f55\u64cd\u4f5c:^\u65b9\u5411\u952e\u63a7\u5236\u724c\u7684\u9009\u62e9,5\u952e\u786e\u5b9a/\u51fa\u724c,\u5de6\u8f6f\u952e\u8fd4\u56de,\u53f3\u8f6f\u952e\u8c03\u51fa\u4e3b\u83dc\u5355.^\u5728\u6e38\u620f\u901a\u5173\u540e\u6211\u4eec\u4f1a\u63d0\u793a\u60a8\u662f\u5426\u4e0a\u4f20\u79ef\u5206,\u53ea\u8981\u4f60\u9009\u62e9\u786e\u5b9a\u5c31\u6709\u673a\u4f1a\u83b7\u5f97\u5927\u5956\u54e6.^\u5982\u4f55\u6b23\u8d4f\u7f8e\u5973\u56fe:^\u53ea\u8981\u5728\u6e38\u620f\u4e2d\u8d62\u5f97\u80dc\u5229\u5c31\u6709\u673a\u4f1a\u83b7\u5f97\u7f8e\u5973\u56fe\u7684\u6b23\u8d4f.\u5f53\u7136\u8d8a\u6f02\u4eae\u7684\u7f8e\u5973\u8d8a\u96be\u6b23\u8d4f\u5230\u54e6.^\u5982\u4f55\u4f7f\u7528\u8001\u864e\u673a:^\u4e0a\u4e0b\u952e\u52a0\u7b79\u7801,5\u952e\u542f\u52a8\u6e38\u620f.^\u5c0f\u63d0\u793a:\u6e38\u620f\u4e2d*\u952e\u662f\u9053\u5177\u5feb\u6377\u952e.\u6559\u5b66\u9986\u4e0d\u53ef\u4ee5\u4f7f\u7528\u9053\u5177.",
					0x80FF, 16, 8, 160);
			break;
		case 6:

			drawTileGroup(g, 6, 0, 0, MahjongTables.scoreOffsets);
			// Text from strInfo[4], eight lines per page from y 40.
			drawWrapped(strInfo[4], 0x80FF,
					40, 8, 180);
			break;
		case 7:
			// Black screen with the exit question and soft-key labels.
			clearScreen(0);
			drawExitConfirm();
			break;
		case 9:
			screen.paint(g);
			break;
		case 10:
			drawTileGroup(graphics, 5, 0, 0, MahjongTables.scoreOffsets);

			// wrappedLines is cleared every paint, so each step's text is wrapped again on every
			// frame; steps 1 and 3 add the hand chooser.
			if (ruleState == 0) {

				wrappedLines = null;
				drawWrapped(MahjongTables.tutorialLines[0], 0x80FF, 120, 4, 140);
			} else if (ruleState == 1) {

				wrappedLines = null;
				drawWrapped(MahjongTables.tutorialLines[1], 0x80FF, 120, 4, 140);
				drawFanChoice();
			} else if (ruleState == 2) {

				wrappedLines = null;
				drawWrapped(MahjongTables.tutorialLines[2], 0x80FF, 120, 4, 140);
			} else if (ruleState == 3) {

				wrappedLines = null;
				drawWrapped(MahjongTables.tutorialLines[3], 0x80FF, 120, 4, 140);
				drawFanChoice();
			} else if (ruleState == 4) {

				wrappedLines = null;
				drawWrapped(MahjongTables.tutorialLines[4], 0x80FF, 120, 4, 140);
			}
			break;
		case 11: {
			int textColor = 0x80ff;
			if (unlocked[selectedItem]) {

				drawTileGroup(g, 3, 5, selectedItem, MahjongTables.scoreOffsets);
				drawTileGroup(g, 3, 3, selectedItem, MahjongTables.scoreOffsets);

			} else {

				drawTileGroup(g, 3, 5, selectedItem, MahjongTables.scoreOffsets);
				drawTileGroup(g, 3, 3, selectedItem, MahjongTables.scoreOffsets);

			}

			// One row per entry at y 117 + 23 * i.
			for (int i = 0; i < MahjongTables.girlNames.length; i++) {
				if (ownedCounts[i] > 0) {
					// Owned-count icon: frame i * 3 + count - 1, so entry 1 with 2 pictures uses
					// frame 4, two icons at y 46.
					drawTileGroup(g, 3, 2, ownedCounts[i] - 1 + i * 3,
							MahjongTables.scoreOffsets);
				}
				drawText(MahjongTables.girlNames[i], 40, 117 + i * 23, textColor,
						-1);
			}
			// resultTick times the warning for 25 paints, then it and pendingWarn are cleared;
			// resultTick is shared with the slot machine.
			if (pendingWarn && resultTick++ < 25) {
				drawTileGroup(graphics, 5, 4, 0, MahjongTables.scoreOffsets);

				drawWrapped("\u5f88\u62b1\u6b49,\u60a8\u9700\u8981\u5728\u6e38\u620f\u4e2d\u6218\u80dc\u5bf9\u624b\u624d\u80fd\u6b23\u8d4f\u7f8e\u5973\u56fe",
						0x80FF, 50, 4, 140);
				break;
			}
			resultTick = 0;
			pendingWarn = false;
			break;
		}
		case 12:
			// The first 25 shop paints show the wait animation at one frame per paint.
			if (helpTimer++ < 25) {
				drawTileGroup(g, 4, 0, animIndex, MahjongTables.scoreOffsets);
				nextFrameIndex(4, 0, 1);
				break;
			}
			// Shop background frames 0 to 3, each held for 8 paints.
			drawTileGroup(g, 2, 0, animTick++ / 8 % 4, MahjongTables.scoreOffsets);

			drawShopItem();
			if (noCoinsNotice) {
				drawNoCoinsNotice();
			}
			break;
		case 15:

			// Frame, picture, overlay and caption; the picture frame and caption index are both
			// selectedItem * 3 + itemIndex.
			drawTileGroup(g, 3, 9, 0, MahjongTables.scoreOffsets);

			drawTileGroup(g, 3, 4, selectedItem * 3 + itemIndex, MahjongTables.scoreOffsets);

			drawTileGroup(g, 3, 8, 0, MahjongTables.scoreOffsets);
			drawWrapped(MahjongTables.flirtLines[selectedItem * 3 + itemIndex],
					0x80FF, 140, 3, 140);

			break;
		case 17:
			clearScreen(0);
			drawDeleteConfirm();
			break;
		case 18:

			// Wait screen: looping animation plus waitText.
			drawTileGroup(g, 4, 0, animIndex, MahjongTables.scoreOffsets);
			drawWrapped(waitText, 0x80FF, 110, 8, 140);
			nextFrameIndex(4, 0, 1);
			break;
		case 1949:
			// Purchase screen: background, two soft-key labels and the offer text.
			drawTileGroup(g, 7, 0, 0, MahjongTables.scoreOffsets);
			drawConfirm(g);
			break;
		default:
			break;
		}

	}

	/**
	 * Left label at x 10 and right label at x 142 sit over the left and right soft keys that
	 * update checks; the offer comes from strInfo[3].
	 */
	private void drawConfirm(Graphics g) {
		drawText("\u53d6\u6d88", 10, 150, 0xff00ff, -1);
		drawText("\u786e\u5b9a", 142, 150, 0xff00ff, -1);
		drawWrapped(strInfo[3], 0xffffff, 35, 8, 140);
	}

	/**
	 * The focused row is drawn in 0xff00ff and the other in 0x80FF; arrows from package 5 frame
	 * only the focused name.
	 */
	public static void drawFanChoice() {
		graphics.setFont(smallFont);
		if (subSelect == 0) {
			drawText("88\u756a:", 35, 140, 0xff00ff, -1);
			drawText(MahjongTables.fanNames[selected88], 88, 140, 0xff00ff, -1);

			drawText("64\u756a:", 35, 158, 0x80FF, -1);
			drawText(MahjongTables.smallFanNames[selected64], 88, 158, 0x80FF, -1);

			// One arrow just left of the name at x 86.
			drawLayout(graphics, 5, 2, 0, 86, 140 + 5);
			// The other arrow starts 2 pixels after the end of the name, found with stringWidth.
			drawLayout(graphics, 5, 3, 0, 88 + smallFont
					.stringWidth(MahjongTables.fanNames[selected88]) + 2, 147);

		} else {
			drawText("88\u756a:", 35, 140, 0x80FF, -1);
			drawText(MahjongTables.fanNames[selected88], 88, 140, 0x80FF, -1);

			drawText("64\u756a:", 35, 158, 0xff00ff, -1);
			drawText(MahjongTables.smallFanNames[selected64], 88, 158, 0xff00ff, -1);

			drawLayout(graphics, 5, 2, 0, 86, 163);
			drawLayout(graphics, 5, 3, 0, 88 + smallFont
					.stringWidth(MahjongTables.smallFanNames[selected64]) + 2, 165);
		}
	}

	/**
	 * Scrolls a line of text leftwards inside a clip starting at pos.
	 */
	public static void drawMenuItemText(String s, int right, int pos, int y) {
		// Each call moves the text 2 pixels left, inside a clip 130 pixels wide from pos.
		frameCount++;

		graphics.setClip(pos, y, 130, fontHeight + 2);

		graphics.setColor(0x7efe7e);
		graphics.setFont(smallFont);
		graphics.drawString(s, right - frameCount * 2, y,
				Graphics.TOP | Graphics.LEFT);
		// Restarts once the text has passed twice its estimated width: with right 152, pos 24, 40
		// chars and '2' 6 pixels wide, the limit is -456, so it restarts after 305 calls.
		if (right - frameCount * 2 < pos - s.length() * smallFont.charWidth('2')
				* 2) {
			frameCount = 0;
		}
		graphics.setClip(0, 0, 176, 204);

	}

	/**
	 * Only background 0, black, is filled.
	 */
	private void clearScreen(int bg) {
		graphics.setClip(0, 0, 176, 204);
		switch (bg) {
		case 0:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 204);
			break;
		}
		graphics.setClip(0, 0, 176, 204);
	}

	private void drawExitConfirm() {
		// x -1 centres the question; shadow colour 0 draws a black outline.
		drawText("\u60a8\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f", -1,
				102 - fontHeight, 0x80FF, 0);
		drawButtons("\u8fd4\u56de", "\u786e\u8ba4");
	}

	private void drawDeleteConfirm() {
		drawText("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u8bb0\u5f55\u5417\uff1f", -1,
				102 - fontHeight, 0x80FF, 0);
		drawButtons("\u8fd4\u56de", "\u786e\u8ba4");
	}

	/**
	 * Left label at x 3, right label right-aligned 2 pixels from the edge, both on the bottom
	 * line; a null label is skipped.
	 */
	public static void drawButtons(String lsk, String rsk) {
		if (lsk != null) {
			drawText(lsk, 3, 204 - fontHeight, 0x80FF, 0);
		}
		if (rsk != null) {
			drawText(rsk, 176 - smallFont.stringWidth(rsk) - 2, 204
					- fontHeight, 0x80FF, 0);
		}
	}

	public static void drawShopItem() {
		// Animated item image for the current shop item.
		drawLayout(graphics, 2, menuIndex + 6, animIndex, 120, 70);
		// Count of the item in stock, outlined in 0xff00ff.
		drawText(
				"X"
				+ cardCounts[menuIndex], 135, 48, 0x80FF, 0xff00ff);

		drawLayout(graphics, 2, menuIndex + 1, animIndex, 88, 114);

		// draw desc
		drawMenuItemText(itemDescriptions[menuIndex], 152, 24, 160);
		// Advances the item animation over four frames, each held for four calls.
		nextFrameIndex(2, menuIndex + 6, 4);
		// Coins drawn with y 80 and the last digit at x 165.
		drawCoins(80, 165);
	}

	/**
	 * Draws bonusScore the same way drawCoins draws coins, with a as y and b as x.
	 */
	public static void drawBonusScore(int a, int b) {

		// spinning and spinTick are shared with drawCoins, so a roll started by either ends in
		// both.
		if (spinning) {
			if (spinTick++ == 10) {
				spinning = false;
				spinTick = 0;
			}
			for (int i = 0; i < 7; i++) {
				if (i == 0) {
					drawLayout(graphics, 1, 3, (bonusScore + spinTick) % 10, b
							- i * 10, a);
				} else if (i == 1) {
					drawLayout(graphics, 1, 3, (bonusScore / 10 + spinTick) % 10,
							b - i * 10, a);
				} else if (i == 2) {
					if (bonusScore / 100 > 0) {
						drawLayout(graphics, 1, 3, (bonusScore / 100 + spinTick)
								% 10, b - i * 10, a);
					} else {
						drawLayout(graphics, 1, 3, (bonusScore / 100) % 10,
								b - i * 10, a);
					}

				} else if (i == 3) {
					if (bonusScore / 1000 > 0) {
						drawLayout(graphics, 1, 3, (bonusScore / 1000 + spinTick)
								% 10, b - i * 10, a);
					} else {
						drawLayout(graphics, 1, 3, (bonusScore / 1000) % 10,
								b - i * 10, a);
					}
				} else if (i == 4) {
					if (bonusScore / 10000 > 0) {
						drawLayout(graphics, 1, 3, (bonusScore / 10000 + spinTick)
								% 10, b - i * 10, a);
					} else {
						drawLayout(graphics, 1, 3, (bonusScore / 10000) % 10,
								b - i * 10, a);
					}
				} else if (i == 5) {
					if (bonusScore / 100000 > 0) {
						drawLayout(graphics, 1, 3, (bonusScore / 100000 + spinTick)
								% 10, b - i * 10, a);
					} else {
						drawLayout(graphics, 1, 3, (bonusScore / 100000) % 10,
								b - i * 10, a);
					}
				} else if (i == 6) {
					if (bonusScore / 1000000 > 0) {
						drawLayout(graphics, 1, 3, (bonusScore / 1000000 + spinTick)
								% 10, b - i * 10, a);
					} else {
						drawLayout(graphics, 1, 3, (bonusScore / 1000000) % 10,
								b - i * 10, a);
					}
				}
			}
		} else {
			for (int i = 0; i < 7; i++) {
				if (i == 0) {
					drawLayout(graphics, 1, 3, (bonusScore) % 10,
							b - i * 10, a);
				} else if (i == 1) {
					drawLayout(graphics, 1, 3, (bonusScore / 10) % 10,
							b - i * 10, a);
				} else if (i == 2) {
					drawLayout(graphics, 1, 3, (bonusScore / 100) % 10,
							b - i * 10, a);
				} else if (i == 3) {
					drawLayout(graphics, 1, 3, (bonusScore / 1000) % 10,
							b - i * 10, a);
				} else if (i == 4) {
					drawLayout(graphics, 1, 3, (bonusScore / 10000) % 10,
							b - i * 10, a);
				} else if (i == 5) {
					drawLayout(graphics, 1, 3, (bonusScore / 100000) % 10,
							b - i * 10, a);
				} else if (i == 6) {
					drawLayout(graphics, 1, 3, (bonusScore / 1000000) % 10,
							b - i * 10, a);
				}
			}
		}
	}

	/**
	 * Draws seven digits from x b leftward, 10 pixels apart, at y a, leading zeros included; digit
	 * frames come from package 1, group 3.
	 */
	public static void drawCoins(int a, int b) {
		if (spinning) {
			// Post-increment: ten rolling frames are drawn, and the call that finds spinTick at 10
			// ends the roll and draws the true value.
			if (spinTick++ == 10) {
				spinning = false;
				spinTick = 0;
			}
			// While rolling, the two lowest digits always shift by spinTick and higher ones only
			// when that part of coins is not zero: 318 with spinTick 3 shows 0000641.
			for (int i = 0; i < 7; i++) {
				if (i == 0) {
					drawLayout(graphics, 1, 3, (coins + spinTick) % 10, b
							- i * 10, a);
				} else if (i == 1) {
					drawLayout(graphics, 1, 3, (coins / 10 + spinTick) % 10,
							b - i * 10, a);
				} else if (i == 2) {
					if (coins / 100 > 0) {
						drawLayout(graphics, 1, 3, (coins / 100 + spinTick)
								% 10, b - i * 10, a);
					} else {
						drawLayout(graphics, 1, 3, (coins / 100) % 10,
								b - i * 10, a);
					}

				} else if (i == 3) {
					if (coins / 1000 > 0) {
						drawLayout(graphics, 1, 3, (coins / 1000 + spinTick)
								% 10, b - i * 10, a);
					} else {
						drawLayout(graphics, 1, 3, (coins / 1000) % 10,
								b - i * 10, a);
					}
				} else if (i == 4) {
					if (coins / 10000 > 0) {
						drawLayout(graphics, 1, 3, (coins / 10000 + spinTick)
								% 10, b - i * 10, a);
					} else {
						drawLayout(graphics, 1, 3, (coins / 10000) % 10,
								b - i * 10, a);
					}
				} else if (i == 5) {
					if (coins / 100000 > 0) {
						drawLayout(graphics, 1, 3, (coins / 100000 + spinTick)
								% 10, b - i * 10, a);
					} else {
						drawLayout(graphics, 1, 3, (coins / 100000) % 10,
								b - i * 10, a);
					}
				} else if (i == 6) {
					if (coins / 1000000 > 0) {
						drawLayout(graphics, 1, 3, (coins / 1000000 + spinTick)
								% 10, b - i * 10, a);
					} else {
						drawLayout(graphics, 1, 3, (coins / 1000000) % 10,
								b - i * 10, a);
					}
				}
			}
		} else {
			// At rest each digit is (coins / 10^i) % 10.
			for (int i = 0; i < 7; i++) {
				if (i == 0) {
					drawLayout(graphics, 1, 3, (coins) % 10,
							b - i * 10, a);
				} else if (i == 1) {
					drawLayout(graphics, 1, 3, (coins / 10) % 10,
							b - i * 10, a);
				} else if (i == 2) {
					drawLayout(graphics, 1, 3, (coins / 100) % 10,
							b - i * 10, a);
				} else if (i == 3) {
					drawLayout(graphics, 1, 3, (coins / 1000) % 10,
							b - i * 10, a);
				} else if (i == 4) {
					drawLayout(graphics, 1, 3, (coins / 10000) % 10,
							b - i * 10, a);
				} else if (i == 5) {
					drawLayout(graphics, 1, 3, (coins / 100000) % 10,
							b - i * 10, a);
				} else if (i == 6) {
					drawLayout(graphics, 1, 3, (coins / 1000000) % 10,
							b - i * 10, a);
				}
			}
		}
	}

	/**
	 * Draws one page of wrapped text.
	 * 
	 * @param s
	 *            text, '^' breaks lines
	 * @param c
	 *            text color
	 * @param top
	 *            y of the first line
	 * @param lines
	 *            lines per page
	 * @param breakWidth
	 *            maximum line width
	 */
	public static void drawWrapped(String s, int c, int top, int lines, int breakWidth) {
		// The wrap is cached in wrappedLines and the text argument is ignored while the cache is
		// set, so callers must clear it when the text changes.
		if (wrappedLines == null) {
			wrappedLines = wrapText(s, smallFont, breakWidth);
		}
		// Page count rounded up: 19 lines at 8 per page give 18 / 8 + 1 = 3 pages.
		pageCount = (wrappedLines.length - 1) / lines + 1;
		// An out-of-range page wraps round: with 3 pages, index 3 becomes 0 and -1 becomes 2.
		if (pageIndex >= pageCount || pageIndex < 0) {
			pageIndex = (pageIndex + pageCount) % pageCount;
		}
		// First line of the page; lines are 19 pixels apart.
		int starter = pageIndex * lines;
		for (int y = 0; y < lines && starter + y < wrappedLines.length; y++) {
			if (!wrapMode)// position center
				drawText(wrappedLines[starter + y], (176 - smallFont
						.stringWidth(wrappedLines[starter + y])) / 2, top + y
						* 19, c, -1);
			else
				drawText(wrappedLines[starter + y], 10, top + y * 19, c, -1);
		}

		// Page arrows are drawn on every 8-line page.
		if (lines == 8) {
			if (pageIndex != 0) {
				// Left arrow at (81, 182) unless on the first page, right arrow at (95, 182)
				// unless on the last.
				drawLayout(graphics, 0, 7, 0, 81, 182);
			}
			if (pageIndex != pageCount - 1) {
				drawLayout(graphics, 0, 7, 1, 95, 182);
			}
		}
	}

	/**
	 * Breaks text at each '^' and wherever the next character would pass breakWidth, one character
	 * at a time, so text without spaces also wraps; returns null when no line results.
	 */
	public static String[] wrapText(String contentString, Font font,
			int breakWidth) {
		Vector v = new Vector(10, 5);
		char breakChar = 94;// '^'
		StringBuffer line = new StringBuffer();
		int width = 0;
		char currentChar;

		int strLen = contentString.length();
		int i;
		for (i = 0; i < strLen; i++) {
			currentChar = contentString.charAt(i);
			// Two '^' in a row give an empty line.
			if (currentChar == breakChar) {
				v.addElement(line.toString());
				// reset line
				line.delete(0, line.length());
			} else {
				// Measures the line so far plus the next character: 136 pixels plus a 12-pixel
				// character makes 148, over 140, so the line is closed and the character starts
				// the next one.
				width = font.stringWidth(line.toString())
				+ font.charWidth(currentChar);
				if (width > breakWidth) {
					// past break point
					v.addElement(line.toString());
					// reset line
					line.delete(0, line.length());
				}
				line.append(currentChar);
			}
		}

		// Adds the last line unless it is empty, so a trailing '^' adds no blank line.
		if (i == strLen && line.length() > 0) {
			v.addElement(line.toString());
		}

		int size = v.size();
		if (size > 0) {
			String msg[] = new String[size];
			for (int j = 0; j < size; j++) {
				msg[j] = (String) v.elementAt(j);
			}
			v.removeAllElements();
			return msg;
		}
		return null;
	}

	/**
	 * drawText with optional outline
	 * 
	 * @param s
	 *            text
	 * @param x
	 *            -1 centers the text
	 * @param y
	 *            top of the text
	 * @param textColor
	 * @param shadowColor
	 *            negative: no outline
	 */
	public static void drawText(String s, int x, int y, int textColor,
			int shadowColor) {
		if (x == -1) {
			// Centring: text 20 pixels wide starts at x 78.
			x = (176 - smallFont.stringWidth(s)) / 2;
		}
		graphics.setFont(smallFont);
		graphics.setClip(0, 0, 176, 204);

		// Any shadow colour of 0 or more draws the text at four 1-pixel offsets first; 0 is black
		// and counts.
		if (shadowColor >= 0) {
			graphics.setColor(shadowColor);
			graphics.drawString(s, x + 1, y, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(s, x - 1, y, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(s, x, y + 1, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawString(s, x, y - 1, Graphics.TOP
					| Graphics.LEFT);
		}
		graphics.setColor(textColor);
		graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 176, 204);
	}

	/**
	 * Returns null when the image cannot be read.
	 */
	public static Image loadImage(String name) {

		Image image = null;
		try {
			image = Image.createImage(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Each frame: tick input, repaint and wait for paint to finish, then sleep the rest of 50 ms.
	 */
	public void run() {
		while (state != -1) {
			frameStart = System.currentTimeMillis();
			if (!paused) {
				tickInput();
				repaint();
				serviceRepaints();
				frameTime = System.currentTimeMillis() - frameStart;

				// Sleep a short while
				if (frameTime >= 0 && frameTime < 50) {
					// A 12 ms frame sleeps 38 ms; a frame of 50 ms or more does not sleep.
					try {
						Thread.sleep(50 - frameTime);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		// Reached once state becomes -1.
		exitGame();
	}

	/**
	 * Progress is saved before the MIDlet is told to end.
	 */
	public void exitGame() {
		saveRecord();
		maJiang.notifyDestroyed();
		maJiang.destroyApp(true);
	}

	/**
	 * Notice panel with the hint MahjongTables.propHints[6] and a back label at (5, 108).
	 */
	private void drawNoCoinsNotice() {
		drawTileGroup(graphics, 5, 1, 0, MahjongTables.scoreOffsets);
		drawWrapped(MahjongTables.propHints[6], 0x80FF, 70, 4, 140);
		drawText("\u8fd4\u56de", 5, 108, 0xff00ff, -1);
	}

	/**
	 * 画边框的字
	 * 
	 * @param string
	 * @param out
	 *            outline color
	 * @param in
	 *            text color
	 * @param paintX
	 * @param paintY
	 * @param g
	 */
	public void drawOutlineText(String string, int out, int in, int paintX, int paintY,
			Graphics g) {
		// A bold small font is fetched on each call; the outline is the text drawn at four 1-pixel
		// offsets, centred on paintX.
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL));
		g.setColor(out);
		g.drawString(string, paintX - 1, paintY, Graphics.HCENTER
				| Graphics.TOP);
		g.drawString(string, paintX + 1, paintY, Graphics.HCENTER
				| Graphics.TOP);
		g.drawString(string, paintX, paintY - 1, Graphics.HCENTER
				| Graphics.TOP);
		g.drawString(string, paintX, paintY + 1, Graphics.HCENTER
				| Graphics.TOP);
		g.setColor(in);
		g.drawString(string, paintX, paintY, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Sets up five particles that use the image from slot 17, so menu images must be loaded first.
	 */
	public void initParticles() {
		if (particleImages == null) {
			particleImages = new Image[6];
		}

		particleImages[0] = images[17];

		particles = new int[5][7];
		for (int i = 0; i < particles.length; i++) {
			resetParticle(i);
		}
	}

	/**
	 * Places a particle at a random x from 0 to 179 and a y from -39 to 0, above the top edge.
	 */
	public void resetParticle(int i) {
		particles[i][0] = Math.abs(particleRandom.nextInt() % 180); // x
		particles[i][1] = -Math.abs(particleRandom.nextInt() % 40); // y
		// nextInt % 4 gives -3 to 3, and a 0 is bumped to 1, so the particle always drifts
		// sideways.
		particles[i][2] = particleRandom.nextInt() % 4; // xspeed
		if (particles[i][2] == 0)
			particles[i][2]++;
		// Falls 1 to 6 pixels per update.
		particles[i][3] = Math.abs(particleRandom.nextInt() % 6) + 1; // yspeed
		particles[i][4] = Math.abs(particleRandom.nextInt() % 6);
		particles[i][5] = 0; // timer
		particles[i][6] = particles[i][4];
	}

	/**
	 * Moves every particle by its speeds once per update; particles stays null until initParticles
	 * has run.
	 */
	public void moveParticles() {

		if (particles != null) {
			for (int i = 0; i < particles.length; i++) {
				particles[i][0] += particles[i][2];
				particles[i][1] += particles[i][3];
				particles[i][5]++;
				// Every 15 updates the particle takes new random speeds.
				if (particles[i][5] >= 15) {
					particles[i][5] = 0;
					particles[i][2] = particleRandom.nextInt() % 4;
					if (particles[i][2] == 0)
						particles[i][2]++;
					particles[i][3] = Math.abs(particleRandom.nextInt() % 6) + 1;
				}

				// Respawns once it is more than 10 pixels past a side or the bottom of the 176 by
				// 204 area.
				if (particles[i][0] < -10 || particles[i][0] > 186
						|| particles[i][1] > 214) {
					resetParticle(i);
				}
			}
		}
	}

	/**
	 * Each particle is skipped when a random value mod 20 is 0, giving a flicker.
	 */
	public void drawParticles(Graphics g) {

		g.setClip(0, 0, 176, 204);
		for (int i = 0; i < particles.length; i++) {
			if (Math.abs(particleRandom.nextInt() % 20) > 0) {
				g.drawImage(particleImages[0], particles[i][0],
						particles[i][1], 0);
			}
		}
		graphics.setClip(0, 0, 176, 204);

	}

	/**
	 * Deletes the whole "mj" store, whatever rIndex is, when it holds a record. A store never
	 * reuses an ID, so the store is made anew and the next save adds record 1.
	 */
	public static void deleteRecord(int rIndex) {
		try {
			// Only a non-empty store is deleted; it is reopened empty so a later saveRecord can
			// add record 1 again.
			if (recordStore != null && recordStore.getNumRecords() > 0) {
				recordStore.closeRecordStore();
				RecordStore.deleteRecordStore("mj");
				recordStore = RecordStore.openRecordStore("mj", true);
				hasRecord = false;
			}
		} catch (Exception r) {
			r.printStackTrace();
		}
	}

	public static void loadRecord() {

		try {
			// Opens "mj", creating it if needed; a new store has no records, so hasRecord becomes
			// false.
			recordStore = RecordStore.openRecordStore("mj", true);
			if (recordStore.getNumRecords() == 0) {
				hasRecord = false;
			} else {
				hasRecord = true;
				// A record added to a new store receives ID 1, which is why ID 1 is read.
				byte[] record = recordStore.getRecord(1);
				DataInputStream ds = new DataInputStream(
						new ByteArrayInputStream(record));
				// Layout: selectedItem, coins, lastRecord, then ownedCounts (3 ints), cardCounts (5 ints)
				// and unlocked (3 bytes, 1 for true), 47 bytes in all. An exception part way
				// through leaves the earlier fields already overwritten.
				selectedItem = ds.readInt();
				coins = ds.readInt();
				lastRecord = ds.readInt();
				for (int i = 0; i < ownedCounts.length; i++) {
					ownedCounts[i] = ds.readInt();
				}
				for (int i = 0; i < cardCounts.length; i++) {
					cardCounts[i] = ds.readInt();
				}

				for (int i = 0; i < unlocked.length; i++) {
					if (ds.read() == 1) {
						unlocked[i] = true;
					} else {
						unlocked[i] = false;
					}
				}
				ds.close();
			}
		} catch (Exception r) {
			r.printStackTrace();
		}
	}

	/**
	 * Writes the 47-byte record in the order loadRecord reads it; the two must change together.
	 */
	public static void saveRecord() {
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(baos);

			ds.writeInt(selectedItem);
			ds.writeInt(coins);
			ds.writeInt(lastRecord);

			for (int i = 0; i < ownedCounts.length; i++) {
				ds.writeInt(ownedCounts[i]);
			}
			for (int i = 0; i < cardCounts.length; i++) {
				ds.writeInt(cardCounts[i]);
			}
			for (int i = 0; i < unlocked.length; i++) {
				if (unlocked[i]) {
					ds.write(1);
				} else {
					ds.write(0);
				}
			}
			ds.close();
			byte[] valueSt = baos.toByteArray();
			// The first save adds the record, as ID 1 in a fresh store; later saves overwrite
			// record 1. recordStore must already be open.
			if (!hasRecord) {
				recordStore.addRecord(valueSt, 0, valueSt.length);
				hasRecord = true;
			} else {
				recordStore.setRecord(1, valueSt, 0, valueSt.length);
			}
			baos.close();
		} catch (Exception r) {
			r.printStackTrace();
		}
	}

	/**
	 * Advances frameCount and returns frameCount / framedelay, wrapping at the frame count of
	 * layouts[packageIndex][offsetI]: with 4 frames and delay 4, counts 1 to 15 give frames 0 to 3
	 * and 16 wraps to 0.
	 */
	public static int nextFrameIndex(int packageIndex, int offsetI,
			int framedelay) {

		frameCount++;
		if (frameCount / framedelay >= layouts[packageIndex][offsetI].length) {
			animIndex = 0;
			frameCount = 0;
		}
		animIndex = frameCount / framedelay;
		return animIndex;
	}

	// ////////////////////读取数据

	private String numberText;

	private String[] contents;

	private int[] counts;

	private String[] texts;

	private boolean flag;

	public static byte[] buffer = new byte[2];

	/**
	 * strings from res file
	 */
	public static String[] strInfo = new String[6];

	/**
	 * Reads "/l1" in order: a shifted UTF string, then an int count of UTF strings, an int count
	 * of ints, an int count of UTF strings, and a boolean. Any exception stops reading and leaves
	 * the later fields unset.
	 */
	private void readResources() {
		DataInputStream dataInputStream = new DataInputStream(getClass()
				.getResourceAsStream("/l1"));
		try {
			// Only this first string passes through decode.
			numberText = decode(dataInputStream.readUTF());
			System.out.println("number=" + numberText);

			int contentLength = dataInputStream.readInt();
			contents = new String[contentLength];
			System.out.println("contents len =" + contentLength);
			for (int i = 0; i < contentLength; i++) {
				contents[i] = dataInputStream.readUTF();
				System.out.println("contents[" + i + "]=" + contents[i]);
			}

			int countLength = dataInputStream.readInt();
			counts = new int[countLength];
			System.out.println("count len =" + countLength);
			for (int i = 0; i < countLength; i++) {
				counts[i] = dataInputStream.readInt();
				System.out.println("count[" + i + "]=" + counts[i]);
			}

			int textLength = dataInputStream.readInt();
			texts = new String[textLength];
			System.out.println("texts len =" + textLength);
			for (int i = 0; i < textLength; i++) {
				texts[i] = dataInputStream.readUTF();
				System.out.println("texts[" + i + "]=" + texts[i]);
			}

			flag = dataInputStream.readBoolean();
			System.out.println("flag=" + flag);

			dataInputStream.close();

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Undoes the resource encoding by shifting every byte down by 7.
	 */
	private static String decode(String input) {
		// Works on the bytes of the platform default encoding: byte 72 becomes 65.
		byte[] b = input.getBytes();
		for (int i = 0; i < b.length; i++) {
			b[i] -= 7;
		}
		return new String(b);
	}

	public void loadConfig() {
		loadStrings("/sms.zm");
	}

	/**
	 * The first short gives the entry count and replaces strInfo with an array of that size;
	 * entries 0 to 2 are shifted by decode, the rest are read as they are.
	 */
	public final void loadStrings(String resourceName) {
		DataInputStream dataInputStream = new DataInputStream(getClass()
				.getResourceAsStream(resourceName));
		try {
			strInfo = new String[dataInputStream.readShort()];
			for (int i = 0; i < strInfo.length; i++) {
				if (i < 3) {
					strInfo[i] = decode(dataInputStream.readUTF());
				} else {
					strInfo[i] = dataInputStream.readUTF();
				}
				System.out.println("strInfo[" + i + "]:" + strInfo[i]);
			}
			dataInputStream.close();
		} catch (Exception exception) {
			System.out.println("erro in readnDrawPosData");
			exception.printStackTrace();
		}

	}

	private static MessageConnection msgConn = null;

	public static boolean sendSms(String msg) {
		try {
			msgConn = (MessageConnection) Connector.open("sms://"
					+ strInfo[0]);
			TextMessage textMsg = (TextMessage) msgConn
					.newMessage(MessageConnection.TEXT_MESSAGE);

			textMsg.setPayloadText(msg);
			msgConn.send(textMsg);

		} catch (Exception er) {
			er.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * slot machine
	 */

	public static void releaseCardImages() {
		// Frees the slot machine images; cardImages must already exist because the loop indexes
		// it.
		images[38] = null;
		images[39] = null;
		images[40] = null;
		images[41] = null;
		for (int i = 0; i < 6; i++) {
			cardImages[i] = null;
		}
	}

	/**
	 * Six 36 by 50 symbol cards, index equal to the symbol value stored in slots.
	 */
	public static Image[] cardImages;

	/**
	 * Crop rectangles (x, y, width, height) inside images[40]. Nearly the same rectangles appear
	 * as tileDefs entries for image 40.
	 */
	public static short[][] cardRects = { { 0, 1, 28, 25 }, { 30, 0, 26, 24 }, { 59, 2, 27, 25 },
		{ 1, 27, 29, 26 }, { 33, 29, 31, 21 }, { 65, 27, 31, 25 } };

	/**
	 * Loads the two sheets, crops the six symbols from slot 40 and centres each on its own card;
	 * an exception stops partway and is printed.
	 */
	public static void loadCardImages() {
		try {

			images[38] = Image.createImage("/lHelpWnd.png");
			images[39] = null;
			images[40] = Image.createImage("/lHelpWnd4.png");
			images[41] = null;

			Image[] miniImgs = new Image[6];
			// 水果图片截图
			for (int i = 0; i < cardRects.length; i++) {
				miniImgs[i] = Image.createImage(images[40], cardRects[i][0],
						cardRects[i][1], cardRects[i][2], cardRects[i][3],
						Sprite.TRANS_NONE);
			}

			if (cardImages == null) {
				cardImages = new Image[6];
			}

			for (int i = 0; i < cardImages.length; i++) {
				// A new mutable image, drawn into with its own Graphics and centred at (18, 25).
				cardImages[i] = Image.createImage(36, 50);

				cardImages[i].getGraphics().drawImage(miniImgs[i], 18, 25,
						Graphics.VCENTER | Graphics.HCENTER);
				// 小图释放
				miniImgs[i] = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// slot
	public static int slots[][];
	public static int[] reelStates = new int[3];
	public static int[][] reelSpeeds = new int[3][];	// speed per reel stage
	public static int[][] reelSteps = new int[3][];	// duration per reel stage
	public static int slotOffset;
	/**
	 * Starting speed per reel, from 20 to 30 pixels per tick.
	 */
	public static int[] reelStartSpeed = new int[3];
	public static int[] reelTick = new int[3];	// reel timers
	public static int[] reelTotal = new int[3];	// total spin time per reel
	public static int[] reelPos = new int[3];	// scroll offset per reel
	public static boolean slotIdle = true;		// no spin in progress
	public static boolean slotWin, slotLose;
	public static int[] reelStage = new int[3];	// current stage per reel
	public static int[] reelNext = new int[3];	// tick of the next reel stage
	/**
	 * Counts ticks after all reels stop: the result is scored at 2, overlays show below 20, and
	 * the machine is idle again at 30.
	 */
	public static int resultTick;
	public static int slotScore;					// score of slot
	/**
	 * Multiplied by the payout on a win, then cleared.
	 */
	public static int pendingBet;
	/**
	 * Index 0 pays a pair, 1 three of symbol 0, 2 three of 1 or 2, 3 three of 3 or 4, 4 three of
	 * 5.
	 */
	public static int[] payouts = { 2, 5, 20, 50, 100 };

	/**
	 * Prepares the slot machine
	 */
	public static void initSlots() {
		// Three reels of 25 positions, all -1 until shuffleSlots fills them.
		slots = new int[3][25];
		for (int i = 0; i < slots.length; i++) {
			for (int j = 0; j < slots[i].length; j++) {
				slots[i][j] = -1;
			}
		}
	}

	/**
	 * Shuffles the slot machine
	 */
	public static void shuffleSlots() {
		// Needs initSlots and random first.
		int j = 0;
		int index1, index2, temp1, temp2;
		for (int i = 0; i < slots.length; i++) {
			while (j < 25) {// init
				// Each reel gets 9 of symbol 0, 5 of 1, 4 of 2, 3 of 3, 2 of 4, 1 of 5 and a final
				// 0, ten 0s in all.
				if (j < 9) {
					slots[i][j] = 0;
					j++;
				} else if (j < 14) {
					slots[i][j] = 1;
					j++;
				} else if (j < 18) {
					slots[i][j] = 2;
					j++;
				} else if (j < 21) {
					slots[i][j] = 3;
					j++;
				} else if (j < 23) {
					slots[i][j] = 4;
					j++;
				} else if (j < 24) {
					slots[i][j] = 5;
					j++;
				} else if (j < 25) {
					slots[i][j] = 0;
					j++;
				}
			}
			// Thirty random swaps within positions 1 to 23, so positions 0 and 24 always stay
			// symbol 0.
			for (int k = 0; k < 30; k++) {
				index1 = randInt(1, 23);
				temp1 = slots[i][index1];
				index2 = randInt(1, 23);
				temp2 = slots[i][index2];
				slots[i][index1] = temp2;
				slots[i][index2] = temp1;
			}
			// j is declared outside the loop, so it is reset for the next reel.
			j = 0;
		}
	}

	/**
	 * 
	 * @param min
	 * @param max
	 * @return a random int
	 */
	public static int randInt(int min, int max) {
		// Inclusive range: randInt(20, 30) picks one of 11 values.
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	/**
	 * Clears the slot machine's last result.
	 */
	public static void resetSlotResult() {
		// Clears the last win or loss and marks the machine idle.
		resultTick = 0;				// reset win\lose state
		slotWin = false;			// reset win variable
		slotLose = false;			// reset lose variable
		slotIdle = true;
	}

	/**
	 * resets the slot machine for a new spin
	 */
	public static void resetSlots() {
		// Prepares a spin: every reel gets a random start speed and a run of slowing stages.
		slotOffset = 0;
		slotIdle = false;
		resultTick = 0;		// reset win\lose state
		slotWin = false;	// reset win variable
		slotLose = false;	// reset lose variable
		for (int i = 0; i < reelStates.length; i++) {
			reelStates[i] = 0;
			reelTick[i] = 0;
			reelNext[i] = 0;
			reelStage[i] = 0;
			reelPos[i] = 0;
			reelTotal[i] = 0;
			// Start 25 gives 12 stages with speeds 25, 23 and so on down to 3.
			reelStartSpeed[i] = randInt(20, 30);
			// Each stage lasts 2 to 15 ticks, and reelTotal is their sum.
			reelSpeeds[i] = new int[reelStartSpeed[i] / 2];
			reelSteps[i] = new int[reelStartSpeed[i] / 2];

			for (int j = 0; j < reelSpeeds[i].length; j++) {
				// Speed falls by 2 per stage and never reaches 0, because the stage count is
				// reelStartSpeed / 2.
				reelSpeeds[i][j] = reelStartSpeed[i] - 2 * j;// speed
				reelSteps[i][j] = randInt(2, 15);
				reelTotal[i] += reelSteps[i][j];
			}
			// First stage change happens after the first stage's length.
			reelNext[i] = reelSteps[i][0];
		}
	}

	/**
	 * Updates and draws the slot machine
	 * 
	 * @param x0
	 *            x offset
	 * @param y0
	 *            y offset
	 */
	public static void updateSlot(int x, int y) {

		// Each reel moves by its stage speed until its tick passes reelTotal, then creeps one
		// pixel at a time until it rests on a whole 40-pixel card.
		if (!slotIdle) {
			for (int i = 0; i < reelTick.length; i++) {
				reelTick[i]++;
				if (reelTick[i] <= reelTotal[i]) {	// still spinning
					if (reelStage[i] < reelSteps[i].length) {
						reelPos[i] += reelSpeeds[i][reelStage[i]];
					}
					// The stage index stops at the last stage, so the speed index stays in range.
					if (reelTick[i] > reelNext[i] && reelStage[i] < reelSteps[i].length) {
						reelNext[i] += reelSteps[i][reelStage[i]];
						reelStage[i]++;
					}
				} else if ((reelPos[i] % 40) != 0) {
					// Creeping 1 pixel means the reel stops on the next card boundary below its
					// position.
					reelPos[i]++;// settle on a whole card
				}
			}
		}
		// Scores only when all three reels rest on card boundaries and have finished their time.
		if ((reelPos[0] % 40) == 0 && (reelPos[1] % 40) == 0 && (reelPos[2] % 40) == 0
				&& !slotIdle && reelTick[0] > reelTotal[0] && reelTick[1] > reelTotal[1]
				&& reelTick[2] > reelTotal[2]) {
			// all 3 reels have stopped
			resultTick++;
			// The resultTick check lets the win or loss be scored once.
			if (resultTick == 2) {
				slotScore = slotResult(reelPos);
				if (slotScore > 0) {
					slotWin = true;
					// Example: a pair pays 2, so a bet of 30 adds 60 coins.
					coins += slotScore * pendingBet;
					pendingBet = 0;
				} else {
					slotLose = true;
				}
			}
			// After 30 ticks the bet is cleared and a new spin can begin.
			if (resultTick >= 30) {
				pendingBet = 0;
				slotIdle = true;
			}
		}

		for (int i = 0; i < slots.length; i++) {
			// Each reel shows through a 32 by 40 window at x 32, 72 and 112.
			graphics.setClip(32 + 36 * i + 4 * i, 75, 32, 40);
			for (int j = 0; j < 25; j++) {
				// Positions wrap at 960, that is 24 cards of 40 pixels.
				if (reelPos[i] > 960) {
					reelPos[i] = reelPos[i] % 960;
				}
				// Card j is drawn 40 pixels above card j - 1, so the reel scrolls down as reelPos
				// grows; reels are 40 pixels apart.
				graphics.drawImage(cardImages[slots[i][j]], x + 36 * i + 4 * i,
						y + reelPos[i] - j * 40, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		graphics.setClip(0, 0, 176, 204);

		// Win and loss overlays show for the first 20 result ticks.
		if (slotWin && resultTick < 20) {
			TileGameScreen.shaking = true;
			TileGameScreen.paintWin(graphics);
		}
		if (slotLose && resultTick < 20) {
			TileGameScreen.paintLose(graphics);
		}
	}

	/**
	 * Obtains the slot machine result
	 * 
	 * @return the payout multiplier, or -1 on a loss
	 */
	public static int slotResult(int[] k) {
		// Win: three the same
		if (slots[0][k[0] / 40] == slots[1][k[1] / 40] && slots[1][k[1] / 40] == slots[2][k[2] / 40]) {
			// Three alike pay by symbol: 3, 3, 3 gives 50 and 0, 0, 0 gives 5.
			int p = slots[0][k[0] / 40];
			if (p == 0) {
				return payouts[1];
			} else if (p == 1 || p == 2) {
				return payouts[2];
			} else if (p == 3 || p == 4) {
				return payouts[3];
			} else if (p == 5) {
				return payouts[4];
			}
		}
		// The middle reel differs from both neighbours: 2, 4, 2 loses with -1.
		if (slots[0][k[0] / 40] != slots[1][k[1] / 40] && slots[1][k[1] / 40] != slots[2][k[2] / 40]) {
			return -1;
		}
		// Otherwise the middle matches a neighbour: 2, 2, 4 pays 2.
		return payouts[0];
	}

	/**
	 * Draws the pending amount
	 * 
	 * @param x
	 *            x position
	 * @param y
	 *            y position
	 */
	public static void drawBet(int x, int y) {
		// Five digits drawn right to left from x, leading zeros shown; a bet of 100000 or more
		// shows only its last five digits.
		for (int i = 0; i < 5; i++) {
			if (i == 0) {
				drawLayout(graphics, 1, 3, pendingBet % 10, x - i * 10, y);
			} else if (i == 1) {
				drawLayout(graphics, 1, 3, (pendingBet / 10) % 10, x - i
						* 10, y);
			} else if (i == 2) {
				drawLayout(graphics, 1, 3, (pendingBet / 100) % 10,
						x - i * 10, y);
			} else if (i == 3) {
				drawLayout(graphics, 1, 3, (pendingBet / 1000) % 10,
						x - i * 10, y);
			} else if (i == 4) {
				drawLayout(graphics, 1, 3, (pendingBet / 10000) % 10,
						x - i * 10, y);
			}
		}
	}
}
