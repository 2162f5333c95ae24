/*
 * Sets up the in-game menu in one constructor. It creates the menu's animation players, reads the
 * first string of a bundled data stream into both the description and the map path, and loads the
 * menu's images, sharing some of them through the map's image cache. It then resets or seeds the
 * slot and id tables and computes the screen centre. Many fields are static, so each new instance
 * replaces images, players and tables that other code reads through the class. activeMagic keeps
 * its contents across instances because it is only seeded while null.
 */
package unnamed;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameMenu
implements GameScreen {
    private short state = 0;
    /**
     * Shared across instances and seeded with 1 to 9 only while null, so values written by an
     * earlier menu survive when a new GameMenu is built.
     */
    public static short[] activeMagic = null;
    /**
     * Starts null on every instance, so the constructor always rebuilds it as 1 to 8.
     */
    private short[] altSlotOrder = null;
    private static byte mode = 0;
    private Vector items = new Vector();
    /**
     * Static, yet every constructor run sets all 140 entries back to -1, so building a menu clears
     * whatever another instance stored here.
     */
    public static short[] itemIds = new short[140];
    /**
     * Reset to -1 in all 40 entries on each construction, like itemIds.
     */
    public static short[] cellRefs = new short[40];
    public static AniPlayer background = null;
    private HelpScreen currentScene = null;
    private Actor player = null;
    private Image numberYellowImg;
    private Image activePanelImage;
    private Image idlePanelImage;
    private Image iconImageB;
    private Image borderImg;
    private Image imageRight;
    private Image actionImage;
    private Image bannerImage;
    private Image tabImage;
    private Image iconImageD;
    private Image barImage;
    private Image barFillImage;
    private Image expBarImage;
    private Image iconImage;
    private Image barImage2;
    private Image frameImageAlt;
    private Image titleImage;
    private Image tipImage;
    private Image gemImage;
    private Image listImage;
    private Image avatarSmallImg;
    private Image avatarSmall1Img;
    private static Image bubbleImage;
    public static Image dialogImage;
    public static Image cornerImage;
    private static Image arrowImg;
    private static Image exclaimImg;
    private static Image border9Img;
    private static Image border10Img;
    private static Image mapFrameImg;
    private byte craftMode = 0;
    private byte magicPhase = 0;
    private byte equipMode = 0;
    private byte activeMagicPhase = 0;
    private byte passiveMagicPhase = 0;
    private byte menuPhase = 0;
    private byte dragIndex = 0;
    private byte inlayPhase = 0;
    private byte focusIndex = 0;
    public byte selectedIndex = 0;
    private byte cursorIndex = 0;
    private byte colCount = 0;
    private byte itemPage = 0;
    private byte buttonState = 0;
    public static int inputMode = 1;
    public static int currentScreen = 1;
    public static int loadStep = 1;
    public static int gameActive;
    private boolean hasExtra = false;
    private boolean hasConfirm = false;
    public static boolean autoMode = false;
    private boolean fromSave = false;
    private int playerCount = 2;
    private int animTick = 0;
    public static int centerX;
    public static int centerY;
    private int elapsedTime = 0;
    public String description = null;
    private String idInput = null;
    public String amountText;
    private int[] forgeSlots = null;
    /**
     * Starts at -1 rather than 0, so an id of 0 is not mistaken for this initial value.
     */
    private short equippedId = (short)-1;
    public static short currentRoleId = (short)-1;
    private int[] equipIds = null;
    private int[] equipSlots = null;
    public static AniPlayer currentPanel;
    public static boolean hasEffect;
    public static AniPlayer buffPanel;
    public static AniPlayer buffer2Anim;
    public static AniPlayer buffer1Anim;
    private AniPlayer fuyinAnim;
    private AniPlayer jinglingAnim;
    private AniPlayer avatarAnim;
    public static boolean showTips = false;
    public static Image emptySlotImg = null;
    public static Image cursorImage = null;
    private static Image slotFrameBackImage = null;
    private static Image greenFrameImg = null;
    public static Image attackUpImg = null;
    public static Image attackDownImg = null;
    public static Image defenseUpImg = null;
    public static Image defenseDownImg = null;
    /**
     * Each row holds four ints. The rows built from Display.screenWidth and Display.screenHeight
     * are evaluated once, at class initialization, so they keep the screen size of that moment,
     * not of any later change.
     */
    private static final int[][] hitAreas = new int[][]{{0, Display.screenHeight - 15, 15, 15}, {163, 300, 18, 18}, {Display.screenWidth - 15, Display.screenHeight - 15, 15, 15}, {28, 244, 38, 19}, {174, 244, 38, 19}};
    private short healthValue = 0;
    private short energyValue = 0;
    private short shakeY = 0;
    public static int equippedSkill = 0;
    private Image arrowUpImage = null;
    private Image arrowDownImage = null;
    /**
     * Six counters that all start at zero and are shared by every instance.
     */
    private static short[] damageBars = new short[]{0, 0, 0, 0, 0, 0};
    private int animFrame;
    public static int exp = 0;
    public static int hp = 0;
    public static short[][] equippedMagic = null;
    private short[] buffs = new short[10];
    private short autoUseCount = 0;
    private String autoUseName = "";
    private short remainingCount = 0;
    /**
     * Thirteen values rising in steps of 11: 19, 30, 41 and so on up to 151.
     */
    public static short[] lootLevels = new short[]{19, 30, 41, 52, 63, 74, 85, 96, 107, 118, 129, 140, 151};
    public int[] dropCounts = new int[20];

    public GameMenu() {
       // The three buffer players are static, so this replaces the ones other code reaches through
       // the class. fuyinAnim, jinglingAnim and avatarAnim belong to this instance and are created
       // with a different second argument.
       GameMenu.buffPanel = AniPlayer.create("buffer3.ani", (byte)0);
       GameMenu.buffPanel.setAction(0, 0);
       GameMenu.buffer2Anim = AniPlayer.create("buffer2.ani", (byte)0);
       GameMenu.buffer2Anim.setAction(0, 0);
       GameMenu.buffer1Anim = AniPlayer.create("buffer1.ani", (byte)0);
       GameMenu.buffer1Anim.setAction(0, 0);
       this.fuyinAnim = AniPlayer.create("fuyin.ani", (byte)1);
       this.fuyinAnim.setAction(0, 0);
       this.jinglingAnim = AniPlayer.create("jinglingcao.ani", (byte)1);
       this.jinglingAnim.setAction(0, 0);
       this.avatarAnim = AniPlayer.create("jiemiantouxiang.ani", (byte)1);
       this.avatarAnim.setAction(0, 0);
       GameMap.instance = new GameMap();
       // If the resource is absent, getResourceAsStream returns null and the first read throws.
       // That throw is caught below, leaving description null.
       DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/engine/mapGameData/open.op"));
       try {
          // The chained assignment gives description and GameMap.lastPath the same string. If the
          // read throws, neither is assigned and the stream is not closed.
          this.description = (GameMap.lastPath = dis.readUTF());
          dis.close();
       } catch (Exception e) {
          e.printStackTrace();
       }
       DialogPanel.hasPendingChoice = false;
       // The background player is static and starts at action 12, where the other players start at
       // 0.
       GameMenu.background = AniPlayer.create("caidan.ani", (byte)1);
       GameMenu.background.setAction(12, 0);
       try {
          // Shared images are taken from the map cache when already loaded
          if ((Image)GameMap.cacheB.get("number_yellow.png") == null) {
             this.numberYellowImg = Image.createImage("/engine/systemimg/number_yellow.png");
             GameMap.cacheB.put("number_yellow.png", this.numberYellowImg);
          } else {
             this.numberYellowImg = (Image)GameMap.cacheB.get("number_yellow.png");
          }
 
          // Despite its name, activePanelImage holds the red number sheet. Like the yellow, blue
          // and item icon sheets, it is stored under its file name in GameMap.cacheB on first load
          // and reused on later constructions.
          if ((Image)GameMap.cacheB.get("number_red.png") == null) {
             this.activePanelImage = Image.createImage("/engine/systemimg/number_red.png");
             GameMap.cacheB.put("number_red.png", this.activePanelImage);
          } else {
             this.activePanelImage = (Image)GameMap.cacheB.get("number_red.png");
          }
 
          // idlePanelImage likewise holds the blue number sheet.
          if ((Image)GameMap.cacheB.get("number_blue.png") == null) {
             this.idlePanelImage = Image.createImage("/engine/systemimg/number_blue.png");
             GameMap.cacheB.put("number_blue.png", this.idlePanelImage);
          } else {
             this.idlePanelImage = (Image)GameMap.cacheB.get("number_blue.png");
          }
 
          if ((Image)GameMap.cacheB.get("item_icon.png") == null) {
             this.gemImage = Image.createImage("/engine/systemimg/item_icon.png");
             GameMap.cacheB.put("item_icon.png", this.gemImage);
          } else {
             this.gemImage = (Image)GameMap.cacheB.get("item_icon.png");
          }
 
          // The images from here on bypass the cache and are loaded fresh on every construction.
          // One failed load ends the whole try block, so every image after it stays null or keeps
          // its earlier static value, and only a stack trace is printed.
          this.iconImageB = Image.createImage("/engine/systemimg/ui/09.png");
          Image.createImage("/engine/systemimg/ui/01.png");
          this.borderImg = Image.createImage("/engine/systemSprite/biankuang.png");
          this.actionImage = Image.createImage("/engine/systemimg/ui/15.png");
          this.bannerImage = Image.createImage("/engine/systemSprite/biankuang4.png");
          Image.createImage("/engine/systemimg/ui/18.png");
          Image.createImage("/engine/systemimg/ui/05.png");
          // tabImage and iconImageD are both loaded from 14.png.
          this.tabImage = Image.createImage("/engine/systemimg/ui/14.png");
          this.iconImageD = Image.createImage("/engine/systemimg/ui/14.png");
          this.barImage = Image.createImage("/engine/systemimg/ui/06.png");
          this.barFillImage = Image.createImage("/engine/systemimg/ui/07.png");
          this.expBarImage = Image.createImage("/engine/systemimg/ui/08.png");
          this.iconImage = Image.createImage("/engine/systemimg/ui/16.png");
          this.barImage2 = Image.createImage("/engine/systemimg/bianjiao.png");
          // emptySlotImg and the other static images are reloaded and reassigned on every
          // construction, so all instances end up sharing the most recent set.
          GameMenu.emptySlotImg = Image.createImage("/engine/systemimg/luokong.png");
          this.frameImageAlt = Image.createImage("/engine/systemimg/wenzi.png");
          this.imageRight = Image.createImage("/engine/systemimg/ui/17.png");
          this.titleImage = Image.createImage("/engine/systemimg/ui/11.png");
          this.tipImage = Image.createImage("/engine/systemimg/ui/12.png");
          this.listImage = Image.createImage("/engine/systemimg/fashuxiaoguotubiao.png");
          this.avatarSmallImg = Image.createImage("/engine/systemimg/ui/xiaotouxiang.png");
          this.avatarSmall1Img = Image.createImage("/engine/systemimg/ui/xiaotouxiang1.png");
          GameMenu.bubbleImage = Image.createImage("/engine/systemSprite/xiaokuang.png");
          GameMenu.dialogImage = Image.createImage("/engine/systemimg/ui/duihuakuang01.png");
          GameMenu.cornerImage = Image.createImage("/engine/systemimg/ui/duihuakuang02.png");
          GameMenu.arrowImg = Image.createImage("/engine/systemimg/ui/dao.png");
          GameMenu.exclaimImg = Image.createImage("/engine/systemimg/ui/tanhao.png");
          GameMenu.cursorImage = Image.createImage("/engine/systemimg/xiaoduihuakuang.png");
          GameMenu.attackUpImg = Image.createImage("/engine/systemimg/gongjiup.png");
          GameMenu.attackDownImg = Image.createImage("/engine/systemimg/gongjidown.png");
          GameMenu.defenseUpImg = Image.createImage("/engine/systemimg/fangyuup.png");
          GameMenu.defenseDownImg = Image.createImage("/engine/systemimg/fangyudown.png");
          this.arrowUpImage = Image.createImage("/engine/systemimg/upImg.png");
          this.arrowDownImage = Image.createImage("/engine/systemimg/downImg.png");
          GameMenu.slotFrameBackImage = Image.createImage("/engine/systemimg/ui/tmp1.png");
          Image.createImage("/engine/systemimg/ui/tmp2.png");
          Image.createImage("/engine/systemimg/ui/tmp3.png");
          Image.createImage("/engine/systemimg/ui/tmp4.png");
          GameMenu.border9Img = Image.createImage("/engine/systemimg/ui/biankuang9.png");
          GameMenu.border10Img = Image.createImage("/engine/systemimg/ui/biankuang10.png");
          GameMenu.mapFrameImg = Image.createImage("/engine/systemimg/ui/ditukuang.png");
          GameMenu.greenFrameImg = Image.createImage("/engine/systemSprite/lvkuang1.png");
       } catch (Exception e) {
          e.printStackTrace();
       }
 
       // -1 is written into every entry, so after construction no entry holds an id of 0.
       for(int i = 0; i < GameMenu.itemIds.length; ++i) {
          GameMenu.itemIds[i] = -1;
       }
 
       for(int i = 0; i < GameMenu.cellRefs.length; ++i) {
          GameMenu.cellRefs[i] = -1;
       }
 
       // The null check is what lets activeMagic persist, since a static field stays non-null once
       // any instance has built it. For example, the first construction gives {1,2,...,9}, and
       // later constructions keep whatever is stored there.
       if(GameMenu.activeMagic == null) {
          GameMenu.activeMagic = new short[9];
          for(int i = 0; i < GameMenu.activeMagic.length; ++i) {
             GameMenu.activeMagic[i] = (short)(i + 1);
          }
       }
 
       // Always true on a fresh instance, because the field's initializer is null. This fills
       // {1,...,8}.
       if(this.altSlotOrder == null) {
          this.altSlotOrder = new short[8];
          for(int i = 0; i < this.altSlotOrder.length; ++i) {
             this.altSlotOrder[i] = (short)(i + 1);
          }
       }
 
       // Three forge entries, all starting at -1.
       if(this.forgeSlots == null) {
          this.forgeSlots = new int[3];
          for(int i = 0; i < this.forgeSlots.length; ++i) {
             this.forgeSlots[i] = -1;
          }
       }
 
       // Only equipIds is tested, but equipSlots is allocated in the same branch, so the two
       // four-element arrays are always created together and both start at -1.
       if(this.equipIds == null) {
          this.equipIds = new int[4];
          this.equipSlots = new int[4];
          for(int i = 0; i < this.equipIds.length; ++i) {
             this.equipIds[i] = -1;
             this.equipSlots[i] = -1;
          }
       }
 
       // Runs after every table above is seeded, so CostumeData.ensureLoaded and loadWuQiTable see
       // the reset state.
       CostumeData.ensureLoaded();
       loadWuQiTable();
       // Integer halves of the screen size. On a 240 by 320 screen, for example, centerX is 120
       // and centerY is 160, and an odd width such as 175 rounds down to 87.
       GameMenu.centerX = Display.screenWidth / 2;
       GameMenu.centerY = Display.screenHeight / 2;
    }
 }
