/**
 * Static data for a mahjong game against three opponents: their names and lines, prop hints,
 * special-hand names and descriptions, effect indexes, and the tables behind a dealt hand. The
 * deal tables chain together. A row of layoutOdds or luckyLayoutOdds holds five thresholds, one
 * per group of tileIndexGroups. Each group lists row indexes into tileLayouts, and each of those
 * rows lists tile indexes 0..33. tileLayoutsA and tileLayoutsB repeat the first twelve rows of
 * tileLayouts and follow fanNames and smallFanNames, and winningTiles88 and winningTiles64 pair
 * with them by row. Most arrays are public and not final, so any class can change them at run
 * time.
 */
public class MahjongTables
{
    /**
     * The whole screen as the box that drawTileGroup centres a layout in: x, y, width, height from
     * index 1.
     */
    public static int[] scoreOffsets = new int[]{0, 0, 0, 176, 204};
    /**
     * Three names, the same count as the rows of layoutOdds, luckyLayoutOdds and oddsTables, so
     * one opponent index fits all of them.
     */
    public static final String[] girlNames = new String[]{"阿美","阿倩","阿靓"};
        
    /**
     * Five lines an opponent says, teasing the player about looks, money and losing.
     */
    public static final String[] opponentTaunts = new String[]{"我喜欢和帅一点的男人打麻将","你有没有钱哦，没钱我可不和你玩","如果没钱，我会借给你吗？恩.. ","性感的男人，让我们嫁给你吧","你失败了哦，我会等着你的"};
    /**
     * Three lines: a slogan, a welcome that mentions the women waiting to play, and a notice that
     * the player may not yet challenge them.
     */
    public static final String[] greetingLines = new String[]{"绚酷游戏 尽在蓝湾","你好，欢迎来到蓝湾麻将馆,这里可有很多美女等着你哦","你还不能挑战者这些美女"};
    /**
     * Nine flirting lines an opponent can say, separate from the losing lines below.
     */
    public static final String[] flirtLines = new String[]{"你很聪明，那你帅么？","我会对你很忠诚的，你爱我吗？","喜欢我，就把我带回去吧","带我去吃夜宵吧","我喜欢动感的音乐", "让我们陶醉在这疯狂的夜里吧","一觉醒来，希望你还在我的面前","你会开车吗？ ","我喜欢网恋，但更喜欢和你贴着聊天"};
    /**
     * Nine lines an opponent says after losing a hand, each giving an excuse or conceding.
     */
    public static final String[] loseLines = new String[]{ "你说什么我都不会相信你的","被你的帅分心了，再来","失败了，但是你不会嫌弃我的？","肚子饿了，影响发挥","我允许自己再失败一次，恩恩,","安安了，我就是你的人了。", "天天都需要你的爱哦，但是…","其实我擅长的是运动，不是麻将","好奇的代价——输了。你太强了"};
    /**
     * Eight prompts. The first five explain the props: see others' tiles, swap a tile, turn an
     * opponent's tile into yours, take any tile, and double the fan count. The last three cover a
     * used-up prop and a balance too low to buy more. The prompts name the 5 key to confirm and
     * the arrow keys to select.
     */
    public static final String[] propHints = new String[]{"可以看清别人的牌,5键确认", "上键选中对手的牌,下键选中自己的牌,左右选择要换的牌,5键确定", "5键确认可以将他的牌变成你的牌,", "拿到一张任意你想要的牌,方向键左右选择，5键确认", "元宝助阵让你发发发，本局开牌番数加倍", "此道具已经用完,是否购买道具?", "您的金钱余额不足，无法继续购买", "您的金钱余额不足，无法继续购买,冲值请按确定"};
    /**
     * Five help prompts: an offer of help, a choice of how to open the hand, an offer to teach in
     * the game, a question about going on, and a farewell.
     */
    public static final String[] tutorialLines = new String[]{"你好，欢迎来到蓝湾麻将馆，看来你有些困惑哦，让我来帮你吧!", "选哪种开牌方法", "让我到游戏中教你吧。", "需要继续吗？", "欢迎下次光临哦！"};
    
    /**
     * Six hand names in the row order of tileLayoutsA, winningTiles88 and fanDescriptions. Some
     * have spaces between characters, e.g. 绿 一 色, so they do not equal the same names as written
     * in fanDescriptions.
     */
    public static final String[] fanNames           = new String[] {"大三元","大四喜","绿 一 色","九莲宝灯","连 七 对","十 三 幺"};
    /**
     * Six hand names in the row order of tileLayoutsB, winningTiles64 and smallFanDescriptions,
     * with the same space padding in some entries.
     */
    public static final String[] smallFanNames      = new String[] {"小 四 喜","小 三 元","字 一 色","四 暗 刻","一色双龙会","清幺九"};

    /**
     * Tile indexes 0..33: three suits of nine (0-8, 9-17, 18-26), then honors 27-33. Rows 0-5
     * follow fanNames. Row 5 holds 0, 8, 9, 17, 18, 26 and 27..33, the thirteen orphans of 十三幺.
     * Row 3 is 0,0,0,1..7,8,8,8, the 1112345678999 shape of 九莲宝灯.
     */
    public static int[][] tileLayoutsA = new int[][] {{31, 31, 31, 32, 32, 32, 33, 33, 33, 0, 1, 2, 16},
                                                      {27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 2},
                                                      {19, 20, 21, 19, 20, 21, 23, 23, 23, 25, 25, 25, 32},
                                                      {0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8},
                                                      {18, 18, 19, 19, 20, 20, 21, 21, 22, 22, 23, 23, 24},
                                                      {0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33}
        };
        
    /**
     * Rows follow smallFanNames. For example, row 3 is pongs of 0, 20, 24 and 27 plus a single 32,
     * a four-concealed-pong shape, and row 5 is pongs of terminals 0, 8, 18 and 26 plus 17.
     */
    public static int[][] tileLayoutsB = new int[][] {{27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 0, 1},
                                                      {31, 31, 31, 32, 32, 32, 33, 33, 0, 1, 2, 3, 3},
                                                      {27, 27, 27, 28, 28, 28, 29, 29, 29, 32, 32, 32, 33},
                                                      {0, 0, 0, 20, 20, 20, 24, 24, 24, 27, 27, 27, 32},
                                                      {9, 9, 10, 10, 11, 11, 13, 13, 15, 15, 16, 16, 17},
                                                      {0, 0, 0, 8, 8, 8, 18, 18, 18, 26, 26, 26, 17}
        };

    /**
     * Six tile indexes, one per row of tileLayoutsA. Each one added to that row's 13 tiles gives a
     * complete hand. For example, row 1's four wind pongs plus 2 pair the lone 2, and row 4's six
     * pairs plus 24 make the seventh pair.
     */
    public static int[] winningTiles88 = new int[] {16,2,32,7,24,0};
    
    /**
     * One tile per row of tileLayoutsB that completes that row. For example, row 4's
     * 9,9,10,10,11,11,13,13,15,15,16,16,17 plus 17 gives two 9-10-11 runs, two 15-16-17 runs and
     * the 13 pair.
     */
    public static int[] winningTiles64 = new int[] { 2, 33, 33, 32, 17, 17 };
    
    /**
     * Same order as fanNames. Each entry starts with the hand name and a colon. The first four use
     * an ASCII colon and the last two a full-width one, so splitting on a single colon character
     * misses some entries.
     */
    public static String[] fanDescriptions = new String[] {
                                                           "大三元: 中 发 白 都大于2 由4副风刻(杠)组成的和牌",
                                                           "大四喜: 东 南 西 北 风各有 3张 和牌中，有中发白3副刻子",
                                                           "绿一色: 由23468条及发字中的任何牌组成的顺子、刻五、将的和牌",
                                                           "九莲宝灯: 由一种花色序数牌子按1112345678999组成的特定牌型，见同花色任何1张序数牌即成和牌",
                                                           "连七对： 由一种花色序数牌组成序数相连的7个对子的和牌",
                                                           "十三幺：由3种序数牌的一、九牌，7种字牌及其中一对作将组成的和牌"
        };
        
    /**
     * Same order as smallFanNames. Every entry here uses an ASCII colon after the name.
     */
    public static String[] smallFanDescriptions = new String[] {
                                                                "小四喜: 东 南 西 北 风各有 2张 和牌时有风牌的3副刻子及将牌",
                                                                "小三元: 中 发 白 都大于1 和牌时有箭牌的两副刻子及将牌。",
                                                                "字一色: 由字牌的刻子(杠)、将组成的和牌。",
                                                                "四暗刻: 4个暗刻",
                                                                "一色双龙会: 一种花色的两个一种花色牌的123、789两副顺子,5为将牌",
                                                                "清幺九: 由序数牌一、九刻子组成的和牌"
    };
    
    /**
     * The layouts package of the chow, pong, kong, win and ready messages; MeldRound.effectIndex
     * names the group, and the names below are its values.
     */
    public static int effectPackage = 9;
    /**
     * The six effect values run 0 to 5 with no gaps or repeats, so a new message needs 6 to stay
     * distinct.
     */
    public static int chowEffect = 0;
    public static int pongEffect = 1;
    public static int kongEffect = 2;
    public static int discardWinEffect = 3;
    /**
     * Kept apart from discardWinEffect (3), so the two ways of winning show different messages.
     */
    public static int selfDrawnEffect = 4;
    public static int readyEffect = 5;
    /**
     * A package number of its own, next after effectPackage's 9.
     */
    public static int slotPackage = 10;
        
    /**
     * The full list of dealt hands, read by row index through tileIndexGroups, with tile indexes
     * 0..33. Rows 0-5 copy tileLayoutsA and rows 6-11 copy tileLayoutsB, so a change to one of
     * those rows must be made in both places. Most rows hold 13 tiles, but rows 28 and 29 hold 14.
     */
    public static int[][] tileLayouts = new int[][] { {31, 31, 31, 32, 32, 32, 33, 33, 33, 0, 1, 2, 16}, 
                                                      {27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 2}, 
                                                      {19, 20, 21, 19, 20, 21, 23, 23, 23, 25, 25, 25, 32}, 
                                                      {0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8}, 
                                                      {18, 18, 19, 19, 20, 20, 21, 21, 22, 22, 23, 23, 24}, 
                                                      {0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33}, 
                                                      {27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 0, 1}, 
                                                      {31, 31, 31, 32, 32, 32, 33, 33, 0, 1, 2, 3, 3}, 
                                                      {27, 27, 27, 28, 28, 28, 29, 29, 29, 32, 32, 32, 33}, 
                                                      {0, 0, 0, 20, 20, 20, 24, 24, 24, 27, 27, 27, 32}, 
                                                      {9, 9, 10, 10, 11, 11, 13, 13, 15, 15, 16, 16, 17}, 
                                                      {0, 0, 0, 8, 8, 8, 18, 18, 18, 26, 26, 26, 17}, 
                                                      {19, 19, 19, 19, 5, 5, 5, 5, 28, 28, 28, 28, 32},
                                                      {0, 0, 0, 8, 8, 8, 9, 9, 17, 17, 17, 27, 27},
                                                      {0, 0, 2, 3, 3, 2, 3, 2, 5, 6, 7, 8, 25},
                                                      {16, 10, 11, 14, 15, 9, 17, 18, 9, 13, 10, 11, 12},
                                                      {17, 16, 15, 8, 7, 6, 26, 26, 25, 25, 24, 24, 15},
                                                      {0, 1, 2, 1, 2, 3, 18, 19, 20, 21, 21, 21, 10},
                                                      {0, 0, 0, 1, 2, 3, 4, 7, 7, 8, 8, 2, 32},
                                                      {9, 9, 10, 30, 12, 13, 13, 14, 15, 15, 15, 16, 3},
                                                      {18, 18, 19, 30, 20, 21, 21, 22, 23, 27, 26, 24, 26},
                                                      {0, 0, 0, 2, 2, 2, 4, 4, 5, 6, 7, 8, 33},
                                                      {0, 0, 2, 3, 11, 1, 3, 2, 15, 11, 27, 28, 26},
                                                      {0, 2, 3, 4, 6, 7, 8, 5, 5, 1, 0, 32, 31},
                                                      {12, 11, 14, 14, 4, 4, 15, 10, 32, 31, 30, 33, 10},
                                                      {0, 0, 1, 1, 2, 3, 10, 10, 15, 15, 17, 17, 16},
                                                      {6, 6, 6, 7, 8, 15, 17, 24, 25, 26, 11, 16, 18},
                                                      {17, 16, 15, 8, 7, 5, 26, 26, 25, 25, 24, 24, 13},
                                                      {6, 7, 8, 1, 2, 0, 3, 4, 5, 7, 8, 9, 27, 27},
                                                      {6, 7, 7, 8, 8, 15, 16, 17, 24, 24, 24, 26, 32, 2},
                                                      {0, 0, 1, 1, 2, 3, 9, 9, 10, 11, 18, 18, 33},
                                                      {9, 9, 10, 10, 10, 11, 11, 18, 19, 20, 21, 22, 9},
                                                      {0, 0, 0, 0, 1, 2, 18, 18, 4, 5, 19, 20, 9},
                                                      {0, 1, 2, 1, 9, 10, 9, 9, 10, 11, 18, 32, 32},
                                                      {0, 0, 30, 1, 2, 3, 6, 7, 8, 27, 27, 27, 30},
                                                      {8, 8, 9, 9, 18, 18, 24, 25, 26, 30, 30, 8, 30},
                                                      {0, 0, 0, 4, 4, 4, 2, 2, 2, 3, 3, 31, 31},
                                                      {9, 10, 11, 18, 19, 20, 23, 24, 25, 14, 15, 16, 30},
                                                      {9, 10, 11, 12, 12, 12, 15, 15, 15, 27, 27, 28, 28},
                                                      {18, 19, 20, 12, 13, 14, 6, 7, 8, 0, 0, 31, 31},
                                                      {1, 2, 3, 3, 4, 5, 12, 13, 14, 23, 24, 25, 18},
                                                      {9, 10, 11, 11, 12, 13, 1, 2, 3, 8, 8, 7, 7},
                                                      {10, 7, 11, 8, 12, 9, 22, 23, 24, 31, 31, 31, 18},
                                                      {0, 1, 2, 5, 6, 7, 9, 10, 11, 23, 23, 30, 30},
                                                      {18, 19, 20, 22, 24, 23, 0, 1, 2, 9, 10, 11, 30},
                                                      {0, 0, 1, 2, 0, 1, 2, 4, 5, 6, 5, 6, 7},
                                                      {3, 4, 5, 9, 10, 11, 14, 15, 16, 18, 19, 1, 20},
                                                      {18, 4, 5, 9, 10, 11, 14, 15, 16, 18, 28, 28, 28},
                                                      {9, 10, 11, 0, 1, 2, 21, 22, 23, 29, 29, 29, 0},
                                                      {0, 1, 2, 9, 10, 11, 18, 19, 20, 33, 33, 33, 19},
                                                      {0, 0, 0, 9, 9, 9, 3, 4, 5, 30, 30, 32, 32},
                                                      {5, 6, 7, 12, 13, 14, 21, 22, 23, 16, 17, 17, 27},
                                                      {0, 1, 2, 3, 13, 14, 15, 16, 16, 16, 17, 17, 13},
                                                      {9, 10, 11, 12, 13, 14, 15, 16, 16, 16, 19, 19, 23},
                                                      {0, 0, 0, 1, 1, 1, 3, 3, 3, 5, 7, 32, 31},
                                                      {0, 0, 7, 1, 3, 4, 5, 5, 5, 30, 30, 32, 32},
                                                      {0, 0, 1, 2, 0, 1, 2, 4, 5, 6, 5, 6, 32},
                                                      {9, 9, 10, 11, 9, 10, 11, 27, 27, 27, 28, 28, 28},
                                                      {27, 27, 27, 28, 28, 28, 29, 29, 29, 9, 10, 30, 31}
        };
        
    /**
     * One row per opponent, for the deal: a roll in 0..9999 below the first of these thresholds
     * draws the layout from that tileIndexGroups group. Each row rises from left to right.
     */
    public static int[][] layoutOdds = new int[][] {{500, 800, 1000, 2000, 5000},
                                                    {500, 800, 1500, 3000, 6000},
                                                    {500, 800, 2000, 5000, 7000}
        };
        
    /**
     * The thresholds of layoutOdds for the player's deal after a lucky roll.
     */
    public static int[][] luckyLayoutOdds = new int[][] {{500, 1000, 2000, 3000, 4000},
                                                    {300, 700, 1000, 2000, 3000},
                                                    {300, 700, 500, 1000, 2000}};


    /**
     * Five groups to match the five thresholds in each row of layoutOdds. Group 0 is rows 0-5 of
     * tileLayouts (the tileLayoutsA hands) and group 1 is rows 6-11 (the tileLayoutsB hands).
     * Group 2 is the two rows 12-13, group 3 is rows 14-33 and group 4 is rows 34-53. Every value
     * must stay a valid row index of tileLayouts.
     */
    public static int[][] tileIndexGroups = new int[][] { { 0, 1, 2, 3, 4, 5 },
                                                          { 6, 7, 8, 9, 10, 11 },
                                                          { 12, 13 },
                                                          { 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33 },
                                                          { 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53 }
        };

    /**
     * Each pair sums to 100, which reads as a percentage split, e.g. 70/30. Keep each row's total
     * at 100 when tuning. There are three rows, the same count as girlNames and layoutOdds.
     */
    public static int[][] oddsTables = new int[][] { 
                                                    {70, 30},
                                                    {50, 50},
                                                    {20, 80}        
        };
}
