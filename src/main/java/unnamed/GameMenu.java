/*
 * Sets up the in-game menu in one constructor. It creates the menu's animation players, reads the
 * first string of a bundled data stream into both startMapPath and the map path, and loads the
 * menu's images, sharing some of them through the map's image cache. It then resets or seeds the
 * slot and id tables and computes the screen centre. Many fields are static, so each new instance
 * replaces images, players and tables that other code reads through the class. activeMagic keeps
 * its contents across instances because it is only seeded while null.
 */
package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * Holds one menu's cursor and phase state as fields. Much of what other code reads (the magic
 * arrays, item tables, background animation, exit flags) is static, so it is shared by every
 * GameMenu instance rather than owned by one.
 */
public final class GameMenu implements GameScreen {
    // 锻造成功率（百分比，最大 100）
    /**
     * Percentage shown in the mode 5 forge text box. That box appears only when the forge cursor
     * is on entry 4 (selectedIndex 3) and slots 0 and 2 of forgeSlots both hold an item.
     */
    private short forgeSuccessRate = 0;
    /**
     * Shared across instances and seeded with 1 to 9 only while null, so values written by an
     * earlier menu survive when a new GameMenu is built.
     * Active magic ids, indexed by cursorIndex - 10 because the active grid uses cursor values 10
     * to 18, which gives indices 0 to 8. Each id is looked up with ActionTable.getActiveMagic. An
     * upgrade replaces the entry in place with the next-level id taken from column 14 of its data
     * row.
     * Active skill ids for mode 12. Skill i draws its cost fraction at entry i + 1 and its icon
     * cell at entry i + 10. A cursor value cursorIndex therefore maps back to array index cursorIndex -
     * 10: cursor 12 reads activeMagic[2].
     * resetGame refills this with 1, 2, 3, … and so needs it already allocated.
     */
    public static short[] activeMagic;
    /**
     * Starts null on every instance, so the constructor always rebuilds it as 1 to 8.
     * Passive magic ids, indexed by cursorIndex - 1 because the passive grid uses cursor values 1
     * to 8. A prerequisite is read here too, at index data[13] - 1. An upgrade overwrites the
     * entry with the next-level id from column 14.
     * Passive skill ids for mode 13. Skill i uses entry i + 1 for its cell and entry i + 9 for its
     * fraction, so the cursor cursorIndex reads index cursorIndex - 1.
     */
    private short[] passiveMagic;
    /**
     * The menu page (see getMode and setMode). Static, so it is shared by every instance; tick
     * uses it to choose which animations to advance.
     */
    private static byte mode = 0;
    /**
     * Integer item ids for the current list, refilled by filterByCategory. The equip list reads it
     * at cursorIndex + rowOffset * 7. The five-column pickers read it at cursorIndex + itemPage *
     * 5. Most confirm handlers compare that index with size() first, so an empty cell does
     * nothing.
     * Item ids, boxed as Integer, for the list screens in modes 2, 3, 5, 10, 11 and 22. Every read
     * casts elementAt(cell + offset) to Integer, so any other element type throws
     * ClassCastException while painting.
     * Rebuilt by filterByCategory from Battle.player.itemIds.
     */
    private Vector itemList = new Vector();
    /**
     * Static, yet every constructor run sets all 140 entries back to -1, so building a menu clears
     * whatever another instance stored here.
     * Purchase table for page 9. An entry of -1 marks an empty cell, and the purchase reads entry
     * selectedIndex + itemPage * 7. With selectedIndex at most 27 and itemPage at most 7, that
     * reaches entry 76.
     * Mode 9 shop cells. Each value is passed to ActionTable as an item id, and -1 leaves the
     * cell empty. Mode 9 shows 28 cells starting at itemPage * 7, so offsets 0 to 16 stay
     * inside the 140 entries: 16 * 7 + 27 = 139.
     * resetGame replaces this with a new array of 140 entries set to -1.
     * Array of 140 shorts, zero-filled at class load.
     */
    public static short[] shopStock = new short[140];
    /**
     * Reset to -1 in all 40 entries on each construction, like shopStock.
     * Purchase table for page 14, read at selectedIndex 0 to 27 with no paging. An entry of -1
     * blocks the confirm step. The price is column 11 of the item's data row.
     * Item ids for mode 14's seven-column grid. Drawing stops at the first -1, so ids stored after
     * a gap are never shown.
     * resetGame sets every one of the 40 entries to -1.
     */
    public static short[] npcShopStock = new short[40];
    /**
     * Shared animation that every page change sets to a fixed action number, so the backdrop
     * follows the page. Action 12 goes with every return to page 0, and action 11 with every
     * return to page 7.
     * Panel animation that almost every mode draws centred on the screen. Its frame records are
     * read as x, y, width and height offsets that give the description text boxes.
     * Shared animation; enter and resetGame set it to action 12, mode 14 switches it to action
     * 10, and findEntryByTypeId searches its frames.
     */
    public static AniPlayer background = null;
    /**
     * Created only when option 2 of page 7 is confirmed. Page 19 sets its dismissed flag, so it
     * must already exist whenever page 19 is active.
     * Painted by mode 19 on top of background. While it is null, mode 19 draws nothing at all, not even
     * background.
     */
    private HelpScreen helpScreen = null;
    /**
     * Dereferenced without a null check on the equipment, forge, inventory, magic, shop and save
     * pages. It therefore has to be assigned before any of those pages receives input.
     */
    private Actor player;
    /**
     * Digit strip for menu numbers. Glyph width is always taken as the strip width divided by 11,
     * so the strip must hold eleven equal glyphs side by side.
     */
    private Image digitImage;
    /**
     * Replaces digitImage in mode 3 when the candidate item would raise a stat; blueDigitImage
     * replaces it when the stat would fall. Glyph width comes from digitImage and height from
     * redDigitImage, so all three strips need matching glyph sizes.
     */
    private Image redDigitImage;
    private Image blueDigitImage;
    private Image uiDigitImage;
    private Image redBorderImage;
    /**
     * Drawn centred over a skill cell whose row value is zero: index 8 for active skills, index 10
     * for passive ones.
     */
    private Image unlearnedImage;
    private Image actionImg;
    private Image bannerImage;
    private Image tabImage;
    private Image optionCursorImage;
    /**
     * HP fill image; mode 0 clips it to the current-to-maximum share of its width. mpBarImage
     * and expImage are used the same way for MP and experience.
     */
    private Image hpBarImage;
    private Image mpBarImage;
    private Image expImage;
    /**
     * Horizontal strip of magic slot icons. The clip that selects one icon is sized from
     * itemIconImage's height, so both strips must use the same cell size.
     */
    private Image skillIconImage;
    private Image menuCornerImage;
    private Image menuLabelImage;
    private Image titleImage;
    private Image tipImage;
    /**
     * Horizontal strip of square item icons, each itemIconImage.getHeight() pixels on a side.
     * Icon n is shown by clipping to one cell and drawing the strip n cells further left.
     */
    private Image itemIconImage;
    /**
     * Vertical strip of 11 buff icons, each getHeight() / 11 pixels tall, used for the stacked
     * buff column in mode 0.
     */
    private Image buffIconImage;
    private Image avatarSmallImg;
    private Image avatarSmall1Img;
    private static Image slotImage;
    public static Image dialogImage;
    public static Image cornerImage;
    private static Image arrowUseImg;
    private static Image exclaimImg;
    private static Image border9Img;
    private static Image border10Img;
    private static Image mapFrameImg;
    /**
     * Sub-phase of page 9: 0 keeps focus on the tab row, 1 browses the item grid, and 2 shows the
     * two-line buy/cancel prompt chosen by cursorIndex.
     * Sub-states of individual screens: shopPhase for mode 9, npcShopPhase for 14, bagPhase
     * for 11, activeMagicPhase for 12, passiveMagicPhase for 13, taskPhase for 4, forgePhase
     * for 5 and inlayPhase for 22. Each picks which cursor, menu or description that screen
     * paints.
     */
    private byte shopPhase = 0;
    /**
     * Sub-phase of page 14: 0 browses the 28-cell grid and 1 shows the purchase prompt.
     */
    private byte npcShopPhase = 0;
    /**
     * Sub-phase of page 11: 0 browses the item grid and 1 shows the sell/cancel prompt, where
     * rowOffset picks the line. Pages 1 and 12 reset it to 0 when they open page 10.
     */
    private byte bagPhase = 0;
    /**
     * Sub-phase of page 12. 0 is tab focus, 1 the active magic grid, 2 the four-line action list,
     * 3 the battle-slot chooser and 4 the info view.
     */
    private byte activeMagicPhase = 0;
    /**
     * Sub-phase of page 13. 0 is tab focus, 1 the passive grid, 2 the three-line action list and 3
     * the info view.
     */
    private byte passiveMagicPhase = 0;
    /**
     * Sub-phase of page 4. 0 is tab focus, 1 chooses one of two task lists with selectedIndex, and
     * 2 scrolls that list.
     */
    private byte taskPhase = 0;
    /**
     * Sub-phase of page 5 (forging). 0 is tab focus, 1 moves among five positions, and 2, 3 and 4
     * are item pickers. All three pickers share the grid code below; which forgeSlots entry a pick
     * fills depends on selectedIndex.
     */
    private byte forgePhase = 0;
    /**
     * Sub-phase of page 22. 0 is tab focus, 1 works on holes and buttons, 2 picks a weapon and 3
     * picks a stone for the highlighted hole.
     */
    private byte inlayPhase = 0;
    /**
     * Sub-phase of page 23: 0 is tab focus and 1 steps through NpcInfo records keyed by
     * mapName.
     */
    private byte mapPhase = 0;
    /**
     * Shared highlight whose meaning changes per page. It can be a slot 0–4, an option 0–5, a grid
     * cell 0–27 or a forge position 0–4. Pages that hand it to another page reset it to 0 so the
     * index stays in range.
     * Selection index whose meaning depends on the mode: an equipment slot in modes 1 and 2, a
     * task tab in 4, a forge entry in 5, a grid cell in 9 and 14, a button in 10 and 11, an inlay
     * entry in 22, a gift in 26.
     */
    public byte selectedIndex = 0;
    /**
     * Shared cell index. It runs 0–13 in the seven-column equip grid, 0–19 in the five-column
     * pickers, 0–4 in the task list, and 10–18 or 1–8 in the magic grids. It is also the two-line
     * prompt index on pages 9 and 14.
     * Cursor cell inside the visible part of a grid. The row is cursorIndex / columns and the column
     * is cursorIndex % columns: with seven columns, cursor 9 is row 1, column 2. Modes 12 and 13 use
     * it as an entry id instead.
     */
    private byte cursorIndex = 0;
    /**
     * Row scroll offset on pages 2 and 4. Pages 11, 12 and 13 reuse it as the highlighted line of
     * their option lists, which is why those pages reset it to 0 when a prompt opens or closes.
     * Row offset for mode 2, first shown task in mode 4, and option-menu cursor in modes 11 to 13.
     */
    private byte rowOffset = 0;
    /**
     * Row offset for the paged grids, 0 to 7. Page 12 phase 3 reuses it as the chosen battle slot
     * 0 to 3 and writes it straight into magicSlots.
     * Row offset for the five- and seven-column lists. The first visible item is itemPage
     * times the column count. In mode 12 phase 3 it is the option-menu cursor instead.
     */
    private byte itemPage = 0;
    /**
     * Highlighted button, 0 or 1, in page 1's prompt for an occupied slot. 0 unequips and 1 opens
     * the replacement list.
     */
    private byte buttonState = 0;
    /**
     * Page 0 honours the two soft corners and the skill and quick actions only while this is 1.
     * With any other value every branch is skipped except the idle-key early return.
     * Mode 0 draws its HUD only while both inputMode and hudVisible equal 1.
     */
    public static int inputMode = 1;
    /**
     * 0 while a big spell (SkillEffect) hides the HUD; enter and Battle set it back to 1.
     */
    public static int hudVisible = 1;
    /**
     * Set by script ord 710 and by the player's key-0 toggle (0 while it is on). While it is 0,
     * enemies neither move nor attack, the player neither casts nor strikes, and the cheat log
     * reports fights as blocked.
     */
    public static int combatEnabled = 1;
    public static int gameActive;
    /**
     * On page 1, true means focus has moved from the tab row into the five equipment slots. On
     * page 10 it means the category list has focus. Page 7's back key first clears it before
     * leaving the page.
     */
    public boolean listFocus = false;
    /**
     * On page 1, true means the unequip/replace prompt is open for an occupied slot, and up/down
     * then change buttonState.
     */
    private boolean promptOpen = false;
    /**
     * Set to true by page 7's option 3 and by page 20, together with clearing heroPreview.
     * When true, exit also runs resetGame and then clears the flag.
     */
    public static boolean resetOnExit = false;
    /**
     * Chooses savedX/savedY over the map spawn point in enter and skips the record-store read;
     * enter clears it afterwards.
     */
    private boolean fromSave = false;
    /**
     * Page 17 closes when animTick reaches 15 * levelUpSeconds (15 frames a second), 30 with the
     * default of 2.
     */
    private int levelUpSeconds = 2;
    /**
     * Compared only on page 17 here and reset to 0 when that page closes on either path.
     */
    private int animTick = 0;
    /**
     * Screen anchors that every findEntryByTypeId and findFrameRecord offset is added to.
     */
    public static int centerX;
    public static int centerY;
    /**
     * Every cursor move in the grids and lists sets this to -20, and page 26 sets it to 0 on a
     * move.
     * Vertical scroll of whichever description box is showing. It is shared by all modes, so a new
     * description starts from wherever the previous one stopped.
     */
    private int descScrollY = 0;
    /**
     * resetGame copies this into GameMap.currentMapName.
     */
    public String startMapPath = null;
    /**
     * Parsed with Integer.parseInt on page 23 phase 1 to look up a record. A null or non-numeric
     * value makes parseInt throw there.
     * Parsed with Integer.parseInt as an entry id in mode 23, so it must hold a decimal integer.
     * Map path saved by enter; exit parses it as the integer record id to overwrite.
     */
    private String currentMapPath = null;
    /**
     * Key given to NpcInfo.find on page 23. The directional keys replace it with one of the
     * current record's coordinates, which makes the next call look up a different record.
     * Key passed to NpcInfo.find in mode 23. If no record matches, render returns early.
     */
    public String mapName;
    /**
     * Forge inputs. Entry 0 is the item to forge, picked from category 0. Entry 1 is an optional
     * modifier limited to ids 3 or 4. Entry 2 is a material that must be id 2. -1 means empty.
     * Page 5 indexes it without a null check, so the array must exist before that page gets input.
     * Three forge slots for mode 5, with -1 meaning empty. Slots 0, 1 and 2 are drawn at entries
     * 2, 3 and 1.
     */
    private int[] forgeSlots = null;
    /**
     * Starts at -1 rather than 0, so an id of 0 is not mistaken for this initial value.
     * Weapon chosen on page 22, or -1 when none is chosen. While it is -1, phase 1 only offers the
     * weapon picker. Id 162 is always refused.
     * Item chosen for inlaying in mode 22. -1 means no item is chosen, and the cursor then stays on
     * entry 1.
     */
    private short inlayWeaponId = -1;
    public static short currentWeaponId = -1;
    /**
     * Stones for each hole of the chosen weapon: -1 for an empty hole, otherwise a stone id. The
     * array is seeded from the weapon's wuQiTable row, columns 13 onward. A rejected stone
     * pick resets the entry to -1.
     * Gems shown with the inlay item. Gem i is drawn at entry i + 3, and -1 entries are skipped.
     */
    private int[] holeStones = null;
    /**
     * Holds the same stone id as holeStones for holes filled during this visit, and is compared
     * through countAddedStones when a pick is validated. The back key on the hole row clears both
     * arrays.
     */
    private int[] addedStones = null;
    /** hero.ani, the hero shown on the equipment pages, dressed in the worn costumes. */
    public static AniPlayer heroPreview;
    /** True on every page but 0 (see setMode); ScreenEffects reads it. */
    public static boolean menuOpen;
    public static AniPlayer immunityAnim;
    public static AniPlayer debuffAnim;
    public static AniPlayer stunAnim;
    private AniPlayer fuyinAnim;
    private AniPlayer jinglingAnim;
    private AniPlayer avatarAnim;
    public static boolean showTips = false;
    public static Image missImg = null;
    public static Image smallDialogImg = null;
    private static Image slotFrameImg = null;
    private static Image levelUpPixImage = null;
    public static Image attackUpImg = null;
    public static Image attackDownImg = null;
    public static Image defenseUpImg = null;
    public static Image defenseDownImg = null;
    // 全局按键区域常量数组，像素值
    /**
     * Each row holds four ints. The rows built from Display.screenWidth and Display.screenHeight
     * are evaluated once, at class initialization, so they keep the screen size of that moment,
     * not of any later change.
     */
    private static final int[][] hitAreas = new int[][]{{0, Display.screenHeight - 15, 15, 15}, {163, 300, 18, 18}, {Display.screenWidth - 15, Display.screenHeight - 15, 15, 15}, {28, 244, 38, 19}, {174, 244, 38, 19}};
    // 属性条值（用于滚动条动画）
    /**
     * Horizontal offset subtracted from the x of the panel animation, the three bars and the HP,
     * MP, level and experience labels in mode 0.
     */
    private short statusShiftX = 0;
    /**
     * Moved by shiftMinimap in steps of 20 between 0 and 140, alongside statusShiftX.
     */
    private short minimapShiftX = 0;
    /**
     * Moved by shiftHud in steps of 5 between 0 and 40.
     * Vertical offset added to the panel and icons in mode 0. In the effect and task icon clips it
     * is added to the clip width instead of y.
     */
    private short hudShiftY = 0;
    // 当前选中装备槽中的物品 ID
    /**
     * In mode 3, the id of the item whose stats are taken off before the candidate's are added.
     * Values of 0 or less skip that subtraction.
     */
    public static int replacedItem = 0;
    private Image upArrowImg = null;
    private Image downArrowImg = null;
    /**
     * Six counters that all start at zero and are shared by every instance.
     * Remaining height in pixels of the cooldown overlay for each of six skill slots;
     * startCooldown sets a slot to 17 and drawSkillCooldown shrinks it.
     */
    private static short[] cooldownHeights = new short[]{0, 0, 0, 0, 0, 0};
    private int animFrame;
    public static int savedX = 0;
    public static int savedY = 0;
    // 武器数据，下标 13 起为各孔位镶嵌的石头
    /**
     * One row per id, found by column 0. Columns 1 to 10 hold summed property bonuses and columns
     * 13 to 16 hold four equipped ids, with -1 meaning empty. Column 16 is also read as the level
     * by getWuQiQuality, getWuQiEffect and applyCostumes.
     */
    public static short[][] wuQiTable = null;
    /**
     * Scratch sums for the ten property columns; inlayStones resets it on every call.
     */
    private short[] tempWuQiDataSum = new short[10];
    /**
     * Set to 40 after an automatic heal; tick counts it down once per frame.
     */
    private short autoUseTimer = 0;
    private String autoUseItemName = "";
    private short remainingCount = 0;
    /**
     * Thirteen values rising in steps of 11: 19, 30, 41 and so on up to 151.
     * Weapon ids that ownsWeapon accepts; any id not listed here makes ownsWeapon false.
     */
    public static short[] weaponIds = new short[]{19, 30, 41, 52, 63, 74, 85, 96, 107, 118, 129, 140, 151};
    /**
     * Twenty counters that page 15 sets back to 0 on every way of closing.
     * Twenty values for mode 15. Each nonzero value is passed to ActionTable.getItemName and drawn on row
     * i at y = 90 + 15 * i. Zeros leave their row blank but still use up its position.
     * Ids gathered by collectDropIds; slots never written stay 0.
     */
    public int[] dropIds = new int[20];

    public GameMenu() {
       // The three buffer players are static, so this replaces the ones other code reaches through
       // the class. fuyinAnim, jinglingAnim and avatarAnim belong to this instance and are created
       // with a different second argument.
       GameMenu.immunityAnim = AniPlayer.create("buffer3.ani", (byte)0);
       GameMenu.immunityAnim.setAction(0, 0);
       GameMenu.debuffAnim = AniPlayer.create("buffer2.ani", (byte)0);
       GameMenu.debuffAnim.setAction(0, 0);
       GameMenu.stunAnim = AniPlayer.create("buffer1.ani", (byte)0);
       GameMenu.stunAnim.setAction(0, 0);
       this.fuyinAnim = AniPlayer.create("fuyin.ani", (byte)1);
       this.fuyinAnim.setAction(0, 0);
       this.jinglingAnim = AniPlayer.create("jinglingcao.ani", (byte)1);
       this.jinglingAnim.setAction(0, 0);
       this.avatarAnim = AniPlayer.create("jiemiantouxiang.ani", (byte)1);
       this.avatarAnim.setAction(0, 0);
       GameMap.instance = new GameMap();
       // If the resource is absent, getResourceAsStream returns null and the first read throws.
       // That throw is caught below, leaving startMapPath null.
       DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/engine/mapGameData/open.op"));
       try {
          // The chained assignment gives startMapPath and GameMap.currentMapName the same string. If the
          // read throws, neither is assigned and the stream is not closed.
          this.startMapPath = (GameMap.currentMapName = dis.readUTF());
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
          if (GameMap.persistentImages.get("number_yellow.png") == null) {
             this.digitImage = Image.createImage("/engine/systemimg/number_yellow.png");
             GameMap.persistentImages.put("number_yellow.png", this.digitImage);
          } else {
             this.digitImage = (Image)GameMap.persistentImages.get("number_yellow.png");
          }
 
          // redDigitImage holds the red number sheet. Like the yellow, blue
          // and item icon sheets, it is stored under its file name in GameMap.persistentImages on first load
          // and reused on later constructions.
          if (GameMap.persistentImages.get("number_red.png") == null) {
             this.redDigitImage = Image.createImage("/engine/systemimg/number_red.png");
             GameMap.persistentImages.put("number_red.png", this.redDigitImage);
          } else {
             this.redDigitImage = (Image)GameMap.persistentImages.get("number_red.png");
          }
 
          // blueDigitImage likewise holds the blue number sheet.
          if (GameMap.persistentImages.get("number_blue.png") == null) {
             this.blueDigitImage = Image.createImage("/engine/systemimg/number_blue.png");
             GameMap.persistentImages.put("number_blue.png", this.blueDigitImage);
          } else {
             this.blueDigitImage = (Image)GameMap.persistentImages.get("number_blue.png");
          }
 
          if (GameMap.persistentImages.get("item_icon.png") == null) {
             this.itemIconImage = Image.createImage("/engine/systemimg/item_icon.png");
             GameMap.persistentImages.put("item_icon.png", this.itemIconImage);
          } else {
             this.itemIconImage = (Image)GameMap.persistentImages.get("item_icon.png");
          }
 
          // The images from here on bypass the cache and are loaded fresh on every construction.
          // One failed load ends the whole try block, so every image after it stays null or keeps
          // its earlier static value, and only a stack trace is printed.
          this.uiDigitImage = Image.createImage("/engine/systemimg/ui/09.png");
          Image.createImage("/engine/systemimg/ui/01.png");
          this.redBorderImage = Image.createImage("/engine/systemSprite/biankuang.png");
          this.actionImg = Image.createImage("/engine/systemimg/ui/15.png");
          this.bannerImage = Image.createImage("/engine/systemSprite/biankuang4.png");
          Image.createImage("/engine/systemimg/ui/18.png");
          Image.createImage("/engine/systemimg/ui/05.png");
          // tabImage and optionCursorImage are both loaded from 14.png.
          this.tabImage = Image.createImage("/engine/systemimg/ui/14.png");
          this.optionCursorImage = Image.createImage("/engine/systemimg/ui/14.png");
          this.hpBarImage = Image.createImage("/engine/systemimg/ui/06.png");
          this.mpBarImage = Image.createImage("/engine/systemimg/ui/07.png");
          this.expImage = Image.createImage("/engine/systemimg/ui/08.png");
          this.skillIconImage = Image.createImage("/engine/systemimg/ui/16.png");
          this.menuCornerImage = Image.createImage("/engine/systemimg/bianjiao.png");
          // missImg and the other static images are reloaded and reassigned on every
          // construction, so all instances end up sharing the most recent set.
          GameMenu.missImg = Image.createImage("/engine/systemimg/luokong.png");
          this.menuLabelImage = Image.createImage("/engine/systemimg/wenzi.png");
          this.unlearnedImage = Image.createImage("/engine/systemimg/ui/17.png");
          this.titleImage = Image.createImage("/engine/systemimg/ui/11.png");
          this.tipImage = Image.createImage("/engine/systemimg/ui/12.png");
          this.buffIconImage = Image.createImage("/engine/systemimg/fashuxiaoguotubiao.png");
          this.avatarSmallImg = Image.createImage("/engine/systemimg/ui/xiaotouxiang.png");
          this.avatarSmall1Img = Image.createImage("/engine/systemimg/ui/xiaotouxiang1.png");
          GameMenu.slotImage = Image.createImage("/engine/systemSprite/xiaokuang.png");
          GameMenu.dialogImage = Image.createImage("/engine/systemimg/ui/duihuakuang01.png");
          GameMenu.cornerImage = Image.createImage("/engine/systemimg/ui/duihuakuang02.png");
          GameMenu.arrowUseImg = Image.createImage("/engine/systemimg/ui/dao.png");
          GameMenu.exclaimImg = Image.createImage("/engine/systemimg/ui/tanhao.png");
          GameMenu.smallDialogImg = Image.createImage("/engine/systemimg/xiaoduihuakuang.png");
          GameMenu.attackUpImg = Image.createImage("/engine/systemimg/gongjiup.png");
          GameMenu.attackDownImg = Image.createImage("/engine/systemimg/gongjidown.png");
          GameMenu.defenseUpImg = Image.createImage("/engine/systemimg/fangyuup.png");
          GameMenu.defenseDownImg = Image.createImage("/engine/systemimg/fangyudown.png");
          this.upArrowImg = Image.createImage("/engine/systemimg/upImg.png");
          this.downArrowImg = Image.createImage("/engine/systemimg/downImg.png");
          GameMenu.slotFrameImg = Image.createImage("/engine/systemimg/ui/tmp1.png");
          Image.createImage("/engine/systemimg/ui/tmp2.png");
          Image.createImage("/engine/systemimg/ui/tmp3.png");
          Image.createImage("/engine/systemimg/ui/tmp4.png");
          GameMenu.border9Img = Image.createImage("/engine/systemimg/ui/biankuang9.png");
          GameMenu.border10Img = Image.createImage("/engine/systemimg/ui/biankuang10.png");
          GameMenu.mapFrameImg = Image.createImage("/engine/systemimg/ui/ditukuang.png");
          GameMenu.levelUpPixImage = Image.createImage("/engine/systemSprite/lvkuang1.png");
       } catch (Exception e) {
          e.printStackTrace();
       }
 
       // -1 is written into every entry, so after construction no entry holds an id of 0.
       for(int i = 0; i < GameMenu.shopStock.length; ++i) {
          GameMenu.shopStock[i] = -1;
       }
 
       for(int i = 0; i < GameMenu.npcShopStock.length; ++i) {
          GameMenu.npcShopStock[i] = -1;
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
       if(this.passiveMagic == null) {
          this.passiveMagic = new short[8];
          for(int i = 0; i < this.passiveMagic.length; ++i) {
             this.passiveMagic[i] = (short)(i + 1);
          }
       }
 
       // Three forge entries, all starting at -1.
       if(this.forgeSlots == null) {
          this.forgeSlots = new int[3];
          for(int i = 0; i < this.forgeSlots.length; ++i) {
             this.forgeSlots[i] = -1;
          }
       }
 
       // Only holeStones is tested, but addedStones is allocated in the same branch, so the two
       // four-element arrays are always created together and both start at -1.
       if(this.holeStones == null) {
          this.holeStones = new int[4];
          this.addedStones = new int[4];
          for(int i = 0; i < this.holeStones.length; ++i) {
             this.holeStones[i] = -1;
             this.addedStones[i] = -1;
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

    /*
     * An in-game menu drives every menu page from one input handler. logic reads the page number
     * from getMode() and, for that page only, reads KeyFlags key presses and pointer hits on hitAreas. It
     * then updates page-local phase bytes and the shared cursor fields (selectedIndex, cursorIndex,
     * rowOffset, itemPage). A page change is always a setMode call paired with a background.setAction
     * call. Item pages rebuild the itemList Vector through filterByCategory and index it as cursor +
     * page * columns. Results reach the player as Event objects inserted at the front of
     * EventManager.activeEvents.
     */

    /**
     * Handles only the current page, and most branches test keys in a fixed priority so at most
     * one action fires per call. Pages whose phases are checked in sequential ifs (4, 12 and 13)
     * return right after changing phase. Without that return the same press would also be handled
     * by the next phase's block in the same call.
     */
    public final void logic() { // Game-menu update logic dispatcher
        // Page numbers run from 0 to 28. 24 has no case and 18 deliberately ignores input. Any
        // unknown value leaves all state untouched.
        switch(getMode()) {
            case 0:
                // The nested negations give priority soft right, then soft left, then the idle
                // key, then skill, then quick. A pointer hit in a corner square counts the same as
                // its soft key. inputMode must be 1 for every branch except the idle-key return.
                if (!KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) && !KeyFlags.hitPointerRect(hitAreas[2]) || inputMode != 1) {
                    if (!KeyFlags.isPressed(KeyFlags.SOFT_LEFT) && !KeyFlags.hitPointerRect(hitAreas[0]) || inputMode != 1) {
                        if (KeyFlags.isPressed(KeyFlags.IDLE_KEY)) {
                            return;
                        }

                        if (!KeyFlags.isPressed(KeyFlags.SKILL_KEY) && !KeyFlags.hitPointerRect(hitAreas[1]) || inputMode != 1) {
                            // With inputMode 1, a tap on hitAreas[1] is already taken by the skill
                            // branch above. In practice only the quick key reaches runQuickAction
                            // here.
                            if (KeyFlags.isPressed(KeyFlags.QUICK_KEY) || KeyFlags.hitPointerRect(hitAreas[1])) {

                                if (inputMode == 1) {
                                    runQuickAction();
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-29), 0);
                                }
                            }
                        } else {

                            // Opens page 15 and then fills the drop list with collectDropIds, so
                            // the page has content on its first draw.
                            setMode((byte) 15);
                            collectDropIds();
                        }
                    } else {
                        // The menu does not open while the battle player's animation is on action
                        // 33. The key press is simply dropped.
                        if (Battle.player.sprite.getActionId() == 33) {
                            return;
                        }

                        setMode((byte) 7);
                        selectedIndex = 0;
                        background.setAction(11, 0);
                    }
                } else {
                    if (Battle.player.sprite.getActionId() == 33) {
                        return;
                    }

                    setMode((byte) 1);
                    background.setAction(0, 0);
                }
                break;
            // Equipment page, with three levels of focus. With listFocus false the tab row is
            // active: left goes to page 9, right to page 10, and confirm enters the slots. With
            // listFocus true the five slots wrap left and right. With promptOpen true a two-button
            // prompt handles an occupied slot.
            case 1:
                // Runs on every call while this page is active, before any other key is examined.
                CheatCodes.recordDigitKey();
                if (!listFocus) {
                    if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                        shopPhase = 0;
                        setMode((byte) 9);
                        background.setAction(10, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                        bagPhase = 0;
                        setMode((byte) 10);
                        filterByCategory(0);
                        background.setAction(3, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        selectedIndex = 0;
                        cursorIndex = 0;
                        listFocus = false;
                        background.setAction(12, 0);
                        setMode((byte) 0);
                    } else {
                        if (!KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) && !KeyFlags.hitPointerRect(hitAreas[3])) {
                            return;
                        }

                        listFocus = true;
                    }
                    return;
                }

                if (!promptOpen) {
                    if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                        // Slot highlight wraps around the five slots: 4 + 1 goes back to 0, and 0
                        // - 1 becomes 4.
                        ++selectedIndex;

                        if (selectedIndex > 4) {
                            selectedIndex = 0;
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                        --selectedIndex;

                        if (selectedIndex < 0) {
                            selectedIndex = 4;
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        selectedIndex = 0;
                        cursorIndex = 0;
                        buttonState = 0;
                        listFocus = false;
                        promptOpen = false;
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        // Any id above 0 counts as occupied and opens the prompt. Otherwise the
                        // replacement list opens directly, filtered by the slot index used as the
                        // category.
                        if (player.equipItems[selectedIndex] > 0) {
                            promptOpen = true;
                        } else {
                            setMode((byte) 2);
                            background.setAction(1, 0);
                            filterByCategory(selectedIndex);
                        }
                    }
                } else {
                    if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                        --buttonState;
                        if (buttonState < 0) {
                            buttonState = 1;
                        }
                        break;
                    }
                    if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        ++buttonState;
                        if (buttonState > 1) {
                            buttonState = 0;
                        }
                        break;
                    }
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        buttonState = 0;
                        promptOpen = false;
                        break;
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        // Unequip order matters. The item goes back to the inventory before the
                        // list is refiltered, so it appears in the list. equipItem receives
                        // the negated id while the slot still holds it, and only then is the slot
                        // set to -1.
                        if (buttonState == 0) {
                            player.addItem(player.equipItems[selectedIndex], 1, true);
                            filterByCategory(selectedIndex);
                            player.equipItem(-player.equipItems[selectedIndex]);
                            player.equipItems[selectedIndex] = -1;
                            buttonState = 0;
                            promptOpen = false;
                        } else {
                            // Second button: keeps the item and opens the replacement list for
                            // this slot. The prompt flags are cleared so that coming back shows
                            // the plain slot row.
                            setMode((byte) 2);
                            background.setAction(1, 0);
                            filterByCategory(selectedIndex);
                            buttonState = 0;
                            promptOpen = false;
                        }
                    }
                }
                break;
            // Replacement list: seven columns by two visible rows (cursor 0–13), with rowOffset
            // scrolling up to 10 rows. Cursor 9 at rowOffset 2 selects itemList entry 23. Moving up
            // from the top row or down from the bottom row scrolls instead of moving the cursor.
            case 2:
                if (!KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) && !KeyFlags.hitPointerRect(hitAreas[4])) {
                    if (!KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) && !KeyFlags.hitPointerRect(hitAreas[3])) {
                        if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                            if (cursorIndex > 6) {
                                cursorIndex -= 7;
                            } else if (rowOffset > 0) {
                                --rowOffset;
                            }
                            descScrollY = -20;
                        } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                            if (cursorIndex < 7) {
                                cursorIndex += 7;
                            } else if (rowOffset < 10) {
                                ++rowOffset;
                            }
                            descScrollY = -20;
                        } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            }
                            descScrollY = -20;
                        } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                            if (cursorIndex < 13) {
                                ++cursorIndex;
                            }
                            descScrollY = -20;
                        }
                    } else {
                        // Confirming a filled cell opens page 3 for that item. Confirming an empty
                        // cell while the slot is occupied unequips it in place, using the same
                        // order of steps as the page 1 prompt.
                        replacedItem = player.equipItems[selectedIndex];
                        if (cursorIndex + rowOffset * 7 < itemList.size()) {
                            background.setAction(2, 0);
                            setMode((byte) 3);
                        } else if (player.equipItems[selectedIndex] != -1) {
                            player.addItem(player.equipItems[selectedIndex], 1, true);
                            filterByCategory(selectedIndex);
                            player.equipItem(-player.equipItems[selectedIndex]);
                            player.equipItems[selectedIndex] = -1;
                        }
                    }
                } else {
                    // Back restores page 1 with its scroll and prompt state cleared. listFocus is
                    // kept, so focus stays on the slot row.
                    background.setAction(0, 0);
                    setMode((byte) 1);
                    cursorIndex = 0;
                    rowOffset = 0;
                    buttonState = 0;
                    promptOpen = false;
                }
                break;
            // Equip confirmation for the highlighted list item. Only the back key and the confirm
            // key do anything; every other key leaves the page unchanged.
            case 3:
                if (!KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) && !KeyFlags.hitPointerRect(hitAreas[4])) {
                    if (!KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) && !KeyFlags.hitPointerRect(hitAreas[3])) {
                        break;
                    }

                    // Property 12 must reach column 17 of the item's data row, otherwise message
                    // -26 is shown and nothing changes. For example, a value of 9 against a
                    // requirement of 10 is refused.
                    if (player.getProperty(12, false) < ActionTable.getItemRow((Integer)itemList.elementAt(cursorIndex + rowOffset * 7), 1)[17]) {
                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-26), 0);
                    } else if (player.equipItems[selectedIndex] != -1) {
                        // When the slot is occupied, the old item goes back to the inventory
                        // first. Both branches then apply the new item's stats with its positive
                        // id, take one of it out of the inventory, refilter, and return to page 1.
                        player.addItem(player.equipItems[selectedIndex], 1, true);
                        player.equipItem((Integer)itemList.elementAt(cursorIndex + rowOffset * 7));
                        player.addItem((Integer)itemList.elementAt(cursorIndex + rowOffset * 7), -1, true);
                        filterByCategory(selectedIndex);
                        setMode((byte) 1);
                        background.setAction(0, 0);
                        cursorIndex = 0;
                    } else {
                        player.equipItem((Integer)itemList.elementAt(cursorIndex + rowOffset * 7));
                        player.addItem((Integer)itemList.elementAt(cursorIndex + rowOffset * 7), -1, true);
                        filterByCategory(selectedIndex);
                        setMode((byte) 1);
                        background.setAction(0, 0);
                        cursorIndex = 0;
                    }
                    break;
                } else {
                    background.setAction(1, 0);
                    setMode((byte) 2);
                    break;
                }
            // Task page. Phase 0 is the tab row: left goes to page 5, right to page 23. Phase 1
            // picks list 0 or 1 with selectedIndex, and phase 2 scrolls the entries of
            // Task.countTasks(selectedIndex).
            case 4:
                if (taskPhase == 0) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        background.setAction(12, 0);
                        setMode((byte) 0);
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        taskPhase = 1;
                        // Returns so the same confirm press is not read again by the phase 1 block
                        // that follows in this call.
                        return;
                    } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                        setMode((byte) 5);
                        background.setAction(6, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                        setMode((byte) 23);
                        background.setAction(9, 0);
                    }
                }

                if (taskPhase == 1) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        // Back from the list chooser resets every cursor field, so a later visit
                        // starts at the first list and the top entry.
                        taskPhase = 0;
                        selectedIndex = 0;
                        cursorIndex = 0;
                        rowOffset = 0;
                        itemPage = 0;
                    } else if (!KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) && !KeyFlags.hitPointerRect(hitAreas[3])) {
                        if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                            --selectedIndex;
                            if (selectedIndex < 0) {
                                selectedIndex = 1;
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                            ++selectedIndex;
                            if (selectedIndex > 1) {
                                selectedIndex = 0;
                            }
                        }
                    } else {
                        taskPhase = 2;
                        return;
                    }
                }

                // Five visible rows with a scroll offset. Down at row 4 scrolls only while
                // rowOffset + 4 < count - 1. With 8 tasks rowOffset stops at 3, which shows entries
                // 3 to 7.
                if (taskPhase == 2) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        taskPhase = 1;
                        cursorIndex = 0;
                        rowOffset = 0;
                    } else if (!KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) && !KeyFlags.hitPointerRect(hitAreas[3])) {
                        if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                            --cursorIndex;
                            if (cursorIndex < 0) {
                                cursorIndex = 0;
                                if (rowOffset > 0) {
                                    --rowOffset;
                                }
                            }
                            descScrollY = -20;
                        } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                            ++cursorIndex;
                            if (cursorIndex > 4) {
                                cursorIndex = 4;
                                if (rowOffset + cursorIndex < Task.countTasks(selectedIndex) - 1) {
                                    ++rowOffset;
                                }
                            }
                            descScrollY = -20;
                        }
                    }
                }
                break;
            // Forge page. In phase 0 left goes to page 13, right to page 4, down to page 22, and
            // confirm enters phase 1. Back from phase 1 empties all three forgeSlots and resets
            // the cursors.
            case 5:
                if (forgePhase == 0) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        background.setAction(12, 0);
                        setMode((byte) 0);
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        forgePhase = 1;
                    } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                        setMode((byte) 13);
                        background.setAction(4, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                        setMode((byte) 4);
                        background.setAction(8, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        setMode((byte) 22);
                        background.setAction(7, 0);
                    }
                    break;
                }

                if (forgePhase == 1) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        forgePhase = 0;
                        selectedIndex = 0;
                        cursorIndex = 0;
                        rowOffset = 0;
                        itemPage = 0;
                        forgeSlots[0] = -1;
                        forgeSlots[1] = -1;
                        forgeSlots[2] = -1;
                    } else if (!KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) && !KeyFlags.hitPointerRect(hitAreas[3])) {
                        // Five positions in three rows: 0 on top, 1 and 2 in the middle, 3 and 4
                        // at the bottom. Up from 3 or 4 goes to the cell above, and up from 1 or 2
                        // goes to 0. Down from 0 only reaches 1.
                        if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                            if (selectedIndex != 1 && selectedIndex != 2) {
                                if (selectedIndex == 3) {
                                    selectedIndex = 1;
                                } else if (selectedIndex == 4) {
                                    selectedIndex = 2;
                                }
                            } else {
                                selectedIndex = 0;
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                            if (selectedIndex == 0) {
                                selectedIndex = 1;
                            } else if (selectedIndex == 1) {
                                selectedIndex = 3;
                            } else if (selectedIndex == 2) {
                                selectedIndex = 4;
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                            if (selectedIndex == 2) {
                                selectedIndex = 1;
                            } else if (selectedIndex == 4) {
                                selectedIndex = 3;
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                            if (selectedIndex == 1) {
                                selectedIndex = 2;
                            } else if (selectedIndex == 3) {
                                selectedIndex = 4;
                            }
                        }
                    } else {
                        // Position 0 picks the material from category 5, position 1 picks the item
                        // from category 0, and position 2 picks the modifier from category 5.
                        // Position 2 needs an item first (message -19). Position 3 forges and
                        // position 4 clears the inputs.
                        switch(selectedIndex) {
                            case 0:
                                background.setAction(3, 0);
                                forgePhase = 2;
                                filterByCategory(5);
                                break;
                            case 1:
                                background.setAction(3, 0);
                                forgePhase = 3;
                                filterByCategory(0);
                                break;
                            case 2:
                                if (forgeSlots[0] == -1) {
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-19), 0);
                                } else {
                                    background.setAction(3, 0);
                                    forgePhase = 4;
                                    filterByCategory(5);
                                }
                                break;
                            case 3:
                                // Forging checks, in order: an item must be chosen (message -19),
                                // a material must be chosen (-30), property 11 must be at least
                                // 300 (-21), and columns 13 and 14 of the item's data must differ
                                // (-13). The first failure shows its message and returns.
                                if (forgeSlots[0] == -1) {
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-19), 0);
                                    return;
                                }

                                if (forgeSlots[2] == -1) {
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-30), 0);
                                    return;
                                }

                                if (player.getProperty(11, false) < 300) {
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-21), 0);
                                    return;
                                }

                                if (ActionTable.getItemRow(forgeSlots[0], 1)[13] == ActionTable.getItemRow(forgeSlots[0], 1)[14]) {
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-13), 0);
                                    return;
                                }

                                // The rate comes from column 18 and is on the same 0 to 999 scale
                                // as the random draw. Modifier 3 adds 200 and modifier 4 adds 600,
                                // so a base of 300 with modifier 3 becomes 500, which shows as 50.
                                int rate = ActionTable.getItemRow(forgeSlots[0], 1)[18];
                                short resultId = ActionTable.getItemRow(forgeSlots[0], 1)[15];
                                if (forgeSlots[1] == 3) {
                                    rate += 200;
                                } else if (forgeSlots[1] == 4) {
                                    rate += 600;
                                }

                                forgeSuccessRate = (short)(rate / 10);
                                if (forgeSuccessRate > 100) {
                                    forgeSuccessRate = 100;
                                }

                                // On success the result id from column 15 is added. The material
                                // and any modifier are consumed whether or not the draw succeeds.
                                // The base item is removed after the if/else on both paths, and
                                // then all three slots are emptied.
                                if (Display.random(0, 999) < rate) {
                                    player.addItem(resultId, 1, true);
                                    player.addItem(forgeSlots[2], -1, true);
                                    if (forgeSlots[1] != -1) {
                                        player.addItem(forgeSlots[1], -1, true);
                                    }

                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-9), 0);

                                    filterByCategory(0);
                                } else {
                                    player.addItem(forgeSlots[2], -1, true);
                                    if (forgeSlots[1] != -1) {
                                        player.addItem(forgeSlots[1], -1, true);
                                    }

                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-10), 0);
                                    filterByCategory(0);
                                }

                                player.addItem(forgeSlots[0], -1, true);
                                forgeSlots[0] = -1;
                                forgeSlots[1] = -1;
                                forgeSlots[2] = -1;
                                break;
                            case 4:
                                forgePhase = 0;
                                selectedIndex = 0;
                                cursorIndex = 0;
                                rowOffset = 0;
                                itemPage = 0;
                                forgeSlots[0] = -1;
                                forgeSlots[1] = -1;
                                forgeSlots[2] = -1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }

                // Shared picker: five columns by four rows (cursor 0–19) with itemPage 0–7 as the
                // row offset. Cursor 17 on page 3 selects entry 32. Up from the first row of page
                // 0 wraps to cursor 15 on page 7, and down from the last row of page 7 wraps to 0
                // on page 0.
                if (forgePhase == 2 || forgePhase == 3 || forgePhase == 4) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        // Back leaves the picker without changing any forge slot.
                        background.setAction(6, 0);
                        forgePhase = 1;
                        cursorIndex = 0;
                        itemPage = 0;
                        break;
                    }

                    if (!KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) && !KeyFlags.hitPointerRect(hitAreas[3])) {
                        if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                            if (cursorIndex > 4) {
                                cursorIndex -= 5;
                            } else if (itemPage > 0) {
                                --itemPage;
                            } else {
                                cursorIndex = 15;
                                itemPage = 7;
                            }
                            descScrollY = -20;
                        } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                            if (cursorIndex < 15) {
                                cursorIndex += 5;
                            } else if (itemPage < 7) {
                                ++itemPage;
                            } else {
                                cursorIndex = 0;
                                itemPage = 0;
                            }
                            descScrollY = -20;
                        } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            }
                            descScrollY = -20;
                        } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                            if (cursorIndex < 19) {
                                ++cursorIndex;
                            }
                            descScrollY = -20;
                        }
                        break;
                    }

                    // A confirm on an empty cell leaves the picker open and changes nothing.
                    if (itemList.size() <= cursorIndex + itemPage * 5) {
                        break;
                    }

                    short oldRate;
                    int newRate;
                    // The slot filled follows the forge position that opened the picker. Position
                    // 0 accepts only id 2, position 1 accepts any listed item, and position 2
                    // accepts only id 3 or 4. A rejected pick shows message -22, resets the slot
                    // and returns while staying in the picker.
                    switch(selectedIndex) {
                        case 0:
                            forgeSlots[2] = (Integer)itemList.elementAt(cursorIndex + itemPage * 5);
                            if (forgeSlots[2] != 2) {
                                EventManager.activeEvents.insertElementAt(Event.findByEventId(-22), 0);
                                forgeSlots[2] = -1;
                                return;
                            }
                            break;
                        case 1:
                            forgeSlots[0] = (Integer)itemList.elementAt(cursorIndex + itemPage * 5);
                            if (forgeSlots[0] == -1) {
                                return;
                            }

                            // Recomputes the preview percentage in forgeSuccessRate whenever the base item
                            // changes. This uses the same formula as forging, so the percent shown
                            // matches the rate the forge step will use.
                            oldRate = ActionTable.getItemRow(forgeSlots[0], 1)[18];
                            newRate = oldRate;
                            if (forgeSlots[1] == 3) {
                                newRate = oldRate + 200;
                            } else if (forgeSlots[1] == 4) {
                                newRate = oldRate + 600;
                            }

                            System.out.println("change===" + newRate);
                            forgeSuccessRate = (short)(newRate / 10);
                            if (forgeSuccessRate > 100) {
                                forgeSuccessRate = 100;
                            }
                            break;
                        case 2:
                            forgeSlots[1] = (Integer)itemList.elementAt(cursorIndex + itemPage * 5);
                            if (forgeSlots[1] != 3 && forgeSlots[1] != 4) {
                                EventManager.activeEvents.insertElementAt(Event.findByEventId(-22), 0);
                                forgeSlots[1] = -1;
                                return;
                            }

                            // Reads the base item's rate, which position 2 is only reachable with
                            // because it requires forgeSlots[0] to be set. The preview then
                            // includes the modifier just picked.
                            oldRate = ActionTable.getItemRow(forgeSlots[0], 1)[18];
                            newRate = oldRate;
                            if (forgeSlots[1] == 3) {
                                newRate = oldRate + 200;
                            } else if (forgeSlots[1] == 4) {
                                newRate = oldRate + 600;
                            }

                            System.out.println("change===" + newRate);
                            forgeSuccessRate = (short)(newRate / 10);
                            if (forgeSuccessRate > 100) {
                                forgeSuccessRate = 100;
                            }
                    }

                    // After an accepted pick the page returns to the five positions with the
                    // picker cursor reset. itemPage is kept for the next picker.
                    cursorIndex = 0;
                    background.setAction(6, 0);
                    forgePhase = 1;
                }
                break;
            // Sound prompt. Soft left unmutes and replays the current track with its stored loop
            // count. Soft right mutes and stops playback. Either way the page returns to page 7,
            // and a playback failure is only printed.
            case 6:
                if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                    if (GameScreen.game.musicPlayer.isMuted()) {
                        try {
                            GameScreen.game.musicPlayer.setMuted(false);
                            GameScreen.game.musicPlayer.play(GameScreen.game.musicPlayer.m_CurrentMidi, GameScreen.game.musicPlayer.m_LoopCount);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    setMode((byte) 7);
                    background.setAction(11, 0);
                } else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                    GameScreen.game.musicPlayer.setMuted(true);

                    try {
                        GameScreen.game.musicPlayer.release();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                    setMode((byte) 7);
                    background.setAction(11, 0);
                }
                break;
            // System menu with options 0 to 3, wrapping on up and down. Back first clears listFocus
            // if it is set, and only on a later press resets the cursors and returns to page 0.
            case 7:
                if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                    if (listFocus) {
                        listFocus = false;
                    } else {
                        selectedIndex = 0;
                        cursorIndex = 0;
                        rowOffset = 0;
                        itemPage = 0;
                        background.setAction(12, 0);
                        setMode((byte) 0);
                    }
                    break;
                }

                if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE_ALT | KeyFlags.FIRE) || KeyFlags.hitPointerRect(hitAreas[3])) {
                    switch(selectedIndex) {
                        case 0:
                            EventManager.activeEvents.insertElementAt(Event.findByEventId(-29), 0);
                            break;
                        case 1:
                            setMode((byte) 6);
                            background.setAction(14, 0);
                            break;
                        case 2:
                            setMode((byte) 19);
                            helpScreen = new HelpScreen(true);
                            background.setAction(15, 0);
                            break;
                        case 3:
                            // Option 3 leaves play. It shows loading tip 1, releases the current
                            // events, stops EventManager.numberShown, clears heroPreview and sets resetOnExit.
                            GameCanvas.startLoading(1);
                            EventManager.INSTANCE.finishCommonEvents();
                            EventManager.numberShown = false;
                            heroPreview = null;
                            resetOnExit = true;
                            break;
                        default:
                            break;
                    }
                    break;
                } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                    if (selectedIndex > 0) {
                        --selectedIndex;
                    } else {
                        selectedIndex = 3;
                    }
                    break;
                } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                    if (selectedIndex < 3) {
                        ++selectedIndex;
                    } else {
                        selectedIndex = 0;
                    }
                    break;
                }
                break;
            // Chooses among three entries, wrapping on up and down. Confirm calls saveSlot
            // with Display.currentSlot rather than with the highlighted index.
            case 8:
                if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                    selectedIndex = 0;
                    setMode((byte) 7);
                    background.setAction(11, 0);
                    break;
                }

                if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE_ALT | KeyFlags.FIRE) || KeyFlags.hitPointerRect(hitAreas[3])) {
                    saveSlot(Display.currentSlot);
                    break;
                } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 2;
                    }
                    break;
                } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                    ++selectedIndex;
                    if (selectedIndex > 2) {
                        selectedIndex = 0;
                    }
                    break;
                }
                break;
            // Shop page. Phase 0 is the tab row: left goes to page 23, right to page 1. Phase 1 is
            // a grid of seven columns by four rows (0–27) with itemPage 0–7 as the row offset.
            // Phase 2 is a buy/cancel prompt chosen by cursorIndex.
            case 9:
                if (shopPhase == 0) {
                    if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                        setMode((byte) 23);
                        background.setAction(9, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                        setMode((byte) 1);
                        background.setAction(0, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        background.setAction(12, 0);
                        setMode((byte) 0);
                        itemPage = 0;
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        shopPhase = 1;
                    }
                } else if (shopPhase == 1) {
                    // Same wrapping rules as the five-column pickers, scaled to seven columns. Up
                    // from the top row of page 0 lands on cell 21 of page 7, and down from the
                    // bottom row of page 7 returns to cell 0 of page 0.
                    if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                        if (selectedIndex > 6) {
                            selectedIndex -= 7;
                        } else if (itemPage > 0) {
                            --itemPage;
                        } else {
                            selectedIndex = 21;
                            itemPage = 7;
                        }
                        descScrollY = -20;
                    } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        if (selectedIndex < 21) {
                            selectedIndex += 7;
                        } else if (itemPage < 7) {
                            ++itemPage;
                        } else {
                            selectedIndex = 0;
                            itemPage = 0;
                        }
                        descScrollY = -20;
                    } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                        if (selectedIndex > 0) {
                            --selectedIndex;
                        }
                        descScrollY = -20;
                    } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                        if (selectedIndex < 27) {
                            ++selectedIndex;
                        }
                        descScrollY = -20;
                    } else if (!KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) && !KeyFlags.hitPointerRect(hitAreas[3])) {
                        if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                            shopPhase = 0;
                            selectedIndex = 0;
                        }
                    } else if (shopStock[selectedIndex + itemPage * 7] != -1) {
                        shopPhase = 2;
                    }
                } else if (shopPhase == 2) {
                    if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                        --cursorIndex;
                        if (cursorIndex < 0) {
                            cursorIndex = 1;
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        ++cursorIndex;
                        if (cursorIndex > 1) {
                            cursorIndex = 0;
                        }
                    } else {
                        short cost;
                        if (!KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) && !KeyFlags.hitPointerRect(hitAreas[3])) {
                            if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                                shopPhase = 1;
                                cursorIndex = 0;
                            }
                            break;
                        }

                        switch(cursorIndex) {
                            case 0:
                                // Items rejected by ownsWeapon show message -34. Otherwise
                                // the price is column 11. Property 11 must cover it, and the price
                                // is subtracted before the item is added. With 500 and a price of
                                // 120, the player keeps 380 and returns to the grid, where another
                                // purchase is possible.
                                if (ownsWeapon(shopStock[selectedIndex + itemPage * 7])) {
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-34), 0);
                                } else {
                                    cost = ActionTable.getItemRow(shopStock[selectedIndex + itemPage * 7], 1)[11];
                                    if (player.getProperty(11, false) >= cost) {
                                        player.setProperty(false, true, 11, -cost);
                                        player.addItem(shopStock[selectedIndex + itemPage * 7], 1, true);
                                        System.out.println("m_Shop[m_Select_1]===" + shopStock[selectedIndex + itemPage * 7]);
                                        shopPhase = 1;
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-23), 0);
                                    } else {
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-21), 0);
                                    }
                                }
                                break;
                            case 1:
                                shopPhase = 1;
                                cursorIndex = 0;
                                break;
                            default:
                                break;
                        }

                    }
                }
                break;
            // Inventory page. In the tab state left goes to page 1 and right to page 13. The first
            // confirm focuses the category list 0–5, which refilters on every up or down. A second
            // confirm opens page 11 for the current category.
            case 10:
                if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                    selectedIndex = 0;
                    cursorIndex = 0;
                    rowOffset = 0;
                    itemPage = 0;
                    // Back always resets the cursors. If the category list had focus, it only
                    // drops back to the tab row instead of leaving the page.
                    if (listFocus) {
                        listFocus = false;
                        break;
                    }

                    background.setAction(12, 0);
                    setMode((byte) 0);
                } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                    if (!listFocus) {
                        listFocus = true;
                        itemList.removeAllElements();
                        filterByCategory(selectedIndex);
                        break;
                    } else {
                        bagPhase = 0;
                        setMode((byte) 11);
                    }
                }

                if (listFocus) {
                    if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                        if (selectedIndex > 0) {
                            --selectedIndex;
                        } else {
                            selectedIndex = 5;
                        }
                        filterByCategory(selectedIndex);
                    } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        if (selectedIndex < 5) {
                            ++selectedIndex;
                        } else {
                            selectedIndex = 0;
                        }
                        filterByCategory(selectedIndex);
                    }
                }

                if (!listFocus) {
                    if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                        setMode((byte) 1);
                        background.setAction(0, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                        setMode((byte) 13);
                        background.setAction(4, 0);
                    }
                }
                break;
            // Inventory grid with five columns and paging, using the same wrap rules as the forge
            // picker. Confirm on an empty cell returns at once. Confirm on a filled cell opens a
            // sell/cancel prompt with rowOffset at 0.
            case 11:
                if (bagPhase == 0) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        setMode((byte) 10);
                        cursorIndex = 0;
                        itemPage = 0;
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        if (itemList.size() <= cursorIndex + itemPage * 5) {
                            return;
                        }

                        bagPhase = 1;
                        rowOffset = 0;
                    } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                        if (cursorIndex > 4) {
                            cursorIndex -= 5;
                        } else if (itemPage > 0) {
                            --itemPage;
                        } else {
                            cursorIndex = 15;
                            itemPage = 7;
                        }
                        descScrollY = -20;
                    } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        if (cursorIndex < 15) {
                            cursorIndex += 5;
                        } else if (itemPage < 7) {
                            ++itemPage;
                        } else {
                            cursorIndex = 0;
                            itemPage = 0;
                        }
                        descScrollY = -20;
                    } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                        if (cursorIndex > 0) {
                            --cursorIndex;
                        }
                        descScrollY = -20;
                    } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                        if (cursorIndex < 19) {
                            ++cursorIndex;
                        }
                        descScrollY = -20;
                    }
                } else if (bagPhase == 1) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        bagPhase = 0;
                        rowOffset = 0;
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        switch(rowOffset) {
                            case 0:
                                if (cursorIndex + itemPage * 5 >= itemList.size()) {
                                    return;
                                }

                                // Price is column 11 of the item's data row, and selling gives
                                // cost / 4 of property 11 with integer division. A price of 130
                                // returns 32.
                                short cost = ActionTable.getItemRow((Integer)itemList.elementAt(cursorIndex + itemPage * 5), 1)[11];
                                int itemId;
                                // Item 18 is used on the weapon in slot 0 instead of being sold.
                                // It is refused with message -36 when that slot is empty and with
                                // -40 for weapon 162. Otherwise removeWuQiStones runs on the weapon and
                                // one item 18 is consumed.
                                if ((itemId = (Integer)itemList.elementAt(cursorIndex + itemPage * 5)) == 18) {
                                    if (player.equipItems[0] <= 0) {
                                        bagPhase = 0;
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-36), 0);
                                        System.out.println("请装备要清除石头的武器");
                                    } else {
                                        if (player.equipItems[0] == 162) {
                                            EventManager.activeEvents.insertElementAt(Event.findByEventId(-40), 0);
                                            System.out.println("终极武器无法使用星沙清除石头");
                                            return;
                                        }

                                        removeWuQiStones((short)player.equipItems[0]);
                                        player.addItem(itemId, -1, true);
                                        bagPhase = 0;
                                        filterByCategory(selectedIndex);
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-35), 0);
                                        System.out.println("石头已成功取下，请检查背包");
                                    }

                                    return;
                                }

                                // Ids accepted by isEventItem cannot be sold; message -37 is
                                // shown and the prompt stays open.
                                if (isEventItem(itemId)) {
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-37), 0);
                                    System.out.println("事件物品无法出售");
                                    return;
                                }

                                player.setProperty(false, true, 11, cost / 4);
                                player.addItem(itemId, -1, true);
                                // Runs after the sold item leaves the inventory, with the sold id
                                // as its argument.
                                clearWuQiStones((short)itemId);
                                bagPhase = 0;
                                filterByCategory(selectedIndex);
                                break;
                            case 1:
                                bagPhase = 0;
                                rowOffset = 0;
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                        --rowOffset;
                        if (rowOffset < 0) {
                            rowOffset = 1;
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        ++rowOffset;
                        if (rowOffset > 1) {
                            rowOffset = 0;
                        }
                    }
                }
                break;
            // Active magic page. In phase 0 left goes to page 10, right to page 5 and up to page
            // 13. Confirm enters the grid at cursor 10, and the return stops the grid block below
            // from reading the same press.
            case 12:
                if (activeMagicPhase == 0) {
                    if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                        bagPhase = 0;
                        setMode((byte) 10);
                        filterByCategory(0);
                        background.setAction(3, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                        passiveMagicPhase = 0;
                        setMode((byte) 5);
                        background.setAction(6, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                        passiveMagicPhase = 0;
                        setMode((byte) 13);
                        background.setAction(4, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        background.setAction(12, 0);
                        setMode((byte) 0);
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        activeMagicPhase = 1;
                        cursorIndex = 10;
                        return;
                    }
                }

                if (activeMagicPhase == 1) {
                    // 主动法术格子按行排列，数值为 cursorIndex 的取值
                    byte[] rowOne = new byte[]{10};
                    byte[] rowTwo = new byte[]{11, 12, 13};
                    byte[] rowThree = new byte[]{14, 15, 16};
                    byte[] rowFour = new byte[]{17, 18};
                    if (!KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) && !KeyFlags.hitPointerRect(hitAreas[4])) {
                        if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                            // The action list opens only when getActiveMagic returns a row for the
                            // highlighted id.
                            if (ActionTable.getActiveMagic(activeMagic[cursorIndex - 10]) != null) {
                                activeMagicPhase = 2;
                            }
                            return;
                        }

                        // Moving up keeps the column index: 16, the third cell of row three, goes
                        // to 13. From row two only 11 moves up (to 10). Because row one has one
                        // cell, its own loop never moves.
                        if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                            for(int i = 0; i < rowOne.length; ++i) {
                                if (cursorIndex == rowOne[i] && i > 0) {
                                    cursorIndex = rowOne[i - 1];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowTwo.length; ++i) {
                                if (cursorIndex == rowTwo[i] && i <= 0) {
                                    cursorIndex = rowOne[i];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowThree.length; ++i) {
                                if (cursorIndex == rowThree[i]) {
                                    cursorIndex = rowTwo[i];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowFour.length; ++i) {
                                if (cursorIndex == rowFour[i]) {
                                    cursorIndex = rowThree[i];
                                    return;
                                }
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                            // Moving down: 10 goes to 11. Row two maps 11, 12 and 13 to 14, 15 and
                            // 16. Row three moves only when row four has a cell at that position,
                            // so 14 goes to 17, 15 to 18, and 16 stays.
                            for(int i = 0; i < rowOne.length; ++i) {
                                if (cursorIndex == rowOne[i] && i < rowTwo.length - 1) {
                                    cursorIndex = rowTwo[i];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowTwo.length; ++i) {
                                if (cursorIndex == rowTwo[i] && i < rowThree.length) {
                                    cursorIndex = rowThree[i];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowThree.length; ++i) {
                                if (cursorIndex == rowThree[i] && i < rowFour.length) {
                                    cursorIndex = rowFour[i];
                                    return;
                                }
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                            // Left and right move within a row and stop at its ends. Row one has
                            // no entry in these loops, so cursor 10 never moves sideways.
                            for(int i = 0; i < rowTwo.length; ++i) {
                                if (cursorIndex == rowTwo[i] && i > 0) {
                                    cursorIndex = rowTwo[i - 1];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowThree.length; ++i) {
                                if (cursorIndex == rowThree[i] && i > 0) {
                                    cursorIndex = rowThree[i - 1];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowFour.length; ++i) {
                                if (cursorIndex == rowFour[i] && i > 0) {
                                    cursorIndex = rowFour[i - 1];
                                    return;
                                }
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                            for(int i = 0; i < rowTwo.length; ++i) {
                                if (cursorIndex == rowTwo[i] && i < rowTwo.length - 1) {
                                    cursorIndex = rowTwo[i + 1];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowThree.length; ++i) {
                                if (cursorIndex == rowThree[i] && i < rowThree.length - 1) {
                                    cursorIndex = rowThree[i + 1];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowFour.length; ++i) {
                                if (cursorIndex == rowFour[i] && i < rowFour.length - 1) {
                                    cursorIndex = rowFour[i + 1];
                                    return;
                                }
                            }
                        }
                    } else {
                        activeMagicPhase = 0;
                        selectedIndex = 0;
                        cursorIndex = 0;
                        rowOffset = 0;
                        itemPage = 0;
                    }
                }

                if (activeMagicPhase == 2) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        activeMagicPhase = 1;
                        rowOffset = 0;
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        // Options are 0 upgrade, 1 assign to a battle slot, 2 info and 3 back. Up
                        // and down wrap across all four.
                        switch(rowOffset) {
                            case 0:
                                int itemCount = Actor.getItemCount(0);
                                int level = player.getProperty(12, false);
                                short[] data;
                                // Checks run in order. Column 9 equal to column 8 refuses with
                                // -13. Property 12 below column 6 gives -16. With a prerequisite
                                // in column 12, that magic's column 8 must be non-zero (-15).
                                // Actor.getItemCount(0) must reach column 10 (-14).
                                if ((data = ActionTable.getActiveMagic(activeMagic[cursorIndex - 10]))[9] == data[8]) {
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-13), 0);
                                } else if (level >= data[6]) {
                                    if (data[12] != -1) {
                                        System.out.println("data===" + data.length);
                                        System.out.println("data[Tools.MAGIC_ACTIVE_OPENCONDITION] - 1===" + (data[12] - 1));
                                        System.out.println("m_ActiveMagic[data[Tools.MAGIC_ACTIVE_OPENCONDITION] - 1]===" + activeMagic[data[12] - 1]);
                                        if (ActionTable.getActiveMagic(activeMagic[data[12] - 1])[8] == 0) {
                                            EventManager.activeEvents.insertElementAt(Event.findByEventId(-15), 0);
                                            return;
                                        }

                                        if (itemCount < data[10]) {
                                            EventManager.activeEvents.insertElementAt(Event.findByEventId(-14), 0);
                                            return;
                                        }

                                        System.out.println("sp===" + itemCount);
                                        int nextId = data[14];
                                        System.out.println("nextlv===" + nextId);
                                        // Upgrading swaps in the next-level id from column 14 and
                                        // removes column 10's amount of item 0. For example, a
                                        // cost of 3 calls addItem(0, -3). A battle slot holding
                                        // the skill follows the upgrade, as in the branch below.
                                        byte slot = findMagicSlot(activeMagic[cursorIndex - 10]);
                                        boolean bound = Battle.player.magicSlots[slot] == activeMagic[cursorIndex - 10];
                                        activeMagic[cursorIndex - 10] = (short)nextId;
                                        if (bound) {
                                            Battle.player.magicSlots[slot] = activeMagic[cursorIndex - 10];
                                        }
                                        player.addItem(0, -data[10], true);
                                        activeMagicPhase = 1;
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-51), 0);
                                    } else if (itemCount >= data[10]) {
                                        int nextId = data[14];
                                        // Finds the battle slot before the id is overwritten,
                                        // because it searches by the old id. The slot then
                                        // receives the new id, so an equipped copy follows the
                                        // upgrade.
                                        // findMagicSlot answers 0 for a skill in no slot too, so
                                        // slot 0 is only written when it holds the skill.
                                        byte slot = findMagicSlot(activeMagic[cursorIndex - 10]);
                                        boolean bound = Battle.player.magicSlots[slot] == activeMagic[cursorIndex - 10];
                                        activeMagic[cursorIndex - 10] = (short)nextId;
                                        if (bound) {
                                            Battle.player.magicSlots[slot] = activeMagic[cursorIndex - 10];
                                        }
                                        player.addItem(0, -data[10], true);
                                        activeMagicPhase = 1;
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-51), 0);
                                    } else {
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-14), 0);
                                    }
                                } else {
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-16), 0);
                                }
                                break;
                            case 1:
                                // Assigning requires column 8 to be non-zero, otherwise message
                                // -17 is shown. itemPage is reset so the slot chooser starts at
                                // slot 0.
                                if (ActionTable.getActiveMagic(activeMagic[cursorIndex - 10])[8] == 0) {
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-17), 0);
                                    return;
                                }

                                activeMagicPhase = 3;
                                itemPage = 0;
                                return;
                            case 2:
                                activeMagicPhase = 4;
                                background.setAction(15, 0);
                                return;
                            case 3:
                                activeMagicPhase = 1;
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                        --rowOffset;
                        if (rowOffset < 0) {
                            rowOffset = 3;
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        ++rowOffset;
                        if (rowOffset > 3) {
                            rowOffset = 0;
                        }
                    }
                }

                if (activeMagicPhase == 3) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        activeMagicPhase = 2;
                        itemPage = 0;
                        background.setAction(5, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        // Clears every battle slot already holding this id before writing the
                        // chosen one. Each active magic therefore occupies at most one of the
                        // slots.
                        for(int i = 0; i < Battle.player.magicSlots.length; ++i) {
                            if (Battle.player.magicSlots[i] == activeMagic[cursorIndex - 10]) {
                                Battle.player.magicSlots[i] = -1;
                            }
                        }

                        for(int i = 0; i < activeMagic.length; ++i) {
                            System.out.println("m_ActiveMagic[" + i + "]====" + activeMagic[i]);
                        }

                        System.out.println("m_Select_2==" + cursorIndex);
                        System.out.println("m_ActiveMagic[m_Select_2 - 10]===" + activeMagic[cursorIndex - 10]);
                        System.out.println("m_Select_4===" + itemPage);
                        Battle.player.magicSlots[itemPage] = activeMagic[cursorIndex - 10];
                        activeMagicPhase = 2;
                        itemPage = 0;
                    } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                        // Chooses among four slots, 0 to 3, wrapping on up and down.
                        --itemPage;
                        if (itemPage < 0) {
                            itemPage = 3;
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        ++itemPage;
                        if (itemPage > 3) {
                            itemPage = 0;
                        }
                    }
                }

                // Info view; either soft key returns to the grid and restores backdrop action 5.
                if (activeMagicPhase == 4) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        activeMagicPhase = 1;
                        background.setAction(5, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        activeMagicPhase = 1;
                        background.setAction(5, 0);
                    }
                }
                break;
            // Passive magic page. Confirm in phase 0 needs EventManager.systemValues[0] of at least 15
            // (message -27), then starts the grid at cursor 1.
            case 13:
                if (passiveMagicPhase == 0) {
                    if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                        activeMagicPhase = 0;
                        filterByCategory(0);
                        setMode((byte) 10);
                        background.setAction(3, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                        setMode((byte) 5);
                        background.setAction(6, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        setMode((byte) 12);
                        background.setAction(5, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        background.setAction(12, 0);
                        setMode((byte) 0);
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        if (EventManager.systemValues[0] < 15) {
                            EventManager.activeEvents.insertElementAt(Event.findByEventId(-27), 0);
                            return;
                        }

                        passiveMagicPhase = 1;
                        cursorIndex = 1;
                        return;
                    }
                }

                if (passiveMagicPhase == 1) {
                    // 被动法术格子按行排列，数值为 cursorIndex 的取值
                    byte[] rowOne = new byte[]{1};
                    byte[] rowTwo = new byte[]{2, 3};
                    byte[] rowThree = new byte[]{4, 5, 6};
                    byte[] rowFour = new byte[]{7, 8};
                    if (!KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) && !KeyFlags.hitPointerRect(hitAreas[4])) {
                        if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                            // The action list opens only when getPassiveMagic returns a row for
                            // the highlighted id.
                            if (ActionTable.getPassiveMagic(passiveMagic[cursorIndex - 1]) != null) {
                                passiveMagicPhase = 2;
                            }
                            return;
                        }

                        // The passive grid is narrower than the active one. Up moves only 2 to 1,
                        // 4 to 2, 7 to 4 and 8 to 5. Down moves only 1 to 2, 2 to 4, 3 to 5 and 4
                        // to 7. Every other cell stays put.
                        if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                            for(int i = 0; i < rowTwo.length; ++i) {
                                if (cursorIndex == rowTwo[i] && i <= 0) {
                                    cursorIndex = rowOne[i];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowThree.length; ++i) {
                                if (cursorIndex == rowThree[i] && i < rowTwo.length - 1) {
                                    cursorIndex = rowTwo[i];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowFour.length; ++i) {
                                if (cursorIndex == rowFour[i]) {
                                    cursorIndex = rowThree[i];
                                    return;
                                }
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                            for(int i = 0; i < rowOne.length; ++i) {
                                if (cursorIndex == rowOne[i] && i < rowTwo.length - 1) {
                                    cursorIndex = rowTwo[i];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowTwo.length; ++i) {
                                if (cursorIndex == rowTwo[i] && i < rowThree.length - 1) {
                                    cursorIndex = rowThree[i];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowThree.length; ++i) {
                                if (cursorIndex == rowThree[i] && i < rowFour.length - 1) {
                                    cursorIndex = rowFour[i];
                                    return;
                                }
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                            for(int i = 0; i < rowTwo.length; ++i) {
                                if (cursorIndex == rowTwo[i] && i > 0) {
                                    cursorIndex = rowTwo[i - 1];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowThree.length; ++i) {
                                if (cursorIndex == rowThree[i] && i > 0) {
                                    cursorIndex = rowThree[i - 1];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowFour.length; ++i) {
                                if (cursorIndex == rowFour[i] && i > 0) {
                                    cursorIndex = rowFour[i - 1];
                                    return;
                                }
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                            for(int i = 0; i < rowTwo.length; ++i) {
                                if (cursorIndex == rowTwo[i] && i < rowTwo.length - 1) {
                                    cursorIndex = rowTwo[i + 1];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowThree.length; ++i) {
                                if (cursorIndex == rowThree[i] && i < rowThree.length - 1) {
                                    cursorIndex = rowThree[i + 1];
                                    return;
                                }
                            }

                            for(int i = 0; i < rowFour.length; ++i) {
                                if (cursorIndex == rowFour[i] && i < rowFour.length - 1) {
                                    cursorIndex = rowFour[i + 1];
                                    return;
                                }
                            }
                        }
                    } else {
                        passiveMagicPhase = 0;
                        selectedIndex = 0;
                        cursorIndex = 0;
                        rowOffset = 0;
                        itemPage = 0;
                    }
                }

                if (passiveMagicPhase == 2) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        passiveMagicPhase = 1;
                        rowOffset = 0;
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        // Options are 0 upgrade, 1 info and 2 back. Up and down wrap across the
                        // three.
                        switch(rowOffset) {
                            case 0:
                                int itemCount = Actor.getItemCount(1);
                                int level = player.getProperty(12, false);
                                short[] data;
                                // Same gate order as the active page, with other columns. Column
                                // 11 equal to 10 gives -13. Property 12 below column 15 gives -16.
                                // A prerequisite in column 13 needs its column 10 non-zero (-15).
                                // getItemCount(1) must reach column 12 (-18).
                                if ((data = ActionTable.getPassiveMagic(passiveMagic[cursorIndex - 1]))[11] == data[10]) {
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-13), 0);
                                } else if (level >= data[15]) {
                                    if (data[13] != -1) {
                                        if (ActionTable.getPassiveMagic(passiveMagic[data[13] - 1])[10] == 0) {
                                            System.out.println("m_PassiveMagic[data[Tools.MAGIC_PASSIVE_OPENCONDITION] - 1]===" + passiveMagic[data[13] - 1]);
                                            System.out.println("====" + ActionTable.getPassiveMagic(passiveMagic[data[13] - 1])[10]);
                                            EventManager.activeEvents.insertElementAt(Event.findByEventId(-15), 0);
                                            return;
                                        }

                                        if (itemCount < data[12]) {
                                            EventManager.activeEvents.insertElementAt(Event.findByEventId(-18), 0);
                                            return;
                                        }

                                        short nextId = data[14];
                                        short[] nextRow = ActionTable.getPassiveMagic(nextId);
                                        passiveMagic[cursorIndex - 1] = nextId;
                                        // Each of properties 0 to 9 gains the next level's
                                        // percentage of base stat [k][0], truncated. For example,
                                        // 10 percent of 255 adds 25. The amount of item 1 removed
                                        // is column 12 of the next level's row, while the check
                                        // above used column 12 of the current row.
                                        player.setProperty(false, true, 0, nextRow[0] * player.propertyData[0][0] / 100);
                                        player.setProperty(false, true, 1, nextRow[1] * player.propertyData[1][0] / 100);
                                        player.setProperty(false, true, 2, nextRow[2] * player.propertyData[2][0] / 100);
                                        player.setProperty(false, true, 3, nextRow[3] * player.propertyData[3][0] / 100);
                                        player.setProperty(false, true, 4, nextRow[4] * player.propertyData[4][0] / 100);
                                        player.setProperty(false, true, 5, nextRow[5] * player.propertyData[5][0] / 100);
                                        player.setProperty(false, true, 6, nextRow[6] * player.propertyData[6][0] / 100);
                                        player.setProperty(false, true, 7, nextRow[7] * player.propertyData[7][0] / 100);
                                        player.setProperty(false, true, 8, nextRow[8] * player.propertyData[8][0] / 100);
                                        player.setProperty(false, true, 9, nextRow[9] * player.propertyData[9][0] / 100);
                                        player.addItem(1, -nextRow[12], true);
                                        passiveMagicPhase = 1;
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-51), 0);
                                    } else if (itemCount >= data[12]) {
                                        short nextId = data[14];
                                        short[] nextRow = ActionTable.getPassiveMagic(nextId);
                                        passiveMagic[cursorIndex - 1] = nextId;
                                        player.setProperty(false, true, 0, nextRow[0] * player.propertyData[0][0] / 100);
                                        player.setProperty(false, true, 1, nextRow[1] * player.propertyData[1][0] / 100);
                                        player.setProperty(false, true, 2, nextRow[2] * player.propertyData[2][0] / 100);
                                        player.setProperty(false, true, 3, nextRow[3] * player.propertyData[3][0] / 100);
                                        player.setProperty(false, true, 4, nextRow[4] * player.propertyData[4][0] / 100);
                                        player.setProperty(false, true, 5, nextRow[5] * player.propertyData[5][0] / 100);
                                        player.setProperty(false, true, 6, nextRow[6] * player.propertyData[6][0] / 100);
                                        player.setProperty(false, true, 7, nextRow[7] * player.propertyData[7][0] / 100);
                                        player.setProperty(false, true, 8, nextRow[8] * player.propertyData[8][0] / 100);
                                        player.setProperty(false, true, 9, nextRow[9] * player.propertyData[9][0] / 100);
                                        player.addItem(1, -nextRow[12], true);
                                        passiveMagicPhase = 1;
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-51), 0);
                                    } else {
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-18), 0);
                                    }
                                } else {
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-16), 0);
                                }
                                break;
                            case 1:
                                passiveMagicPhase = 3;
                                background.setAction(15, 0);
                                rowOffset = 0;
                                return;
                            case 2:
                                rowOffset = 0;
                                passiveMagicPhase = 1;
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                        --rowOffset;
                        if (rowOffset < 0) {
                            rowOffset = 2;
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        ++rowOffset;
                        if (rowOffset > 2) {
                            rowOffset = 0;
                        }
                    }
                }

                if (passiveMagicPhase == 3) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        passiveMagicPhase = 1;
                        background.setAction(4, 0);
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        passiveMagicPhase = 1;
                        background.setAction(4, 0);
                    }
                }
                break;
            // Grid of seven columns by four rows, selectedIndex 0–27, with no paging. Up and down
            // stop at the edges instead of wrapping. Confirm opens the purchase prompt only for a
            // cell that is not -1.
            case 14:
                if (npcShopPhase == 0) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        background.setAction(12, 0);
                        setMode((byte) 0);
                        selectedIndex = 0;
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        if (GameMenu.npcShopStock[selectedIndex] != -1) {
                            npcShopPhase = 1;
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                        if (selectedIndex > 6) {
                            selectedIndex -= 7;
                        }
                        descScrollY = -20;
                    } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        if (selectedIndex < 21) {
                            selectedIndex += 7;
                        }
                        descScrollY = -20;
                    } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                        if (selectedIndex > 0) {
                            --selectedIndex;
                        }
                        descScrollY = -20;
                    } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                        if (selectedIndex < 27) {
                            ++selectedIndex;
                        }
                        descScrollY = -20;
                    }
                } else if (npcShopPhase == 1) {
                    if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                        --cursorIndex;
                        if (cursorIndex < 0) {
                            cursorIndex = 1;
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                        ++cursorIndex;
                        if (cursorIndex > 1) {
                            cursorIndex = 0;
                        }
                    } else if (cursorIndex == 0 && (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3]))) {
                        // Confirm buys the highlighted cell at the price in column 11, checked
                        // against property 11 and deducted before the item is added. cursorIndex
                        // must be 0 for it; on row 1 confirm closes the prompt, as soft right does.
                        short cost = ActionTable.getItemRow(GameMenu.npcShopStock[selectedIndex], 1)[11];
                        if (player.getProperty(11, false) >= cost) {
                            player.setProperty(false, true, 11, -cost);
                            player.addItem(GameMenu.npcShopStock[selectedIndex], 1, true);
                            npcShopPhase = 0;
                            EventManager.activeEvents.insertElementAt(Event.findByEventId(-23), 0);
                        } else {
                            EventManager.activeEvents.insertElementAt(Event.findByEventId(-21), 0);
                        }
                    } else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT | KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[4]) || KeyFlags.hitPointerRect(hitAreas[3])) {
                        npcShopPhase = 0;
                        cursorIndex = 0;
                    }
                }
                break;
            // Every key and area combination here ends in the same reset: dropIds is zeroed and
            // the page returns to page 0. Which soft key or pointer area is used does not matter.
            case 15:
                if (!KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) && !KeyFlags.hitPointerRect(hitAreas[3])) {
                    if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                        for(int i = 0; i < dropIds.length; ++i) {
                            dropIds[i] = 0;
                        }
                        setMode((byte) 0);
                        background.setAction(12, 0);
                    }
                    break;
                }

                for(int i = 0; i < dropIds.length; ++i) {
                    dropIds[i] = 0;
                }
                setMode((byte) 0);
                background.setAction(12, 0);
                break;
            // Any soft key or pointer button returns to page 1 with backdrop action 0.
            case 16:
                if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                    setMode((byte) 1);
                    background.setAction(0, 0);
                } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                    setMode((byte) 1);
                    background.setAction(0, 0);
                }
                break;
            // Closes on a soft key, when the world's events have finished, when a skip is
            // requested, or once animTick reaches 15 * levelUpSeconds. animTick is cleared on every
            // close.
            case 17:
                if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.isPressed(KeyFlags.SOFT_LEFT) || EventManager.INSTANCE.messageBox.focus || EventManager.hasRunningEvent()) {
                    background.setAction(12, 0);
                    setMode((byte) 0);
                    animTick = 0;
                }

                if (animTick >= 15 * levelUpSeconds) {
                    background.setAction(12, 0);
                    setMode((byte) 0);
                    animTick = 0;
                }
                break;
            case 18:
                break;
            // Marks the help scene dismissed before returning to page 7. Soft left, soft right or
            // the back area all close it.
            case 19:
                if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT) || KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                    helpScreen.dismissed = true;
                    setMode((byte) 7);
                    background.setAction(11, 0);
                }
                break;
            // Any key leaves for loading tip 1 and resets ScreenEffects. It sets the same resetOnExit
            // and heroPreview values as page 7's option 3.
            case 20:
                if (KeyFlags.anyPressed()) {
                    GameCanvas.startLoading(1);
                    resetOnExit = true;
                    heroPreview = null;
                    ScreenEffects.reset();
                }
                break;
            case 21:
                if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                    selectedIndex = 0;
                    setMode((byte) 7);
                    background.setAction(11, 0);
                } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                    if (selectedIndex > 0) {
                        --selectedIndex;
                    } else {
                        selectedIndex = 5;
                    }
                } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                    if (selectedIndex < 5) {
                        ++selectedIndex;
                    } else {
                        selectedIndex = 0;
                    }
                } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE_ALT | KeyFlags.FIRE) || KeyFlags.hitPointerRect(hitAreas[3])) {
                    // Option 0 opens page 26. Options 1 to 3 enter shop stages 8, 4 and 0, but
                    // only while their ShopMenu.purchaseFlags entry is 0; otherwise they show -28.
                    // Options 4 and 5 always enter stages 6 and 2.
                    switch(selectedIndex) {
                        case 0:
                            setMode((byte) 26);
                            background.setAction(20, 0);
                            break;
                        case 1:
                            if (ShopMenu.purchaseFlags[0] == 0) {
                                setMode((byte) 30);
                                ShopMenu.setStage((byte) 8);
                            } else {
                                EventManager.activeEvents.insertElementAt(Event.findByEventId(-28), 0);
                            }
                            break;
                        case 2:
                            if (ShopMenu.purchaseFlags[1] == 0) {
                                setMode((byte) 30);
                                ShopMenu.setStage((byte) 4);
                            } else {
                                EventManager.activeEvents.insertElementAt(Event.findByEventId(-28), 0);
                            }
                            break;
                        case 3:
                            if (ShopMenu.purchaseFlags[2] == 0) {
                                setMode((byte) 30);
                                ShopMenu.setStage((byte) 0);
                            } else {
                                EventManager.activeEvents.insertElementAt(Event.findByEventId(-28), 0);
                            }
                            break;
                        case 4:
                            setMode((byte) 30);
                            ShopMenu.setStage((byte) 6);
                            break;
                        case 5:
                            setMode((byte) 30);
                            ShopMenu.setStage((byte) 2);
                    }

                    // Clears all pressed keys after handing over to the shop, so this press is not
                    // handled again.
                    KeyFlags.clearAll();
                }
                break;
            // Inlay page. In phase 0 up goes to page 5, left to page 13 and right to page 4.
            // Confirm enters phase 1, which first asks for a weapon and then shows the four holes
            // plus two buttons.
            case 22:
                switch(inlayPhase) {
                    case 0:
                        if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                            setMode((byte) 5);
                            background.setAction(6, 0);
                        } else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                            background.setAction(12, 0);
                            setMode((byte) 0);
                            inlayPhase = 0;
                        } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                            setMode((byte) 13);
                            background.setAction(4, 0);
                        } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                            setMode((byte) 4);
                            background.setAction(8, 0);
                        } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                            inlayPhase = 1;
                        }
                        break;
                    case 1:
                        if (inlayWeaponId != -1) {
                            // Holes 0 to 3 wrap left and right, and down moves to button 4.
                            // Selection values 4 and 5 are the apply and cancel buttons below the
                            // holes.
                            if (selectedIndex <= 3) {
                                if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                                    --selectedIndex;
                                    if (selectedIndex < 0) {
                                        selectedIndex = 3;
                                    }
                                    return;
                                } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                                    ++selectedIndex;
                                    if (selectedIndex > 3) {
                                        selectedIndex = 0;
                                    }
                                    return;
                                } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                                    if (selectedIndex > 3) {
                                        selectedIndex = 0;
                                    }
                                    return;
                                } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                                    selectedIndex = 4;
                                    return;
                                } else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                                    // Back from the holes drops the weapon and clears both stone
                                    // arrays. The phase stays at 1, so the next call shows the
                                    // weapon prompt.
                                    inlayPhase = 1;
                                    inlayWeaponId = -1;
                                    selectedIndex = 0;

                                    for(int i = 0; i < addedStones.length; ++i) {
                                        addedStones[i] = -1;
                                    }

                                    for(int i = 0; i < holeStones.length; ++i) {
                                        holeStones[i] = -1;
                                    }
                                    return;
                                } else if (!KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) && !KeyFlags.hitPointerRect(hitAreas[3])) {
                                    return;
                                }

                                if (selectedIndex == 3) {
                                    // Hole 3 opens only when column 12 of the weapon's row is 1 or
                                    // canSaveGame() is true, otherwise message -58. Any hole
                                    // holding a stone (value 0 or more) gives -33 instead of the
                                    // stone picker.
                                    if (getWuQiRow(inlayWeaponId)[12] != 1 && !canSaveGame()) {
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-58), 0);
                                        System.out.println("武器未开启，不能附魔");
                                    } else if (wuQiTable[findWuQiIndex(inlayWeaponId)][selectedIndex + 13] < 0) {
                                        background.setAction(3, 0);
                                        filterByCategory(5);
                                        inlayPhase = 3;
                                    } else {
                                        System.out.println("武器洞" + (selectedIndex + 1) + "已有石头不能再镶嵌");
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-33), 0);
                                    }
                                } else if (wuQiTable[findWuQiIndex(inlayWeaponId)][selectedIndex + 13] < 0) {
                                    background.setAction(3, 0);
                                    filterByCategory(5);
                                    inlayPhase = 3;
                                } else {
                                    System.out.println("武器洞" + (selectedIndex + 1) + "已有石头不能再镶嵌");
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-33), 0);
                                }

                                cursorIndex = 0;
                                itemPage = 0;
                                return;
                            }

                            // On the button row left selects 4, right selects 5 and up returns to
                            // hole 0.
                            if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                                selectedIndex = 4;
                                return;
                            } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                                selectedIndex = 5;
                                return;
                            } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                                selectedIndex = 0;
                                return;
                            } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                                // Button 5 only moves focus back to hole 0. Button 4 applies the
                                // chosen stones when hasAddedStones() is true and shows -32,
                                // keeping the weapon selected. Otherwise it drops the weapon and
                                // shows -31.
                                if (selectedIndex == 5) {
                                    selectedIndex = 0;
                                    return;
                                }

                                if (hasAddedStones()) {
                                    inlayStones(inlayWeaponId);
                                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-32), 0);
                                    return;
                                }

                                selectedIndex = 0;
                                inlayPhase = 1;
                                inlayWeaponId = -1;
                                System.out.println("未镶嵌任何石头");
                                EventManager.activeEvents.insertElementAt(Event.findByEventId(-31), 0);
                                return;
                            } else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                                selectedIndex = 0;
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                            background.setAction(3, 0);
                            inlayPhase = 2;
                            filterByCategory(0);
                        } else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                            // Back with no weapon chosen returns to phase 0, clearing holeStones and
                            // refiltering with selectedIndex, which is 0 at that point.
                            inlayPhase = 0;
                            inlayWeaponId = -1;
                            selectedIndex = 0;

                            for(int i = 0; i < holeStones.length; ++i) {
                                holeStones[i] = -1;
                            }

                            filterByCategory(selectedIndex);
                        }
                        break;
                    case 2:
                    case 3:
                        if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT) || KeyFlags.hitPointerRect(hitAreas[3])) {
                            if (itemList.size() > cursorIndex + itemPage * 5) {
                                int count;
                                if (inlayPhase == 2) {
                                    // Weapon 162 is refused with message -41. Any other weapon
                                    // copies its hole columns, starting at 13, into holeStones, one
                                    // per entry, and goes back to the hole view.
                                    inlayWeaponId = (short)((Integer)itemList.elementAt(cursorIndex + itemPage * 5)).intValue();
                                    if (inlayWeaponId != 162) {
                                        for(int i = 0; i < holeStones.length; ++i) {
                                            holeStones[i] = wuQiTable[findWuQiIndex(inlayWeaponId)][i + 13];
                                        }

                                        background.setAction(7, 0);
                                        inlayPhase = 1;
                                    } else {
                                        System.out.println("终极武器无法镶嵌石头");
                                        inlayWeaponId = -1;
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-41), 0);
                                    }
                                } else {
                                    holeStones[selectedIndex] = (Integer)itemList.elementAt(cursorIndex + itemPage * 5);
                                    addedStones[selectedIndex] = (Integer)itemList.elementAt(cursorIndex + itemPage * 5);
                                    // Holes 0 to 2 accept only stones passing isAttributeStone, and
                                    // hole 3 only those passing isEnchantStone; other stones show
                                    // -22. A valid stone is still undone without a message when
                                    // its inventory count is below countAddedStones for that stone.
                                    count = ActionTable.countOf((Integer)itemList.elementAt(cursorIndex + itemPage * 5));
                                    System.out.println("itemcount===" + count);
                                    System.out.println("getXQNum(m_DuanZaoXQ[m_Select_1][0])===" + countAddedStones(holeStones[selectedIndex]));
                                    if (selectedIndex < 3) {
                                        if (isAttributeStone(holeStones[selectedIndex])) {
                                            if (count < countAddedStones(addedStones[selectedIndex])) {
                                                holeStones[selectedIndex] = -1;
                                                addedStones[selectedIndex] = -1;
                                            } else {
                                                background.setAction(7, 0);
                                                inlayPhase = 1;
                                            }
                                        } else {
                                            holeStones[selectedIndex] = -1;
                                            addedStones[selectedIndex] = -1;
                                            System.out.println("操作错误，不是属性石头");
                                            EventManager.activeEvents.insertElementAt(Event.findByEventId(-22), 0);
                                        }
                                    } else if (isEnchantStone(holeStones[selectedIndex])) {
                                        if (count < countAddedStones(addedStones[selectedIndex])) {
                                            holeStones[selectedIndex] = -1;
                                            addedStones[selectedIndex] = -1;
                                        } else {
                                            background.setAction(7, 0);
                                            inlayPhase = 1;
                                        }
                                    } else {
                                        holeStones[selectedIndex] = -1;
                                        addedStones[selectedIndex] = -1;
                                        System.out.println("操作错误，不是附魔石头");
                                        EventManager.activeEvents.insertElementAt(Event.findByEventId(-22), 0);
                                    }
                                }
                            }

                            // Resets the picker cursor after every confirm, including one on an
                            // empty cell.
                            cursorIndex = 0;
                            itemPage = 0;
                        } else if (!KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) && !KeyFlags.hitPointerRect(hitAreas[4])) {
                            if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                                if (cursorIndex > 4) {
                                    cursorIndex -= 5;
                                } else if (itemPage > 0) {
                                    --itemPage;
                                } else {
                                    cursorIndex = 15;
                                    itemPage = 7;
                                }
                                descScrollY = -20;
                            } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                                if (cursorIndex < 15) {
                                    cursorIndex += 5;
                                } else if (itemPage < 7) {
                                    ++itemPage;
                                } else {
                                    cursorIndex = 0;
                                    itemPage = 0;
                                }
                                descScrollY = -20;
                            } else if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                                if (cursorIndex > 0) {
                                    --cursorIndex;
                                }
                                descScrollY = -20;
                            } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                                if (cursorIndex < 19) {
                                    ++cursorIndex;
                                }
                                descScrollY = -20;
                            }
                        } else {
                            background.setAction(7, 0);
                            inlayPhase = 1;
                            cursorIndex = 0;
                            itemPage = 0;
                        }
                }
                break;
            // In phase 0 left goes to page 4, right to page 9 and back to page 0. Only the confirm
            // keys enter phase 1; a pointer hit on the confirm area is not checked here.
            case 23:
                switch(mapPhase) {
                    case 0:
                        if (!KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) && !KeyFlags.hitPointerRect(hitAreas[4])) {
                            if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                                setMode((byte) 4);
                                background.setAction(8, 0);
                            } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                                setMode((byte) 9);
                                background.setAction(10, 0);
                            } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE | KeyFlags.FIRE_ALT)) {
                                mapPhase = 1;
                            }
                            break;
                        }

                        background.setAction(12, 0);
                        setMode((byte) 0);
                        break;
                    case 1:
                        // Looks up the record named by mapName. Each direction reads one of
                        // getWidth, getHeight, getX or getY from it and, when that value is 0 or
                        // more, stores it as the new mapName. The next call then finds that
                        // record.
                        NpcInfo npcInfo = NpcInfo.find(mapName);
                        if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4]) || findEntryByTypeId(Integer.parseInt(currentMapPath)) == null) {
                            mapPhase = 0;
                        }

                        if (KeyFlags.isPressed(KeyFlags.LEFT_ALT | KeyFlags.LEFT)) {
                            if (npcInfo.getWidth() >= 0) {
                                mapName = String.valueOf(npcInfo.getWidth());
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.RIGHT_ALT | KeyFlags.RIGHT)) {
                            if (npcInfo.getHeight() >= 0) {
                                mapName = String.valueOf(npcInfo.getHeight());
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                            if (npcInfo.getX() >= 0) {
                                mapName = String.valueOf(npcInfo.getX());
                            }
                        } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN) && npcInfo.getY() >= 0) {
                            mapName = String.valueOf(npcInfo.getY());
                        }
                }
                break;
            // Save page. Confirm clears the keys, refills HP and MP by the maxima of properties 0 and
            // 1 (read with the false flag) through heal, and writes Display.currentSlot
            // with saveSlot. It then returns to page 0, with message -25 if the slot was written.
            case 25:
                if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                    selectedIndex = 0;
                    setMode((byte) 0);
                    background.setAction(12, 0);
                    break;
                } else if (!KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE_ALT | KeyFlags.FIRE) && !KeyFlags.hitPointerRect(hitAreas[3])) {
                    break;
                }

                KeyFlags.clearAll();
                Actor actor = player;
                player.getProperty(0, true);
                int maxHp = player.getProperty(0, false);
                player.getProperty(1, true);
                heal(actor, maxHp, player.getProperty(1, false));
                boolean saved = saveSlot(Display.currentSlot);
                setMode((byte) 0);
                background.setAction(12, 0);
                if (saved) {
                    EventManager.activeEvents.insertElementAt(Event.findByEventId(-25), 0);
                }
                break;
            // Two offers, toggled by up and down. Offer 0 needs ShopMenu.getBonusLevel() of 6 or
            // more and offer 1 needs 8 or more. Each is guarded by its own ShopMenu flag, which is
            // set and saved with saveRecord, so it can be claimed once.
            case 26:
                if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                    selectedIndex = 0;
                    setMode((byte) 21);
                    background.setAction(19, 0);
                } else if (KeyFlags.isPressed(KeyFlags.UP_ALT | KeyFlags.UP)) {
                    if (selectedIndex > 0) {
                        --selectedIndex;
                    } else {
                        selectedIndex = 1;
                    }
                    descScrollY = 0;
                } else if (KeyFlags.isPressed(KeyFlags.DOWN_ALT | KeyFlags.DOWN)) {
                    if (selectedIndex > 0) {
                        selectedIndex = 0;
                    } else {
                        ++selectedIndex;
                    }
                    descScrollY = 0;
                } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE_ALT | KeyFlags.FIRE) || KeyFlags.hitPointerRect(hitAreas[3])) {
                    if (selectedIndex == 0) {
                        // Claiming offer 0 also sets World.progress[33] to 1 before the record is
                        // saved. A repeat or unmet claim only prints and stays on the page.
                        if (ShopMenu.getPurchaseTotal() >= 6 && !ShopMenu.vipActive) {
                            setMode((byte) 27);
                            background.setAction(16, 0);
                            ShopMenu.vipActive = true;
                            EventManager.systemValues[33] = 1;
                            ShopMenu.saveRecord();
                        } else if (ShopMenu.vipActive) {
                            System.out.println("已经领取过礼包");
                        } else {
                            System.out.println("礼包1未达成消费条件");
                        }
                    } else if (ShopMenu.getPurchaseTotal() >= 8 && !ShopMenu.tutorialDone) {
                        // Claiming offer 1 gives the battle player one item 208 before the flag is
                        // saved.
                        setMode((byte) 28);
                        background.setAction(16, 0);
                        ShopMenu.tutorialDone = true;
                        Battle.player.addItem(208, 1, true);
                        ShopMenu.saveRecord();
                    } else if (ShopMenu.tutorialDone) {
                        System.out.println("已经领取过礼包");
                    } else {
                        System.out.println("礼包1未达成消费条件");
                    }
                }
                break;
            // Both result pages return to page 26 on either soft key, with action 20 and the
            // highlight reset.
            case 27:
            case 28:
                if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointerRect(hitAreas[4])) {
                    selectedIndex = 0;
                    setMode((byte) 26);
                    background.setAction(20, 0);
                    break;
                }

                if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE_ALT | KeyFlags.FIRE) || KeyFlags.hitPointerRect(hitAreas[3])) {
                    selectedIndex = 0;
                    setMode((byte) 26);
                    background.setAction(20, 0);
                }
        }

    }

    /**
     * The shift moves in steps of 20 within 0 to 140. Seven increases from 0 reach 140, and an
     * eighth is ignored. A value below 20 would still drop by the full 20 and could go negative,
     * so the shift relies on starting at a multiple of 20.
     */
    private void shiftStatus(boolean increase) { // Slide the status panel by ±20
        if (increase) {
            if (statusShiftX < 140) {
                statusShiftX += 20;
            }
        } else if (statusShiftX > 0) {
            statusShiftX -= 20;
        }

    }

    /**
     * Same stepping as shiftStatus. From 40, two decreases give 0 and a third changes nothing.
     */
    public void shiftMinimap(boolean increase) { // Slide the minimap by ±20
        if (increase) {
            if (minimapShiftX < 140) {
                minimapShiftX += 20;
            }
        } else if (minimapShiftX > 0) {
            minimapShiftX -= 20;
        }

    }

    /**
     * Steps of 5 within 0 to 40, so eight increases from 0 fill it. The guard tests the value
     * before the step, which keeps multiples of 5 inside the range.
     */
    public void shiftHud(boolean increase) { // Slide the HUD down by ±5
        if (increase) {
            if (hudShiftY < 40) {
                hudShiftY += 5;
            }
        } else if (hudShiftY > 0) {
            hudShiftY -= 5;
        }

    }

    /*
     * Draws every screen of the in-game menu from one render method that switches on getMode(): the
     * field HUD, equipment and stat-comparison pages, the task list, forge and inlay pages, item
     * grids, active and passive skill pages, the drop list, gift and shop pages and a world
     * map. Each screen places its parts by adding offsets from findEntryByTypeId or
     * background.findFrameRecord to the shared anchors centerX and centerY. Most icons are cut from sprite
     * strips by clipping to one cell. The phase bytes and cursor fields are only read here; render
     * itself only advances descScrollY (shared description scrolling) and animTick. A fade
     * overlay, the mode 20 banner and the message box are drawn after the switch, so they always sit
     * on top.
     */

	/**
	 * Called once per frame with the whole screen. Many branches change the clip and the Display
	 * text colours and restore them only partly, so later drawing must set its own state.
	 */
	@Override
	public final void render(Graphics g) {
		// Drawn first so that every later layer, including drawBackground, covers it.
		GameMap.instance.paint(g);
		String s = null;
		// Mode 0 paints its own HUD over the backdrop, and mode 20 shows only the banner added
		// after the switch, so neither gets the shared menu background.
		if (getMode() != 0 && getMode() != 20) {
			drawBackground(g);
		}

		switch (getMode()) {
        case 0: {
            // If either flag differs from 1, mode 0 skips the whole HUD and shows only the
            // cheat-mode text and the status bar.
            if (inputMode == 1 && hudVisible == 1) {
            	background.draw(g, (Display.screenWidth / 2), (Display.screenHeight / 2) + hudShiftY);
            	avatarAnim.draw(g, (Display.screenWidth / 2) - statusShiftX, (Display.screenHeight / 2));
                
            	// Current level; it indexes Display.levelExp to get the experience needed for the
            	// next level.
            	int levelIndex = player.getProperty(12, false);
                
            	short[] SM_HP_MBar = findEntryByTypeId(1);
                // The bar width is a percentage of current over maximum, scaled to the image
                // width, truncated twice by integer division. With HP 45 of 60 the share is 75,
                // and on an 80 px image 75 * 80 / 100 = 60 px is shown. The maximum must be
                // nonzero, or the division throws ArithmeticException.
                int hpWidth = (player.getProperty(0, true) * 100) / player.getProperty(0, false);
                hpWidth = (hpWidth * hpBarImage.getWidth()) / 100;
                // The clip limits the full-width image to the computed fill, so at zero HP nothing
                // of the bar is drawn.
                g.setClip(SM_HP_MBar[0] + centerX - statusShiftX, SM_HP_MBar[1] + centerY, hpWidth, hpBarImage.getHeight());
                g.drawImage(hpBarImage, SM_HP_MBar[0] + centerX - statusShiftX, SM_HP_MBar[1] + centerY, Graphics.TOP | Graphics.LEFT);
                
                short[] SM_Mp_Mbar = findEntryByTypeId(2);
                // Same percentage-then-pixels scaling as HP, using MP and the mpBarImage
                // width.
                int iMpBar = player.getProperty(1, true) * 100 / player.getProperty(1, false);
                iMpBar = iMpBar * mpBarImage.getWidth() / 100;
                g.setClip(SM_Mp_Mbar[0] + centerX - statusShiftX, SM_Mp_Mbar[1] + centerY, iMpBar, mpBarImage.getHeight());
                g.drawImage(mpBarImage, SM_Mp_Mbar[0] + centerX - statusShiftX, SM_Mp_Mbar[1] + centerY, Graphics.TOP | Graphics.LEFT);
                
                short[] SM_Exp_Mbar = findEntryByTypeId(5);
                // Experience is measured against levelExp[level], not against a stored maximum.
                // With 30 of 120 needed the share is 25, giving 25 px on a 100 px image.
                int iExpBar = (player.getProperty(10, false) * 100) / Display.levelExp[levelIndex];
                iExpBar = (iExpBar * expImage.getWidth()) / 100;
                g.setClip(SM_Exp_Mbar[0] + centerX - statusShiftX, SM_Exp_Mbar[1] + centerY, iExpBar, expImage.getHeight());
                g.drawImage(expImage, SM_Exp_Mbar[0] + centerX - statusShiftX, SM_Exp_Mbar[1] + centerY, Graphics.TOP | Graphics.LEFT);
                
                short[] SM_HP_Lable = findEntryByTypeId(3);
                // drawFraction draws current over maximum with glyphs cut from uiDigitImage at width /
                // 11.
                Display.drawFraction(g, uiDigitImage, player.getProperty(0, true), player.getProperty(0, false), centerX + SM_HP_Lable[0] - statusShiftX, centerY + SM_HP_Lable[1], uiDigitImage.getWidth() / 11, uiDigitImage.getHeight());                
                
                short[] SM_Mp_Label = findEntryByTypeId(4);
                Display.drawFraction(g, uiDigitImage, player.getProperty(1, true), player.getProperty(1, false), centerX + SM_Mp_Label[0] - statusShiftX, centerY + SM_Mp_Label[1], uiDigitImage.getWidth() / 11, uiDigitImage.getHeight());
                
                short[] SM_Level_Label = findEntryByTypeId(0);
                Display.drawNumber(g, uiDigitImage, player.getProperty(12, false), centerX + SM_Level_Label[0] - statusShiftX, centerY + SM_Level_Label[1], uiDigitImage.getWidth() / 11, uiDigitImage.getHeight(), (Graphics.TOP | Graphics.LEFT));
                
                short[] SM_Exp_Label = findEntryByTypeId(6);
                Display.drawFraction(g, uiDigitImage, player.getProperty(10, false), Display.levelExp[player.getProperty(12, false)], centerX + SM_Exp_Label[0] - statusShiftX, centerY + SM_Exp_Label[1], uiDigitImage.getWidth() / 11, uiDigitImage.getHeight());
      
                // Shows one icon for each of the four-plus slots that is not -1. Slot i sits at
                // entry i + 7, so entries 7 and up must exist for every slot index.
                for (int i = 0; i < Battle.player.magicSlots.length; i++) {
                    if (Battle.player.magicSlots[i] != -1) {
                        short[] slotBox = findEntryByTypeId(i + 7);
                        byte skillFrame = ActionTable.frameOf(Battle.player.magicSlots[i]);
                        // The clip is one square cell centred on the entry. The strip is then
                        // moved left by frame * cell so that only that frame shows. With a 24 px
                        // cell and frame 3, the strip starts 72 px left of the cell and its fourth
                        // icon fills the clip.
                        g.setClip(centerX + slotBox[0] - itemIconImage.getHeight() / 2
                                , centerY + slotBox[1] - itemIconImage.getHeight() / 2 + hudShiftY
                                , itemIconImage.getHeight()
                                , itemIconImage.getHeight());
                        g.drawImage(skillIconImage, centerX + slotBox[0] - itemIconImage.getHeight() / 2 - skillFrame * itemIconImage.getHeight()
                                , centerY + slotBox[1] - itemIconImage.getHeight() / 2 + hudShiftY, Graphics.TOP | Graphics.LEFT);
                        // The bar is drawn after the icon, at the cell's top-left corner. Its
                        // corner is computed from skillIconImage's height, not itemIconImage's.
                        drawSkillCooldown(g, centerX + slotBox[0] - skillIconImage.getHeight() / 2, centerY + slotBox[1] - skillIconImage.getHeight() / 2 + hudShiftY, i);
                    }
                }                
                
                //数值标识
                short[] SM_Attack_Lable = findEntryByTypeId(7);
                // Constant values 1, 3, 7 and 9 are drawn 10 px up and left of entries 7 to 10.
                // The magic slot loop above uses the same entries for slots 0 to 3.
                Display.drawNumber(g, uiDigitImage, 1, -10 + centerX + SM_Attack_Lable[0], -10 + centerY + SM_Attack_Lable[1] + hudShiftY, uiDigitImage.getWidth() / 11, uiDigitImage.getHeight(), (Graphics.TOP | Graphics.LEFT));
                
                short[] SM_Defence_Label = findEntryByTypeId(8);
                Display.drawNumber(g, uiDigitImage, 3, -10 + centerX + SM_Defence_Label[0], -10 + centerY + SM_Defence_Label[1] + hudShiftY, uiDigitImage.getWidth() / 11, uiDigitImage.getHeight(), (Graphics.TOP | Graphics.LEFT));

                short[] SM_Dang_Label = findEntryByTypeId(9);
                Display.drawNumber(g, uiDigitImage, 7, -10 + centerX + SM_Dang_Label[0], -10 + centerY + SM_Dang_Label[1] + hudShiftY, uiDigitImage.getWidth() / 11, uiDigitImage.getHeight(), (Graphics.TOP | Graphics.LEFT));
               
                short[] SM_Speed_Label = findEntryByTypeId(10);
                Display.drawNumber(g, uiDigitImage, 9, -10 + centerX + SM_Speed_Label[0], -10 + centerY + SM_Speed_Label[1] + hudShiftY, uiDigitImage.getWidth() / 11, uiDigitImage.getHeight(), (Graphics.TOP | Graphics.LEFT));
       
                // Drawn after the fixed numbers and before the effect icons, so the icons cover
                // anything drawMinimap puts in the same place.
                this.drawMinimap(g);

                // When effect 6 is active, shows the icon taken from column 0 of item 6's row,
                // plus the item's count. The count is anchored bottom-right, 5 px right of the
                // cell's lower-right corner.
                if (Actor.getItemCount(6) > 0) {
                    SM_Attack_Lable = findEntryByTypeId(13);
                    int potions = ActionTable.countOf(6);
                    short itemFrame = ActionTable.getItemRow(6, 1)[0];
                    g.setClip(centerX + SM_Attack_Lable[0] - itemIconImage.getHeight() / 2
                            , centerY + SM_Attack_Lable[1] - itemIconImage.getHeight() / 2
                            , itemIconImage.getHeight() + hudShiftY
                            , itemIconImage.getHeight());
                    g.drawImage(itemIconImage, centerX + SM_Attack_Lable[0] - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                            , centerY + SM_Attack_Lable[1] - itemIconImage.getHeight() / 2 + hudShiftY, Graphics.TOP | Graphics.LEFT);
                    Display.drawNumber(g
                            ,uiDigitImage, potions
                            , centerX + SM_Attack_Lable[0] + itemIconImage.getHeight() / 2 + 5
                            , centerY + SM_Attack_Lable[1] + itemIconImage.getHeight() / 2 + hudShiftY
                            , uiDigitImage.getWidth() / 11
                            , uiDigitImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                }
                
                // Same layout as the effect 6 block, for effect 5 and item 5 at entry 17.
                if (Actor.getItemCount(5) > 0) {
                    SM_Defence_Label = findEntryByTypeId(17);
                    int potions = ActionTable.countOf(5);
                    short itemFrame = ActionTable.getItemRow(5, 1)[0];
                    g.setClip(centerX + SM_Defence_Label[0] - itemIconImage.getHeight() / 2
                            , centerY + SM_Defence_Label[1] - itemIconImage.getHeight() / 2
                            , itemIconImage.getHeight() + hudShiftY
                            , itemIconImage.getHeight());
                    g.drawImage(itemIconImage, centerX + SM_Defence_Label[0] - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                            , centerY + SM_Defence_Label[1] - itemIconImage.getHeight() / 2 + hudShiftY
                            , Graphics.TOP | Graphics.LEFT);
                    Display.drawNumber(g
                            , uiDigitImage
                            , potions
                            , centerX + SM_Defence_Label[0] + itemIconImage.getHeight() / 2 + 5
                            , centerY + SM_Defence_Label[1] + itemIconImage.getHeight() / 2 + hudShiftY
                            , uiDigitImage.getWidth() / 11
                            , uiDigitImage.getHeight()
                            , Graphics.BOTTOM | Graphics.RIGHT);
                }
                // Entry 14 shows strip cell 53. The clip is reset before titleImage is drawn so
                // the title, placed 10 px up and left of the entry, is not cut down to the icon
                // cell.
                short[] taskFrame = findEntryByTypeId(14);
                g.setClip(centerX + taskFrame[0] - itemIconImage.getHeight() / 2
                        , centerY + taskFrame[1] - itemIconImage.getHeight() / 2
                        , itemIconImage.getHeight() + hudShiftY
                        , itemIconImage.getHeight());
                g.drawImage(itemIconImage, centerX + taskFrame[0] - itemIconImage.getHeight() / 2 - 53 * itemIconImage.getHeight()
                        , centerY + taskFrame[1] - itemIconImage.getHeight() / 2 + hudShiftY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                g.drawImage(titleImage, -10 + centerX + taskFrame[0], -10 + centerY + taskFrame[1] + hudShiftY, Graphics.TOP | Graphics.LEFT);

                // Entry 16 repeats the pattern with strip cell 17 and tipImage.
                short[] SM_Gem_Label = findEntryByTypeId(16);
                g.setClip(centerX + SM_Gem_Label[0] - itemIconImage.getHeight() / 2
                        , centerY + SM_Gem_Label[1] - itemIconImage.getHeight() / 2
                        , itemIconImage.getHeight() + hudShiftY
                        , itemIconImage.getHeight());
                g.drawImage(itemIconImage, centerX + SM_Gem_Label[0] - itemIconImage.getHeight() / 2 - 17 * itemIconImage.getHeight()
                        , centerY + SM_Gem_Label[1] - itemIconImage.getHeight() / 2 + hudShiftY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                g.drawImage(tipImage, -10 + centerX + SM_Gem_Label[0], -10 + centerY + SM_Gem_Label[1] + hudShiftY, Graphics.TOP | Graphics.LEFT);
                
                //绘制Buff状态的Icon
                short[] buffIconStartArea = findEntryByTypeId(15);
                // Counts the buffs drawn so far. Active buffs stack downward with no gaps: if only
                // slots 0 and 2 are active, they take rows 0 and 1.
                int buffRow = 0;
                int buffX = centerX + buffIconStartArea[0];
                int buffY = centerY + buffIconStartArea[1];
                for (int i = 0; i < player.buffSlots.length; i++) {
                    if (player.buffSlots[i][0] != -1) {
                        // The frame comes from the buff's fourth column, and the strip is moved up
                        // by frame * row height. With 12 px rows, frame 4 and the second drawn
                        // buff, the clip covers y + 12 and the strip starts at y - 48 + 12.
                        byte buffFrame = ActionTable.frameOf(player.buffSlots[i][3]);
                        int buffIconHeight = buffIconImage.getHeight() / 11;
                        g.setClip(buffX, buffY + buffRow * buffIconHeight, buffIconImage.getWidth(), buffIconHeight);
                        g.drawImage(buffIconImage, buffX, buffY - buffFrame * buffIconHeight + buffRow * buffIconHeight, Graphics.TOP | Graphics.LEFT);
                        buffRow++;
                    }
                }
                // The full-screen clip must be restored before drawAutoUseHint, or the hint would
                // be cut to the last buff row.
                g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                
                this.drawAutoUseHint(g);
            }
            
            // Drawn in mode 0 whatever the HUD flags say. Text colours swap on odd and even frames
            // so the escaped label flashes.
            if (CheatCodes.cheatMode) {
                if (GameCanvas.frameCounter % 2 != 0) {
                    Display.setTextColors(-1, 0xffff);
                } else {
                    Display.setTextColors(-1, 0xff00ff);
                }
                Display.drawText(g, "\u5df2\u5f00\u542f\u79d8\u7c4d\u6a21\u5f0f", (Display.screenWidth - 96), Display.screenHeight - 50, 0);
            }
            // Drawn after the cheat text so the status bar covers it where they overlap.
            Battle.drawHitCount(g);
            break;
        }
        case 1: {//装备界面
            // Equipment screen: stats, the slot frame, the focused slot and its two-option box,
            // and the icons of equipped items.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
            
            short[] heroBox = findEntryByTypeId(19);
            // The panel animation at entry 19 goes under every number that follows.
            heroPreview.draw(g, centerX + heroBox[0], centerY + heroBox[1]);

            // Properties 2 to 9 go to entries 1 to 8 in order, except that entry 7 shows property
            // 9 and entry 8 shows property 8.
            short[] attackBox = findEntryByTypeId(1);
            Display.drawNumber(g, digitImage, this.player.getProperty(2, false), centerX + attackBox[0], centerY + attackBox[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            short[] defenceBox = findEntryByTypeId(2);
            Display.drawNumber(g, digitImage, this.player.getProperty(3, false), centerX + defenceBox[0], centerY + defenceBox[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            short[] magicAttackBox = findEntryByTypeId(3);
            Display.drawNumber(g, digitImage, this.player.getProperty(4, false), centerX + magicAttackBox[0], centerY + magicAttackBox[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            short[] magicDefenceBox = findEntryByTypeId(4);
            Display.drawNumber(g, digitImage, this.player.getProperty(5, false), centerX + magicDefenceBox[0], centerY + magicDefenceBox[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            
            short[] hitBox = findEntryByTypeId(5);
            Display.drawNumber(g, digitImage, this.player.getProperty(6, false), centerX + hitBox[0], centerY + hitBox[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            
            short[] SM_mss = findEntryByTypeId(6);
            Display.drawNumber(g, digitImage, this.player.getProperty(7, false), centerX + SM_mss[0], centerY + SM_mss[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            
            short[] SM_cc = findEntryByTypeId(7);
            Display.drawNumber(g, digitImage, this.player.getProperty(9, false), centerX + SM_cc[0], centerY + SM_cc[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            
            short[] SM_cm = findEntryByTypeId(8);
            Display.drawNumber(g, digitImage, this.player.getProperty(8, false), centerX + SM_cm[0], centerY + SM_cm[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            short[] SM_Exp_Label = findEntryByTypeId(9);
            Display.drawNumber(g, digitImage, this.player.getProperty(12, false), centerX + SM_Exp_Label[0], centerY + SM_Exp_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            // HP, MP and experience fractions at entries 10 to 12. Experience uses the same
            // levelExp lookup as mode 0.
            short[] SM_Hp_Label = findEntryByTypeId(10);
            Display.drawFraction(g, digitImage, this.player.getProperty(0, true), this.player.getProperty(0, false)
                    , centerX + SM_Hp_Label[0], centerY + SM_Hp_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight());
            short[] SM_Mp_Label = findEntryByTypeId(11);
            Display.drawFraction(g, digitImage, this.player.getProperty(1, true), this.player.getProperty(1, false)
                    , centerX + SM_Mp_Label[0], centerY + SM_Mp_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight());
            short[] SM_Exp_Br = findEntryByTypeId(12);
            Display.drawFraction(g, digitImage, this.player.getProperty(10, false), Display.levelExp[this.player.getProperty(12, false)]
                    , centerX + SM_Exp_Br[0], centerY + SM_Exp_Br[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight());

            short[] SM_X_Label = findEntryByTypeId(13);
            Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_X_Label[0], centerY + SM_X_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            // Entries 14 to 18 are the five equipment slots, matching the icon loop below that
            // uses entry i + 14 for slot i.
            short[] SM_Wea_Slot = findEntryByTypeId(14);
            g.drawImage(slotFrameImg, centerX + SM_Wea_Slot[0], centerY + SM_Wea_Slot[1] + 2, Graphics.HCENTER | Graphics.VCENTER);
            if (this.listFocus) {
                SM_Wea_Slot = findEntryByTypeId(14 + this.selectedIndex);
                g.drawImage(redBorderImage, centerX + SM_Wea_Slot[0], centerY + SM_Wea_Slot[1],
                        Graphics.HCENTER | Graphics.VCENTER);
                // When a slot is focused, a 30 by 20 box is drawn 8 px left of and 15 px below the
                // selected slot's entry.
                drawItemBox(g, centerX + SM_Wea_Slot[0] - 8, centerY + SM_Wea_Slot[1] + 15, 30, 20, this.selectedIndex
                        , true);
            }
            
            // The two-option box reuses SM_Wea_Slot. That variable holds the selected slot's entry
            // only when listFocus is also set; otherwise it is still entry 14. The two 40 by 20
            // boxes are 26 px apart.
            if (this.promptOpen) {
                drawItemBox(g, centerX + SM_Wea_Slot[0] - 8, centerY + SM_Wea_Slot[1] + 15, 40, 20, this.selectedIndex
                        , false);
                drawItemBox(g, centerX + SM_Wea_Slot[0] - 8, centerY + SM_Wea_Slot[1] + 15 + 26, 40, 20, this.selectedIndex
                        , false);
                // buttonState says which option is highlighted. That option's colours swap on
                // frameCounter so it flashes, while the other stays in the fixed yellow.
                switch (this.buttonState) {
                case 0:
                    if (GameCanvas.frameCounter > 3) {
                        Display.setTextColors(-1, 0xff0000);
                    } else {
                        Display.setTextColors(0xff0000, -1);
                    }
                    Display.drawText(g, "\u5378\u4e0b", (centerX + SM_Wea_Slot[0]), (centerY + SM_Wea_Slot[1] + 18)
                            , 0);
                    Display.setTextColors(0xffff3c, -1);
                    Display.drawText(g, "\u66f4\u6362", (centerX + SM_Wea_Slot[0]), (centerY + SM_Wea_Slot[1] + 18 + 26)
                            , 0);
                    break;
                case 1:
                    Display.setTextColors(0xffff3c, -1);
                    Display.drawText(g, "\u5378\u4e0b", (centerX + SM_Wea_Slot[0]), (centerY + SM_Wea_Slot[1] + 18)
                            , 0);
                    if (GameCanvas.frameCounter > 3) {
                        Display.setTextColors(-1, 0xff0000);
                    } else {
                        Display.setTextColors(0xff0000, -1);
                    }
                    Display.drawText(g, "\u66f4\u6362", (centerX + SM_Wea_Slot[0]), (centerY + SM_Wea_Slot[1] + 18 + 26)
                            , 0);
                    break;
                }
            }
            
            // Each of the five slots that is not -1 shows its item's icon, using column 0 of the
            // item row as the strip frame.
            for (int i = 0; i < 5; i++) {
                if (this.player.equipItems[i] != -1) {
                    short[] SM_Equip_Slot = findEntryByTypeId(i + 14);
                    short itemFrame = ActionTable.getItemRow(this.player.equipItems[i], 1)[0];
                    g.setClip(centerX + SM_Equip_Slot[0] - itemIconImage.getHeight() / 2
                            , centerY + SM_Equip_Slot[1] - itemIconImage.getHeight() / 2
                            , itemIconImage.getHeight()
                            , itemIconImage.getHeight());
                    g.drawImage(itemIconImage, centerX + SM_Equip_Slot[0] - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                            , centerY + SM_Equip_Slot[1] - itemIconImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                }
            }
            break;
        }
        case 2: {
            // Mode 2 is a grid of items from itemList with a description box. Entries 5 to 9 are
            // the equipment slots, and selectedIndex picks which of them gets the red border.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            
            short[] heroBox = findEntryByTypeId(12);
            heroPreview.draw(g, centerX + heroBox[0], centerY + heroBox[1]);

            short[] levelBox = findEntryByTypeId(1);
            Display.drawNumber(g, digitImage, this.player.getProperty(12, false), centerX + levelBox[0], centerY + levelBox[1], digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            short[] hpBox = findEntryByTypeId(2);
            Display.drawFraction(g, digitImage, this.player.getProperty(0, true), this.player.getProperty(0, false), centerX + hpBox[0], centerY + hpBox[1], digitImage.getWidth() / 11, digitImage.getHeight());
            short[] mpBox = findEntryByTypeId(3);
            Display.drawFraction(g, digitImage, this.player.getProperty(1, true), this.player.getProperty(1, false), centerX + mpBox[0], centerY + mpBox[1], digitImage.getWidth() / 11, digitImage.getHeight());

            short[] expBox = findEntryByTypeId(4);
            Display.drawFraction(g, digitImage, this.player.getProperty(10, false), Display.levelExp[this.player.getProperty(12, false)]
                    , centerX + expBox[0], centerY + expBox[1], digitImage.getWidth() / 11, digitImage.getHeight());

            short[] goldBox = findEntryByTypeId(13);
            Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + goldBox[0], centerY + goldBox[1], digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            short[] SM_Equip_Slot = findEntryByTypeId(5 + this.selectedIndex);
            g.drawImage(redBorderImage, centerX + SM_Equip_Slot[0], centerY + SM_Equip_Slot[1], Graphics.HCENTER | Graphics.VCENTER);

            short[] SM_Equip_Frame = findEntryByTypeId(5);
            g.drawImage(slotFrameImg, centerX + SM_Equip_Frame[0], centerY + SM_Equip_Frame[1] + 2, Graphics.HCENTER | Graphics.VCENTER);
            for (int i = 0; i < 5; i++) {
                if (this.player.equipItems[i] != -1) {
                    SM_Equip_Frame = findEntryByTypeId(i + 5);
                    short itemFrame = ActionTable.getItemRow(this.player.equipItems[i], 1)[0];
                    g.setClip(centerX + SM_Equip_Frame[0] - itemIconImage.getHeight() / 2
                            , centerY + SM_Equip_Frame[1] - itemIconImage.getHeight() / 2
                            , itemIconImage.getHeight()
                            , itemIconImage.getHeight());
                    g.drawImage(itemIconImage, centerX + SM_Equip_Frame[0] - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                            , centerY + SM_Equip_Frame[1] - itemIconImage.getHeight() / 2
                            , Graphics.TOP | Graphics.LEFT);
                }
            }

            // The gap between cells is the x distance from entry 10 to entry 11. With x values 20
            // and 52 the gap is 32, used for both columns and rows.
            short firstCellX = findEntryByTypeId(10)[0];
            int cellGap = findEntryByTypeId(11)[0] - firstCellX;
            SM_Equip_Frame = findEntryByTypeId(10);
            // Shows two rows of seven. rowOffset counts rows, so rowOffset 1 shows list items 7 to 20, and
            // cells past the list end are skipped.
            for (int i = 0; i < 14; i++) {
                if (i + this.rowOffset * 7 < this.itemList.size()) {
                    short itemFrame = ActionTable.getItemRow((Integer) itemList.elementAt(i + this.rowOffset * 7), 1)[0];
                    int av = ActionTable.countOf((Integer) itemList.elementAt(i + this.rowOffset * 7));
                    g.setClip(centerX + SM_Equip_Frame[0] + i % 7 * cellGap - itemIconImage.getHeight() / 2
                            , centerY + SM_Equip_Frame[1] + i / 7 * cellGap - itemIconImage.getHeight() / 2
                            , itemIconImage.getHeight()
                            , itemIconImage.getHeight());
                    g.drawImage(itemIconImage, centerX + SM_Equip_Frame[0] + i % 7 * cellGap - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                            , centerY + SM_Equip_Frame[1] + i / 7 * cellGap - itemIconImage.getHeight() / 2
                            , Graphics.TOP | Graphics.LEFT);
                    Display.drawNumber(g
                            , uiDigitImage, av
                            , centerX + SM_Equip_Frame[0] + i % 7 * cellGap + itemIconImage.getHeight() / 2
                            , centerY + SM_Equip_Frame[1] + i / 7 * cellGap + itemIconImage.getHeight() / 2
                            , uiDigitImage.getWidth() / 11
                            , uiDigitImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
            g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
            // The cursor border is drawn after the clip reset and uses cursorIndex's row and column
            // within the visible 14 cells.
            g.drawImage(redBorderImage, centerX + SM_Equip_Frame[0] + this.cursorIndex % 7 * cellGap, centerY + SM_Equip_Frame[1] + this.cursorIndex / 7 * cellGap, Graphics.HCENTER | Graphics.VCENTER);

            // Text box from frame record 0, widened by 25, moved 10 px left and 16 px down, and 5
            // px shorter.
            short[] textBox = background.findFrameRecord(0);
            int xTip = centerX + textBox[0] - 10;
            int yTip = centerY + textBox[1] + 16;
            int widthTip = textBox[2] + 25;
            int heightTip = textBox[3] - 5;
            // Characters are laid out on a fixed 12 px grid, so a 144 px box holds 12 per line.
            int charsPerLine = widthTip / 12;
            String itemName = null;
            if (this.cursorIndex + this.rowOffset * 7 < this.itemList.size()) {
                s = ActionTable.getItemDescription(((Integer) itemList.elementAt(this.cursorIndex + this.rowOffset * 7)).intValue());
                itemName = ActionTable.getItemName(((Integer) itemList.elementAt(this.cursorIndex + this.rowOffset * 7)).intValue());
            }
            if (s != null) {
                // Ceiling division: 25 characters at 12 per line need 3 lines.
                int lineCount = (s.length() % charsPerLine == 0 ? (s.length() / charsPerLine) : ((s.length() / charsPerLine) + 1));
                // 描述超出显示框时循环滚动
                if (lineCount > (heightTip / 20)) {
                    // Scrolls only when the text needs more lines than heightTip / 20. The value
                    // rises by one each frame and jumps back to -20 once its old value passes
                    // lineCount * 20 - heightTip + 20. With 5 lines and a 60 px box the limit is 60,
                    // so the value cycles from -20 up to 61.
                    if (this.descScrollY++ > ((lineCount * 20) - heightTip) + 20) {
                        this.descScrollY = -20;
                    }
                } else {
                    this.descScrollY = 0;
                }
                // Column 16 of the item row is the grade passed to colorForGrade for the name
                // colour.
                short av = ActionTable.getItemRow((Integer) itemList.elementAt(this.cursorIndex + this.rowOffset * 7), 1)[16];
                g.setClip(xTip, yTip, widthTip, heightTip);
                Display.setTextColors(colorForGrade(av), -1);
                // The name is anchored by its bottom edge at the box top and moves with the scroll
                // like the body text.
                Display.drawText(g, itemName + "\uff1a", xTip, yTip - this.descScrollY, Graphics.BOTTOM | Graphics.LEFT);
                // Character i goes to column i % charsPerLine and row i / charsPerLine, 12 px
                // apart. With 12 per line, character 14 lands at x + 24, y + 12.
                for (int i = 0; i < s.length(); i++) {
                    Display.drawChar(g, s.charAt(i),
                            xTip + i % charsPerLine * 12
                            , yTip + (i / charsPerLine) * 12 - this.descScrollY
                            , Graphics.TOP | Graphics.LEFT);
                }
                // Resets the shared Display text colours so later text in this frame does not
                // inherit the grade colour.
                Display.setTextColors(0, 0);
            }
            break;
        }
        case 3: {
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);

            // Current values of properties 2 to 9, which each projected total is compared with.
            int current2 = this.player.getProperty(2, false);
            int current3 = this.player.getProperty(3, false);
            int current4 = this.player.getProperty(4, false);
            int current5 = this.player.getProperty(5, false);
            int current6 = this.player.getProperty(6, false);
            int current7 = this.player.getProperty(7, false);
            int current8 = this.player.getProperty(8, false);
            int current9 = this.player.getProperty(9, false);

            // The candidate is the list item under the cursor, using the same cursorIndex + rowOffset * 7
            // index as mode 2. It must exist or elementAt throws.
            short candidateId = (short)((Integer) itemList.elementAt(this.cursorIndex + this.rowOffset * 7)).intValue();
            // Each gain value is the candidate's whole contribution: its item row column plus the
            // getWuQiRow column with the same index, columns 3 to 10.
            int gain2 = ActionTable.getItemRow(candidateId, 1)[3] + getWuQiRow(candidateId)[3];
            int gain3 = ActionTable.getItemRow(candidateId, 1)[4] + getWuQiRow(candidateId)[4];
            int gain4 = ActionTable.getItemRow(candidateId, 1)[5] + getWuQiRow(candidateId)[5];
            int gain5 = ActionTable.getItemRow(candidateId, 1)[6] + getWuQiRow(candidateId)[6];
            int gain6 = ActionTable.getItemRow(candidateId, 1)[7] + getWuQiRow(candidateId)[7];
            int gain7 = ActionTable.getItemRow(candidateId, 1)[8] + getWuQiRow(candidateId)[8];
            int gain8 = ActionTable.getItemRow(candidateId, 1)[9] + getWuQiRow(candidateId)[9];
            int gain9 = ActionTable.getItemRow(candidateId, 1)[10] + getWuQiRow(candidateId)[10];
            // If the candidate is the item already recorded in replacedItem, its own
            // contributions are zeroed before they are used in the choices below.
            if (candidateId == replacedItem) {
                gain2 = 0;
                gain3 = 0;
                gain4 = 0;
                gain5 = 0;
                gain6 = 0;
                gain7 = 0;
                gain8 = 0;
                gain9 = 0;
            }
            // Bonus of the recorded item, taken from the same columns. It stays all zero when
            // replacedItem is 0 or less.
            int[] equippedBonus = {0, 0, 0, 0, 0, 0, 0, 0};
            if (replacedItem > 0) {
                equippedBonus[0] = ActionTable.getItemRow(replacedItem, 1)[3] + getWuQiRow((short) replacedItem)[3];
                equippedBonus[1] = ActionTable.getItemRow(replacedItem, 1)[4] + getWuQiRow((short) replacedItem)[4];
                equippedBonus[2] = ActionTable.getItemRow(replacedItem, 1)[5] + getWuQiRow((short) replacedItem)[5];
                equippedBonus[3] = ActionTable.getItemRow(replacedItem, 1)[6] + getWuQiRow((short) replacedItem)[6];
                equippedBonus[4] = ActionTable.getItemRow(replacedItem, 1)[7] + getWuQiRow((short) replacedItem)[7];
                equippedBonus[5] = ActionTable.getItemRow(replacedItem, 1)[8] + getWuQiRow((short) replacedItem)[8];
                equippedBonus[6] = ActionTable.getItemRow(replacedItem, 1)[9] + getWuQiRow((short) replacedItem)[9];
                equippedBonus[7] = ActionTable.getItemRow(replacedItem, 1)[10] + getWuQiRow((short) replacedItem)[10];
            }
            // Projected stat: stored value minus the recorded item's bonus, plus the candidate's
            // row value, then plus its getWuQiRow value. With stored 50, a bonus of 10 and a
            // candidate giving 15 and 5, base is 55 and total 60.
            int base2 = ((this.player.propertyData[2][0] - equippedBonus[0]) + ActionTable.getItemRow(candidateId, 1)[3]);
            int base3 = ((this.player.propertyData[3][0] - equippedBonus[1]) + ActionTable.getItemRow(candidateId, 1)[4]);
            int base4 = ((this.player.propertyData[4][0] - equippedBonus[2]) + ActionTable.getItemRow(candidateId, 1)[5]);
            int base5 = ((this.player.propertyData[5][0] - equippedBonus[3]) + ActionTable.getItemRow(candidateId, 1)[6]);
            int base6 = ((this.player.propertyData[6][0] - equippedBonus[4]) + ActionTable.getItemRow(candidateId, 1)[7]);
            int base7 = ((this.player.propertyData[7][0] - equippedBonus[5]) + ActionTable.getItemRow(candidateId, 1)[8]);
            int base8 = ((this.player.propertyData[8][0] - equippedBonus[6]) + ActionTable.getItemRow(candidateId, 1)[9]);
            int base9 = ((this.player.propertyData[9][0] - equippedBonus[7]) + ActionTable.getItemRow(candidateId, 1)[10]);
            int total2 = (base2 + getWuQiRow(candidateId)[3]);
            int total3 = (base3 + getWuQiRow(candidateId)[4]);
            int total4 = (base4 + getWuQiRow(candidateId)[5]);
            int total5 = (base5 + getWuQiRow(candidateId)[6]);
            int total6 = (base6 + getWuQiRow(candidateId)[7]);
            int total7 = (base7 + getWuQiRow(candidateId)[8]);
            int total8 = (base8 + getWuQiRow(candidateId)[9]);
            int total9 = (base9 + getWuQiRow(candidateId)[10]);
            short[] attackBox = findEntryByTypeId(1);
            // The strip is red if the total beats the current value, plain if equal, blue if
            // lower. The number shown is the total, unless the candidate's own contribution
            // exceeds it, in which case the current value is kept.
            Display.drawNumber(g, (total2 > current2 ? this.redDigitImage : (current2 == total2 ? this.digitImage : this.blueDigitImage)),
                    (gain2 > total2 ? current2 : total2),
                    centerX + attackBox[0], centerY + attackBox[1], this.digitImage.getWidth() / 11, this.redDigitImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            // An arrow is drawn 33 px right of the number. upArrowImg marks a gain,
            // downArrowImg a loss, and equal values get no arrow.
            if (total2 > current2) {
                g.drawImage(upArrowImg, centerX + attackBox[0] + 33, centerY + attackBox[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total2 != current2) {
                g.drawImage(downArrowImg, centerX + attackBox[0] + 33, centerY + attackBox[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            short[] defenceBox = findEntryByTypeId(2);
            Display.drawNumber(g, (total3 > current3 ? this.redDigitImage : (current3 == total3 ? this.digitImage : this.blueDigitImage)),
                    (gain3 > total3 ? current3 : total3),
                    centerX + defenceBox[0], centerY + defenceBox[1], this.digitImage.getWidth() / 11, this.redDigitImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total3 > current3) {
                g.drawImage(upArrowImg, centerX + defenceBox[0] + 33, centerY + defenceBox[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total3 != current3) {
                g.drawImage(downArrowImg, centerX + defenceBox[0] + 33, centerY + defenceBox[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            short[] magicAttackBox = findEntryByTypeId(3);
            Display.drawNumber(g, (total4 > current4 ? this.redDigitImage : (current4 == total4 ? this.digitImage : this.blueDigitImage)),
                    (gain4 > total4 ? current4 : total4),
                    centerX + magicAttackBox[0], centerY + magicAttackBox[1], this.digitImage.getWidth() / 11, this.redDigitImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total4 > current4) {
                g.drawImage(upArrowImg, centerX + magicAttackBox[0] + 33, centerY + magicAttackBox[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total4 != current4) {
                g.drawImage(downArrowImg, centerX + magicAttackBox[0] + 33, centerY + magicAttackBox[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            short[] magicDefenceBox = findEntryByTypeId(4);
            Display.drawNumber(g, (total5 > current5 ? this.redDigitImage : (current5 == total5 ? this.digitImage : this.blueDigitImage)),
                    (gain5 > total5 ? current5 : total5),
                    centerX + magicDefenceBox[0], centerY + magicDefenceBox[1], this.digitImage.getWidth() / 11, this.redDigitImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total5 > current5) {
                g.drawImage(upArrowImg, centerX + magicDefenceBox[0] + 33, centerY + magicDefenceBox[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total5 != current5) {
                g.drawImage(downArrowImg, centerX + magicDefenceBox[0] + 33, centerY + magicDefenceBox[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            short[] hitBox = findEntryByTypeId(5);
            Display.drawNumber(g, (total6 > current6 ? this.redDigitImage : (current6 == total6 ? this.digitImage : this.blueDigitImage)),
                    (gain6 > total6 ? current6 : total6),
                    centerX + hitBox[0], centerY + hitBox[1], this.digitImage.getWidth() / 11, this.redDigitImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total6 > current6) {
                g.drawImage(upArrowImg, centerX + hitBox[0] + 33, centerY + hitBox[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total6 != current6) {
                g.drawImage(downArrowImg, centerX + hitBox[0] + 33, centerY + hitBox[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            short[] SM_cc = findEntryByTypeId(6);
            Display.drawNumber(g, (total7 > current7 ? this.redDigitImage : (current7 == total7 ? this.digitImage : this.blueDigitImage)),
                    (gain7 > total7 ? current7 : total7),
                    centerX + SM_cc[0], centerY + SM_cc[1], this.digitImage.getWidth() / 11, this.redDigitImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total7 > current7) {
                g.drawImage(upArrowImg, centerX + SM_cc[0] + 33, centerY + SM_cc[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total7 != current7) {
                g.drawImage(downArrowImg, centerX + SM_cc[0] + 33, centerY + SM_cc[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            // Entry 7 compares total9 with property 9 and entry 8 compares total8 with property 8,
            // the same order as on the equipment screen.
            short[] SM_cm = findEntryByTypeId(7);
            Display.drawNumber(g, (total9 > current9 ? this.redDigitImage : (current9 == total9 ? this.digitImage : this.blueDigitImage)),
                    (gain9 > total9 ? current9 : total9),
                    centerX + SM_cm[0], centerY + SM_cm[1], this.digitImage.getWidth() / 11, this.redDigitImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total9 > current9) {
                g.drawImage(upArrowImg, centerX + SM_cm[0] + 33, centerY + SM_cm[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total9 != current9) {
                g.drawImage(downArrowImg, centerX + SM_cm[0] + 33, centerY + SM_cm[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            short[] critResistBox = findEntryByTypeId(8);
            Display.drawNumber(g, (total8 > current8 ? this.redDigitImage : (current8 == total8 ? this.digitImage : this.blueDigitImage)),
                    (gain8 > total8 ? current8 : total8),
                    centerX + critResistBox[0], centerY + critResistBox[1], this.digitImage.getWidth() / 11, this.redDigitImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total8 > current8) {
                g.drawImage(upArrowImg, centerX + critResistBox[0] + 33, centerY + critResistBox[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total8 != current8) {
                g.drawImage(downArrowImg, centerX + critResistBox[0] + 33, centerY + critResistBox[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            // Property 11 is shown plainly at entry 9, with no comparison.
            short[] SM_mss = findEntryByTypeId(9);
            Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_mss[0], centerY + SM_mss[1],
                    digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;
        }
        case 4: {//任务界面
            // Task screen. taskPhase 0 to 2 shows the list; 1 adds the tab marker; 2 adds
            // the row cursor and the detail box.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            
            if (this.taskPhase == 0 || this.taskPhase == 1 || this.taskPhase == 2) {
                // Shows at most five tasks, starting at rowOffset, from zeroKindTasks when
                // selectedIndex is 0 or oneKindTasks when it is 1. Any other tab leaves task
                // null.
                for (int i = 0; i < Task.countTasks(this.selectedIndex) && i < 5; i++) {
                    Task task = null;
                    if (this.selectedIndex == 0) {
                        task = (Task) Task.zeroKindTasks.elementAt(i + this.rowOffset);
                    }
                    if (this.selectedIndex == 1) {
                        task = (Task) Task.oneKindTasks.elementAt(i + this.rowOffset);
                    }
                    // A missing task is logged and its row left blank instead of stopping the
                    // list.
                    if (task == null) {
                        System.out.println("Stage_Scene.paint(\u7ed8\u5236\u4efb\u52a1\u754c\u9762    \u83b7\u53d6\u5230\u7684\u4efb\u52a1\u4e3a\u7a7a11)");
                    } else {
                        short[] taskFrame = findEntryByTypeId(i + 3);
                        String taskName;
                        // State 0 shows a fixed placeholder instead of the task's name.
                        if (task.state == 0) {
                            taskName = "\uff1f\uff1f\uff1f\uff1f";
                        } else {
                            taskName = task.name;
                        }
                        Display.setTextColors(0xff0000, 0xffff00);
                        Display.drawText(g, taskName, centerX + taskFrame[0] + 3
                                , centerY + taskFrame[1] + 2
                                , Graphics.TOP | Graphics.LEFT);
                        Display.setTextColors(0, 0);
                    }
                }
                if (this.rowOffset != 0) {
                    Task.countTasks(this.selectedIndex);
                }
                g.setClip(0, 0, Display.screenWidth, Display.screenHeight);

                // The tab marker sits at entry selectedIndex + 1, so the tabs use entries 1 and
                // 2 and the list rows start at entry 3.
                if (this.taskPhase == 1 || this.taskPhase == 2) {
                    short[] taskFrame = findEntryByTypeId(this.selectedIndex + 1);
                    g.drawImage(this.actionImg
                            , centerX + taskFrame[0], centerY + taskFrame[1]
                            , Graphics.TOP | Graphics.LEFT);
                }
                // The row cursor uses entry cursorIndex + 3, matching row i at entry i + 3.
                if (this.taskPhase == 2) {
                    short[] pt = findEntryByTypeId(this.cursorIndex + 3);
                    g.drawImage(this.tabImage, centerX + pt[0], centerY + pt[1], Graphics.TOP | Graphics.LEFT);
                }
            }
            // Detail box for the task under the cursor, found at cursorIndex + rowOffset in the same
            // vector as the list.
            if (this.taskPhase == 2) {
                Task task = null;
                if (this.selectedIndex == 0) {
                    task = (Task) Task.zeroKindTasks.elementAt(this.cursorIndex + this.rowOffset);
                }
                if (this.selectedIndex == 1) {
                    task = (Task) Task.oneKindTasks.elementAt(this.cursorIndex + this.rowOffset);
                }
                // Returning here also skips the fade overlay, the mode 20 banner and the
                // message box for this frame.
                if (task == null) {
                    Display.log("Stage_Scene.paint(\u7ed8\u5236\u4efb\u52a1\u754c\u9762    \u83b7\u53d6\u5230\u7684\u4efb\u52a1\u4e3a\u7a7a)");
                    return;
                }
                // Frame record 2 gives the detail box position and size.
                short[] textBox = background.findFrameRecord(2);
                int xTip = centerX + textBox[0];
                int yTip = centerY + textBox[1];
                short widthTip = textBox[2];
                short heightTip = textBox[3];
                int charsPerLine = widthTip / 12;
                // The text depends on task state 0 to 5. States 2 and 3 show the task description
                // and the others show fixed escaped strings. Any other state leaves s null, so no
                // detail text is drawn.
                if (task.state == 0) {
                    s = "\u672a\u63a5\u53d7\u4efb\u52a1";
                } else if (task.state == 1) {
                    s = "\u53ef\u63a5\u4efb\u52a1";
                } else if (task.state == 2) {
                    s = task.description;
                } else if (task.state == 3) {
                    s = task.description;
                } else if (task.state == 4) {
                    s = "\u5b8c\u6210\uff01\uff01\uff01";
                } else if (task.state == 5) {
                    s = "\u5df2\u8fc7\u671f";
                }
                if (s != null) {
                    int lineCount = (s.length() % charsPerLine == 0 ?
                            (s.length() / charsPerLine) :
                            ((s.length() / charsPerLine) + 1));
                    // Same scroll rule as the item descriptions, sharing descScrollY.
                    if (lineCount > (heightTip / 20)) {
                        if (this.descScrollY++ > ((lineCount * 20) - heightTip) + 20) {
                            this.descScrollY = -20;
                        }
                    } else {
                        this.descScrollY = 0;
                    }
                    g.setColor(0xffffff);
                    g.setClip(xTip, yTip, widthTip, heightTip);
                    Display.setTextColors(0xffff00, -1);
                    for (int i = 0; i < s.length(); i++) {
                        Display.drawChar(g, s.charAt(i),
                                xTip + i % charsPerLine * 12
                                , yTip + (i / charsPerLine) * 12 - this.descScrollY
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Display.setTextColors(0, 0);
                }
            }
            // Property 11 at entry 8 is drawn in every task sub-state.
            short[] SM_Exp_Label = findEntryByTypeId(8);
            Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_Exp_Label[0], centerY + SM_Exp_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;
        }
        case 5: {
            // Forge phases 0 and 1 show the slot page; phases 2 to 4 show the item picker further
            // down.
            if (this.forgePhase == 0 || this.forgePhase == 1) {
                background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
                
                short[] feeBox = findEntryByTypeId(6);
                // Entry 6 always shows the constant 300, and entry 7 shows property 11.
                Display.drawNumber(g, digitImage, 300
                        , centerX + feeBox[0], centerY + feeBox[1], digitImage.getWidth() / 11
                        , digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                short[] SM_X_Label = findEntryByTypeId(7);
                Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_X_Label[0], centerY + SM_X_Label[1]
                        , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                if (this.forgePhase == 1) {
                    short[] cursorBox = findEntryByTypeId(this.selectedIndex + 1);
                    // Entries 4 and up (selectedIndex over 2) are buttons shown with actionImg;
                    // lower entries are slots and get the red border.
                    if (this.selectedIndex > 2) {
                        g.drawImage(this.actionImg,
                                centerX + cursorBox[0], centerY + cursorBox[1]
                                , Graphics.HCENTER | Graphics.VCENTER);
                        // The forge rate box appears only on entry 4 (selectedIndex 3) with
                        // slots 0 and 2 both filled, and shows forgeSuccessRate followed by a
                        // percent sign.
                        if (this.selectedIndex == 3 && this.forgeSlots[0] != -1 && this.forgeSlots[2] != -1) {
                            drawItemBox(g, centerX + cursorBox[0] - 17
                                    , centerY + cursorBox[1] + 15
                                    , 90, 20, 0, false);
                            Display.setTextColors(0xffff3c, -1);
                            Display.drawText(g, "\u953b\u9020\u6210\u529f\u7387" + this.forgeSuccessRate + "%"
                                    , centerX + cursorBox[0] - 17 + 3
                                    , centerY + cursorBox[1] + 15 + 2
                                    , 0);
                        }
                    } else {
                        g.drawImage(redBorderImage, centerX + cursorBox[0], centerY + cursorBox[1]
                                , Graphics.HCENTER | Graphics.VCENTER);
                    }
                    
                    // Slot 1 draws at entry 3, slot 0 at entry 2 and slot 2 at entry 1, each only
                    // when not -1.
                    short[] forgeSlotBox = findEntryByTypeId(3);
                    if (this.forgeSlots[1] != -1) {
                        short itemFrame = ActionTable.getItemRow(this.forgeSlots[1], 1)[0];
                        g.setClip(centerX + forgeSlotBox[0] - itemIconImage.getHeight() / 2
                                , centerY + forgeSlotBox[1] - itemIconImage.getHeight() / 2
                                , itemIconImage.getHeight()
                                , itemIconImage.getHeight());
                        g.drawImage(itemIconImage, centerX + forgeSlotBox[0] - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                                , centerY + forgeSlotBox[1] - itemIconImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    }
                    forgeSlotBox = findEntryByTypeId(2);
                    if (this.forgeSlots[0] != -1) {
                        short itemFrame = ActionTable.getItemRow(this.forgeSlots[0], 1)[0];
                        g.setClip(centerX + forgeSlotBox[0] - itemIconImage.getHeight() / 2
                                , centerY + forgeSlotBox[1] - itemIconImage.getHeight() / 2
                                , itemIconImage.getHeight()
                                , itemIconImage.getHeight());
                        g.drawImage(itemIconImage, centerX + forgeSlotBox[0] - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                                , centerY + forgeSlotBox[1] - itemIconImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    }
                    forgeSlotBox = findEntryByTypeId(1);
                    if (this.forgeSlots[2] != -1) {
                        short itemFrame = ActionTable.getItemRow(this.forgeSlots[2], 1)[0];
                        g.setClip(centerX + forgeSlotBox[0] - itemIconImage.getHeight() / 2
                                , centerY + forgeSlotBox[1] - itemIconImage.getHeight() / 2
                                , itemIconImage.getHeight()
                                , itemIconImage.getHeight());
                        g.drawImage(itemIconImage, centerX + forgeSlotBox[0] - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                                , centerY + forgeSlotBox[1] - itemIconImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    }
                    // For slots 0 to 2 a fixed-text description is shown in a panel at 40,160, 155
                    // by 70, clipped to 45,165, 145 by 60.
                    if (this.selectedIndex < 3) {
                        drawItemBox(g, 40, 160, 155, 70, 0, false);
                        if (this.selectedIndex == 0) {
                            s = "\u953b\u9020\u77f3\u662f\u70bc\u5316\u6b66\u5668\u8fc7\u7a0b\u4e2d\u5fc5\u4e0d\u53ef\u5c11\u7684\u6750\u6599\u3002";
                        } else if (this.selectedIndex == 1) {
                            s = "\u53ea\u80fd\u953b\u9020\u6b66\u5668\u3002\u953b\u9020\u6b66\u5668\u6210\u529f\u540e\uff0c\u80fd\u529b\u4f1a\u5927\u5927\u63d0\u5347\u3002\u5931\u8d25\u5219\u6b66\u5668\u7834\u635f\u6d88\u5931\u3002";
                        } else if (this.selectedIndex == 2) {
                            s = "\u70bc\u5316\u77f3\u53ef\u4ee5\u63d0\u5347\u6b66\u5668\u7684\u70bc\u5316\u6210\u529f\u7387\uff0c\u5206\u4e3a\u666e\u901a\u548c\u9ad8\u7ea7\u4e24\u79cd\uff0c\u63d0\u5347\u7684\u51e0\u7387\u4e5f\u4e0d\u540c\u3002";
                        }
                        if (s != null) {
                            // Twelve characters per line and three visible lines (60 / 20). A
                            // 40-character text needs 4 lines, so it scrolls with limit 4 * 20 -
                            // 60 + 20 = 40.
                            int lineCount = (s.length() % 12 == 0 ? (s.length() / 12) : ((s.length() / 12) + 1));
                            if (lineCount > 3) {
                                if (this.descScrollY++ > ((lineCount * 20) - 60) + 20) {
                                    this.descScrollY = -20;
                                }
                            } else {
                                this.descScrollY = 0;
                            }
                            g.setColor(0xffffff);
                            g.setClip(45, 165, 145, 60);
                            Display.setTextColors(0xffff00, -1);
                            for (int i = 0; i < s.length(); i++) {
                                Display.drawChar(g, s.charAt(i),
                                        45 + i % 12 * 12
                                        , 165 + (i / 12) * 12 - this.descScrollY
                                        , Graphics.TOP | Graphics.LEFT);
                            }
                            Display.setTextColors(0, 0);
                        }
                    }
                }
                
                // The button at entry 8 is drawn in both phase 0 and phase 1.
                short[] SM_Ok_Frame = findEntryByTypeId(8);
                g.drawImage(this.actionImg
                        , centerX + SM_Ok_Frame[0], centerY + SM_Ok_Frame[1]
                        , Graphics.TOP | Graphics.LEFT);
            } else if (this.forgePhase == 2 || this.forgePhase == 3 || this.forgePhase == 4) {
                // Picker grid of five columns and up to four rows, starting at item
                // itemPage * 5; cell spacing is the x distance from entry 8 to entry 9.
                background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
                short firstCellX = findEntryByTypeId(8)[0];
                int cellGap = findEntryByTypeId(9)[0] - firstCellX;
                short[] SM_Gem_Label = findEntryByTypeId(8);
                // Stops at the end of itemList, so a short last page leaves later cells empty.
                for (int i = 0; (i < 20) && (i + this.itemPage * 5 < this.itemList.size()); i++) {
                    short itemFrame = ActionTable.getItemRow((Integer) itemList.elementAt(i + this.itemPage * 5), 1)[0];
                    g.setClip(centerX + SM_Gem_Label[0] + i % 5 * cellGap - itemIconImage.getHeight() / 2
                            , centerY + SM_Gem_Label[1] + i / 5 * cellGap - itemIconImage.getHeight() / 2
                            , itemIconImage.getHeight()
                            , itemIconImage.getHeight());
                    g.drawImage(itemIconImage, centerX + SM_Gem_Label[0] + i % 5 * cellGap - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                            , centerY + SM_Gem_Label[1] + i / 5 * cellGap - itemIconImage.getHeight() / 2
                            , Graphics.TOP | Graphics.LEFT);
                    int count = ActionTable.countOf((Integer) itemList.elementAt(i + this.itemPage * 5));
                    Display.drawNumber(g
                            , uiDigitImage
                            , count
                            , centerX + SM_Gem_Label[0] + i % 5 * cellGap + itemIconImage.getHeight() / 2
                            , centerY + SM_Gem_Label[1] + i / 5 * cellGap + itemIconImage.getHeight() / 2
                            , uiDigitImage.getWidth() / 11
                            , uiDigitImage.getHeight()
                            , Graphics.BOTTOM | Graphics.RIGHT);
                }
                g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                g.drawImage(this.redBorderImage, centerX + SM_Gem_Label[0] + this.cursorIndex % 5 * cellGap
                        , centerY + SM_Gem_Label[1] + this.cursorIndex / 5 * cellGap
                        , Graphics.HCENTER | Graphics.VCENTER);

                // Phase 3 puts the button at entry 1; phases 2 and 4 put it at entry 6.
                short[] SM_Action = findEntryByTypeId(this.forgePhase == 3 ? 1 : 6);
                g.drawImage(this.actionImg
                        , SM_Action[0] + centerX
                        , SM_Action[1] + centerY
                        , Graphics.TOP | Graphics.LEFT);

                // Description box from frame record 1. The name is drawn with the full clip above
                // the box, then the body is clipped to the box and pushed down 15 px.
                short[] textBox = background.findFrameRecord(1);
                int xTip = centerX + textBox[0];
                int yTip = centerY + textBox[1];
                short widthTip = textBox[2];
                short heightTip = textBox[3];
                int charsPerLine = widthTip / 12;
                String itemName = null;
                if (this.cursorIndex + this.itemPage * 5 < this.itemList.size()) {
                    s = ActionTable.getItemDescription(((Integer) itemList.elementAt(this.cursorIndex + this.itemPage * 5)).intValue());
                    itemName = ActionTable.getItemName(((Integer) itemList.elementAt(this.cursorIndex + this.itemPage * 5)).intValue());
                }
                if (s != null) {
                    int lineCount = (s.length() % charsPerLine == 0 ?
                            (s.length() / charsPerLine) : ((s.length() / charsPerLine) + 1));
                    if (lineCount > (heightTip / 20)) {
                        if (this.descScrollY++ > ((lineCount * 20) - heightTip) + 20) {
                            this.descScrollY = -20;
                        }
                    } else {
                        this.descScrollY = 0;
                    }
                    // Column 16 of the selected item's row sets the name colour through
                    // colorForGrade.
                    short av = ActionTable.getItemRow(((Integer) itemList.elementAt(this.cursorIndex + this.itemPage * 5)).intValue(), 1)[16];
                    Display.setTextColors(colorForGrade(av), -1);
                    g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                    Display.drawText(g, itemName + "\uff1a", xTip, yTip, Graphics.BOTTOM | Graphics.LEFT);
                    g.setClip(xTip, yTip, widthTip, heightTip);
                    for (int i = 0; i < s.length(); i++) {
                        Display.drawChar(g, s.charAt(i),
                                xTip + i % charsPerLine * 12
                                , yTip + (i / charsPerLine) * 12 - this.descScrollY + 15
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Display.setTextColors(0xffffff, 0xffffff);
                }

                short[] moneyPos = findEntryByTypeId(7);
                // Property 11 at entry 7, then the page indicator for itemPage at entry 10
                // in a 78 by 16 area.
                Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + moneyPos[0], centerY + moneyPos[1], digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                moneyPos = findEntryByTypeId(10);
                drawScrollThumb(g, this.itemPage
                        , centerX + moneyPos[0], centerY + moneyPos[1]
                        , 78, 16);
            }
            break;
        }
        // Mode 6 draws only the panel.
        case 6:
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            break;
        case 7: {
            // Mode 7 marks one of its options with optionCursorImage at entry selectedIndex.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            
            short[] optionBox = findEntryByTypeId(0 + this.selectedIndex);
            g.drawImage(this.optionCursorImage
                    , optionBox[0] + centerX, optionBox[1] + centerY
                    , Graphics.TOP | Graphics.LEFT);
            break;
        }
        case 8:
        // Modes 8 and 25 draw only the panel and set white as the current colour.
        case 25:
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            g.setColor(0xffffff);
            break;
        case 9: {
            // Shop grid of seven columns and four rows, read from the static shopStock array
            // at offset itemPage * 7.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);

            short firstCellX = findEntryByTypeId(1)[0];
            int cellGap = findEntryByTypeId(2)[0] - firstCellX;
            short[] SM_Gem_Label = findEntryByTypeId(1);
            // Cells holding -1 are skipped, and so are ids for which getItemRow returns null; any
            // other id draws its icon from column 0.
            for (int i = 0; i < 28; i++) {
                if (shopStock[i + this.itemPage * 7] != -1) {
                    if (i + this.itemPage * 7 > shopStock.length) {
                        break;
                    }
                    if (ActionTable.getItemRow(shopStock[i + this.itemPage * 7], 1) != null) {
                        short itemFrame = ActionTable.getItemRow(shopStock[i + this.itemPage * 7], 1)[0];
                        g.setClip(centerX + SM_Gem_Label[0] + i % 7 * cellGap - itemIconImage.getHeight() / 2
                                , centerY + SM_Gem_Label[1] + i / 7 * cellGap - itemIconImage.getHeight() / 2
                                , itemIconImage.getHeight()
                                , itemIconImage.getHeight());
                        g.drawImage(itemIconImage, centerX + SM_Gem_Label[0] + i % 7 * cellGap - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                                , centerY + SM_Gem_Label[1] + i / 7 * cellGap - itemIconImage.getHeight() / 2
                                , Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            // Phase 1 shows the cursor and description; phase 2 also opens the item's option menu.
            if (this.shopPhase == 1 || this.shopPhase == 2) {
                g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                g.drawImage(redBorderImage, centerX + SM_Gem_Label[0] + this.selectedIndex % 7 * cellGap
                        , centerY + SM_Gem_Label[1] + this.selectedIndex / 7 * cellGap
                        , Graphics.HCENTER | Graphics.VCENTER);

                //物品描述
                short[] textBox = background.findFrameRecord(3);
                int xTip = centerX + textBox[0];
                int yTip = centerY + textBox[1];
                short widthTip = textBox[2];
                short heightTip = textBox[3];
                int charsPerLine = widthTip / 12;
                String description;
                // The description is looked up for the id under the cursor; if it is null, the
                // name and level line are left out too.
                if ((description = ActionTable.getItemDescription(shopStock[this.selectedIndex + this.itemPage * 7])) != null) {
                    String itemName = ActionTable.getItemName(shopStock[this.selectedIndex + this.itemPage * 7]);
                    // Column 17 of the item row is a required level, shown after the name only
                    // when above 0.
                    short levelReq = ActionTable.getItemRow(shopStock[this.selectedIndex + this.itemPage * 7], 1)[17];
                    int lineCount = (description.length() % charsPerLine == 0 ? (description.length() / charsPerLine) :
                            ((description.length() / charsPerLine) + 1));
                    if (lineCount > (heightTip / 20)) {
                        if (this.descScrollY++ > ((lineCount * 20) - heightTip) + 20) {
                            this.descScrollY = -20;
                        }
                    } else {
                        this.descScrollY = 0;
                    }
                    short av = ActionTable.getItemRow(shopStock[this.selectedIndex + this.itemPage * 7], 1)[16];
                    Display.setTextColors(colorForGrade(av), -1);
                    g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                    Display.drawText(g, itemName + ":", xTip, yTip, Graphics.BOTTOM | Graphics.LEFT);
                    // The label starts one 12 px cell per name character to the right, and five
                    // cells are kept for the escaped prefix. With a 4-letter name the number goes
                    // at xTip + 108. The closing bracket follows two digit widths later for levels
                    // over 9, one otherwise, minus 3 px.
                    if (levelReq > 0) {
                        Display.drawText(g, "(\u6240\u9700\u7b49\u7ea7:", xTip + itemName.length() * 12, yTip, Graphics.BOTTOM | Graphics.LEFT);
                        Display.setTextColors(0xff0000, -1);
                        Display.drawText(g, String.valueOf(levelReq), xTip + (itemName.length() + 5) * 12
                                , yTip, Graphics.BOTTOM | Graphics.LEFT);
                        Display.setTextColors(colorForGrade(av), -1);
                        Display.drawText(g, ")"
                                , xTip + (itemName.length() + 5) * 12 + (levelReq > 9 ? 2 : 1) * Display.charWidth('0') - 3
                                , yTip, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    g.setClip(xTip, yTip, widthTip, heightTip);
                    // The body is wrapped by Display.splitText at screenWidth - 96 instead of the
                    // fixed 12-character grid. Lines are 12 px apart, start 15 px below the box
                    // top and scroll with descScrollY.
                    String[] lines = Display.splitText(description, Display.screenWidth - 96, 0);
                    for (int i = 0; i < lines.length; i++) {
                        Display.drawText(g, lines[i],
                                xTip
                                , yTip + i * 12 - this.descScrollY + 15
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Display.setTextColors(0xffffff, 0xffffff);
                }
            }
            // Column 11 of the item row is passed as the first drawOptionMenu argument, with the
            // option list 12 and 5 and cursorIndex as its cursor.
            if (this.shopPhase == 2) {
                Display.drawOptionMenu(g, ActionTable.getItemRow(shopStock[this.selectedIndex + this.itemPage * 7], 1)[11], 11, new int[]{12, 5}
                        , this.cursorIndex, this.menuCornerImage, this.menuLabelImage, this.redDigitImage);
            }
            short[] SM_X_Label = findEntryByTypeId(3);
            Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_X_Label[0], centerY + SM_X_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            // The page indicator is raised 4 px from entry 4 and given a 92 by 16 area.
            SM_X_Label = findEntryByTypeId(4);
            drawScrollThumb(g, this.itemPage
                    , centerX + SM_X_Label[0], centerY + SM_X_Label[1] - 4
                    , 92, 16);
            break;
        }
        case 10: {
            // Five-column item list in which only items with a count above zero are drawn. An
            // empty item still takes its cell, so gaps stay where zero-count items are.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);

            short firstCellX = findEntryByTypeId(8)[0];
            int cellGap = findEntryByTypeId(9)[0] - firstCellX;
            short[] SM_Gem_Label = findEntryByTypeId(8);
            for (int i = 0; i < 20 && i + this.itemPage * 5 < this.itemList.size(); i++) {
                short itemFrame = ActionTable.getItemRow((Integer) itemList.elementAt(i + this.itemPage * 5), 1)[0];
                int av = ActionTable.countOf((Integer) itemList.elementAt(i + this.itemPage * 5));
                if (av > 0) {
                    g.setClip(centerX + SM_Gem_Label[0] + i % 5 * cellGap - itemIconImage.getHeight() / 2
                            , centerY + SM_Gem_Label[1] + i / 5 * cellGap - itemIconImage.getHeight() / 2
                            , itemIconImage.getHeight()
                            , itemIconImage.getHeight());
                    g.drawImage(itemIconImage, centerX + SM_Gem_Label[0] + i % 5 * cellGap - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                            , centerY + SM_Gem_Label[1] + i / 5 * cellGap - itemIconImage.getHeight() / 2
                            , Graphics.TOP | Graphics.LEFT);
                    Display.drawNumber(g
                            , uiDigitImage
                            , av
                            , centerX + SM_Gem_Label[0] + i % 5 * cellGap + itemIconImage.getHeight() / 2
                            , centerY + SM_Gem_Label[1] + i / 5 * cellGap + itemIconImage.getHeight() / 2
                            , uiDigitImage.getWidth() / 11
                            , uiDigitImage.getHeight()
                            , Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
            g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
            // When listFocus is set, the button at entry selectedIndex + 1 is marked with
            // actionImg.
            if (this.listFocus) {
                short[] SM_X_Label = findEntryByTypeId(1 + this.selectedIndex);
                g.drawImage(this.actionImg
                        , SM_X_Label[0] + centerX, SM_X_Label[1] + centerY
                        , Graphics.TOP | Graphics.LEFT);
            }
            short[] SM_X_Label = findEntryByTypeId(7);
            Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_X_Label[0], centerY + SM_X_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;
        }
        case 11: {
            // Five-column item list with a description, a button row and an optional option menu.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            short firstCellX = findEntryByTypeId(8)[0];
            int cellGap = findEntryByTypeId(9)[0] - firstCellX;
            short[] SM_Gem_Label = findEntryByTypeId(8);
            int levelReq;
            // levelReq first counts the drawn cells and is later reused for the level
            // requirement. It is only read for that inside the s != null block, which can only run
            // after the branch below has assigned the real value.
            for (levelReq = 0; levelReq < 20 && levelReq + this.itemPage * 5 < this.itemList.size(); levelReq++) {
                int i = levelReq;
                short itemFrame = ActionTable.getItemRow((Integer) itemList.elementAt(i + this.itemPage * 5), 1)[0];
                g.setClip(centerX + SM_Gem_Label[0] + i % 5 * cellGap - itemIconImage.getHeight() / 2
                        , centerY + SM_Gem_Label[1] + i / 5 * cellGap - itemIconImage.getHeight() / 2
                        , itemIconImage.getHeight()
                        , itemIconImage.getHeight());
                g.drawImage(itemIconImage, centerX + SM_Gem_Label[0] + i % 5 * cellGap - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                        , centerY + SM_Gem_Label[1] + i / 5 * cellGap - itemIconImage.getHeight() / 2
                        , Graphics.TOP | Graphics.LEFT);
                int count = ActionTable.countOf((Integer) itemList.elementAt(i + this.itemPage * 5));
                Display.drawNumber(g
                        , uiDigitImage
                        , count
                        , centerX + SM_Gem_Label[0] + i % 5 * cellGap + itemIconImage.getHeight() / 2
                        , centerY + SM_Gem_Label[1] + i / 5 * cellGap + itemIconImage.getHeight() / 2
                        , uiDigitImage.getWidth() / 11
                        , uiDigitImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            }
            g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
            g.drawImage(redBorderImage, centerX + SM_Gem_Label[0] + this.cursorIndex % 5 * cellGap
                    , centerY + SM_Gem_Label[1] + this.cursorIndex / 5 * cellGap
                    , Graphics.HCENTER | Graphics.VCENTER);

            short[] SM_X_Label = findEntryByTypeId(1 + this.selectedIndex);
            g.drawImage(this.actionImg
                    , SM_X_Label[0] + centerX, SM_X_Label[1] + centerY
                    , Graphics.TOP | Graphics.LEFT);
            short[] textBox = background.findFrameRecord(1);
            int xTip = centerX + textBox[0];
            int yTip = centerY + textBox[1];
            short widthTip = textBox[2];
            short heightTip = textBox[3];
            int charsPerLine = widthTip / 12;
            String itemName = null;
            if (this.cursorIndex + this.itemPage * 5 < this.itemList.size()) {
                s = ActionTable.getItemDescription(((Integer) itemList.elementAt(this.cursorIndex + this.itemPage * 5)).intValue());
                itemName = ActionTable.getItemName(((Integer) itemList.elementAt(this.cursorIndex + this.itemPage * 5)).intValue());
                // Column 17 of the selected item's row, the same required-level column that mode 9
                // uses.
                levelReq = ActionTable.getItemRow((Integer) itemList.elementAt(this.cursorIndex + this.itemPage * 5), 1)[17];
            }
            if (s != null) {
                int lineCount = (s.length() % charsPerLine == 0 ?
                        (s.length() / charsPerLine) : ((s.length() / charsPerLine) + 1));
                if (lineCount > (heightTip / 20)) {
                    if (this.descScrollY++ > ((lineCount * 20) - heightTip) + 20) {
                        this.descScrollY = -20;
                    }
                } else {
                    this.descScrollY = 0;
                }
                short av = ActionTable.getItemRow(((Integer) itemList.elementAt(this.cursorIndex + this.itemPage * 5)).intValue(), 1)[16];
                Display.setTextColors(colorForGrade(av), -1);
                g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                Display.drawText(g, itemName, xTip, yTip, Graphics.BOTTOM | Graphics.LEFT);
                if (levelReq > 0) {
                    Display.drawText(g, "(\u6240\u9700\u7b49\u7ea7:", xTip + itemName.length() * 12, yTip, Graphics.BOTTOM | Graphics.LEFT);
                    Display.setTextColors(0xff0000, -1);
                    Display.drawText(g, String.valueOf(levelReq), xTip + (itemName.length() + 5) * 12
                            , yTip, Graphics.BOTTOM | Graphics.LEFT);
                    Display.setTextColors(colorForGrade(av), -1);
                    Display.drawText(g, ")"
                            , xTip + (itemName.length() + 5) * 12 + (levelReq > 9 ? 2 : 1) * Display.charWidth('0') - 3
                            , yTip, Graphics.BOTTOM | Graphics.LEFT);
                }
                g.setClip(xTip, yTip, widthTip, heightTip);
                // Wraps at screenWidth - 144, narrower than mode 9. Lines start at the box top
                // with no 15 px push.
                String[] lines = Display.splitText(s, Display.screenWidth - 144, 0);
                for (int i = 0; i < lines.length; i++) {
                    Display.drawText(g, lines[i],
                            xTip
                            , yTip + i * 12 - this.descScrollY
                            , Graphics.TOP | Graphics.LEFT);
                }
                Display.setTextColors(0xffffff, 0xffffff);
            }
            // Opens the option menu; item id 18 gets option list 3 and 5, every other item 4 and
            // 5. rowOffset is the menu cursor.
            if (this.bagPhase == 1) {
                if (((Integer) itemList.elementAt(this.cursorIndex + this.itemPage * 5)).intValue() == 18) {
                    Display.drawOptionMenu(g, -1, -1, new int[]{3, 5}, this.rowOffset,
                            this.menuCornerImage, this.menuLabelImage, this.redDigitImage);
                } else {
                    Display.drawOptionMenu(g, -1, -1, new int[]{4, 5}, this.rowOffset,
                            this.menuCornerImage, this.menuLabelImage, this.redDigitImage);
                }
            }
            SM_X_Label = findEntryByTypeId(7);
            Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_X_Label[0], centerY + SM_X_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            SM_X_Label = findEntryByTypeId(10);
            drawScrollThumb(g, this.itemPage
                    , centerX + SM_X_Label[0], centerY + SM_X_Label[1]
                    , 78, 16);
            break;
        }
        case 12: {
            // A fixed rectangle at 90,247, 19 by 12, is filled before effect 0's count is printed
            // near the bottom.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            g.setColor(0x135063);
            g.fillRect(90, 247, 19, 12);
            Display.setTextColors(-1, 0xffff00);
            Display.drawText(g, "\u798f\u97f3:" + Actor.getItemCount(0) + "\u4e2a", (Display.screenWidth / 2) - 40, (Display.screenHeight - 74), Graphics.TOP | Graphics.LEFT);
            // Phases 0 to 3 draw the skill grid; phase 4 draws only the long description below.
            if (this.activeMagicPhase == 0 || this.activeMagicPhase == 1 || this.activeMagicPhase == 2 || this.activeMagicPhase == 3) {
                short[] SM_Banner = findEntryByTypeId(20);
                g.drawImage(this.bannerImage, SM_Banner[0] + centerX, SM_Banner[1] + centerY
                        , Graphics.TOP | Graphics.LEFT);
                // Cost fraction of each skill from columns 8 and 9 of its active-skill row. Ids
                // with no row are skipped.
                for (int i = 0; i < activeMagic.length; i++) {
                    short[] bb = findEntryByTypeId(i + 1);
                    short[] magic = ActionTable.getActiveMagic(activeMagic[i]);
                    if (magic != null) {
                        Display.drawFraction(g, uiDigitImage, magic[8], magic[9], centerX + bb[0], centerY + bb[1]
                                , uiDigitImage.getWidth() / 11, uiDigitImage.getHeight());
                    }
                }
                // The aura marks every skill whose column 8 is zero.
                for (int i = 0; i < activeMagic.length; i++) {
                    SM_Banner = findEntryByTypeId(i + 10);
                    short[] magic = ActionTable.getActiveMagic(activeMagic[i]);
                    if (magic != null && magic[8] == 0) {
                        g.drawImage(this.unlearnedImage, centerX + SM_Banner[0], centerY + SM_Banner[1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
            // The cursor sits on entry cursorIndex. For cursors over 16 the name and description
            // panels move up to y 60 and 80; otherwise they sit at 140 and 160.
            if (this.activeMagicPhase == 1) {
                short[] SM_Banner = findEntryByTypeId(this.cursorIndex);
                g.drawImage(redBorderImage, centerX + SM_Banner[0], centerY + SM_Banner[1], Graphics.HCENTER | Graphics.VCENTER);
                
                if (this.cursorIndex > 16) {
                    drawItemBox(g, 40, 60, 70, 20, 0, false);
                    drawItemBox(g, 40, 80, 155, 70, 0, false);
                } else {
                    drawItemBox(g, 40, 140, 70, 20, 0, false);
                    drawItemBox(g, 40, 160, 155, 70, 0, false);
                }
                // The text top follows the panel: 85 in the upper position, 165 in the lower one.
                int nY = (this.cursorIndex > 16) ? 85 : 165;
                String name = ActionTable.getActiveSkillName(activeMagic[this.cursorIndex - 10]);
                Display.setTextColors(0xffff00, -1);
                Display.drawText(g, name, 45, nY - 22, Graphics.TOP | Graphics.LEFT);

                String description;
                if ((description = ActionTable.getActiveSkillDescription(activeMagic[this.cursorIndex - 10])) != null) {
                    // Same 12-per-line, three-line scroll rule as the forge descriptions.
                    int lineCount = (description.length() % 12 == 0 ?
                            (description.length() / 12) : ((description.length() / 12) + 1));
                    if (lineCount > 3) {
                        if (this.descScrollY++ > ((lineCount * 20) - 60) + 20) {
                            this.descScrollY = -20;
                        }
                    } else {
                        this.descScrollY = 0;
                    }
                    g.setColor(0xffffff);
                    g.setClip(45, nY, 145, 60);
                    Display.setTextColors(0xffff00, -1);
                    for (int i = 0; i < description.length(); i++) {
                        Display.drawChar(g, description.charAt(i),
                                45 + i % 12 * 12
                                , nY + (i / 12) * 12 - this.descScrollY
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Display.setTextColors(0, 0);
                }
            }
            if (this.activeMagicPhase == 2) {
                // Column 10 of the skill row goes to drawOptionMenu with the list 13, 14, 21, 5,
                // and rowOffset is the cursor.
                Display.drawOptionMenu(g, ActionTable.getActiveMagic(activeMagic[this.cursorIndex - 10])[10], 10, new int[]{13, 14, 21, 5}
                        , this.rowOffset, this.menuCornerImage, this.menuLabelImage, this.redDigitImage);
            }
            if (this.activeMagicPhase == 3) {
                // Phase 3 shows the fixed list 15 to 18 with itemPage as its cursor.
                Display.drawOptionMenu(g, -1, -1, new int[]{15, 16, 17, 18}
                        , this.itemPage, this.menuCornerImage, this.menuLabelImage, this.redDigitImage);
            }
            if (this.activeMagicPhase == 4) {
                // Frame record 9 gives a larger box for the full description on the grid layout.
                short[] frameRecord = background.findFrameRecord(9);
                int xTip = centerX + frameRecord[0];
                int yTip = centerY + frameRecord[1];
                short widthTip = frameRecord[2];
                short heightTip = frameRecord[3];
                int charsPerLine = widthTip / 12;
                String description;
                if ((description = ActionTable.getActiveSkillDescription(activeMagic[this.cursorIndex - 10])) != null) {
                    int lineCount = (description.length() % charsPerLine == 0 ?
                            (description.length() / charsPerLine) : ((description.length() / charsPerLine) + 1));
                    if (lineCount > (heightTip / 20)) {
                        if (this.descScrollY++ > ((lineCount * 20) - heightTip) + 20) {
                            this.descScrollY = -20;
                        }
                    } else {
                        this.descScrollY = 0;
                    }
                    g.setColor(0xffffff);
                    g.setClip(xTip, yTip, widthTip, heightTip);
                    Display.setTextColors(0xffff00, -1);
                    for (int i = 0; i < description.length(); i++) {
                        Display.drawChar(g, description.charAt(i),
                                xTip + i % charsPerLine * 12
                                , yTip + (i / charsPerLine) * 12 - this.descScrollY
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Display.setTextColors(0, 0);
                }
            }
            break;
        }
        case 13: {
            // Passive skills follow the active-skill layout, with different entries and columns.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            if (this.passiveMagicPhase == 0 || this.passiveMagicPhase == 1 || this.passiveMagicPhase == 2) {
                short[] SM_Banner = findEntryByTypeId(18);
                g.drawImage(this.bannerImage, SM_Banner[0] + centerX, SM_Banner[1] + centerY
                        , Graphics.TOP | Graphics.LEFT);
                // Cost fraction from columns 10 and 11 at entry i + 9. Ids with no passive row are
                // skipped.
                for (int i = 0; i < this.passiveMagic.length; i++) {
                    short[] bb = findEntryByTypeId(i + 9);
                    short[] passive = ActionTable.getPassiveMagic(this.passiveMagic[i]);
                    if (passive != null) {
                        Display.drawFraction(g, uiDigitImage, passive[10], passive[11], centerX + bb[0], centerY + bb[1]
                                , uiDigitImage.getWidth() / 11, uiDigitImage.getHeight());
                    }
                }
                g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                for (int i = 0; i < this.passiveMagic.length; i++) {
                    SM_Banner = findEntryByTypeId(i + 1);
                    short[] passive = ActionTable.getPassiveMagic(this.passiveMagic[i]);
                    // Aura over skills whose column 10 is zero, at entry i + 1.
                    if (passive != null && passive[10] == 0) {
                        g.drawImage(this.unlearnedImage, centerX + SM_Banner[0], centerY + SM_Banner[1]
                                , Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                // The same fixed rectangle as mode 12, then effect 1's count.
                g.setColor(0x135063);
                g.fillRect(90, 247, 19, 12);
                Display.setTextColors(-1, 0xffff00);
                Display.drawText(g, "\u7cbe\u7075\u8349:" + Actor.getItemCount(1) + "\u4e2a", (Display.screenWidth / 2) - 40, (Display.screenHeight - 74), Graphics.TOP | Graphics.LEFT);
            }
            if (this.passiveMagicPhase == 1) {
                short[] SM_Magic_Frame = findEntryByTypeId(this.cursorIndex);
                g.drawImage(redBorderImage, centerX + SM_Magic_Frame[0], centerY + SM_Magic_Frame[1]
                        , Graphics.HCENTER | Graphics.VCENTER);

                // Cursors over 4 move the description panel up to y 80; otherwise it is at 160.
                if (this.cursorIndex > 4) {
                    drawItemBox(g, 42, 80, 155, 70, 0, false);
                } else {
                    drawItemBox(g, 42, 160, 155, 70, 0, false);
                }
                int nY = (this.cursorIndex > 4) ? 85 : 165;

                String description;
                if ((description = ActionTable.getPassiveSkillDescription(this.passiveMagic[this.cursorIndex - 1])) != null) {
                    int lineCount = (description.length() % 12 == 0 ?
                            (description.length() / 12) : ((description.length() / 12) + 1));
                    if (lineCount > 3) {
                        if (this.descScrollY++ > ((lineCount * 20) - 60) + 20) {
                            this.descScrollY = -20;
                        }
                    } else {
                        this.descScrollY = 0;
                    }
                    g.setColor(0xffffff);
                    g.setClip(45, nY, 145, 60);
                    // 前三个字用另一种颜色
                    Display.setTextColors(0xff22, -1);
                    for (int i = 0; i < 3; i++) {
                        Display.drawChar(g, description.charAt(i),
                                45 + i % 12 * 12
                                , nY + 5 + (i / 12) * 12 - this.descScrollY
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Display.setTextColors(0xffff00, -1);
                    // The second loop starts at 3 but keeps the i % 12 and i / 12 positions, so
                    // the text continues in the same grid after the coloured part.
                    for (int i = 3; i < description.length(); i++) {
                        Display.drawChar(g, description.charAt(i),
                                45 + i % 12 * 12
                                , nY + 5 + (i / 12) * 12 - this.descScrollY
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Display.setTextColors(0, 0);
                }
            }
            if (this.passiveMagicPhase == 2) {
                // Column 12 of the passive row goes to drawOptionMenu with the list 13, 21, 5.
                Display.drawOptionMenu(g, ActionTable.getPassiveMagic(this.passiveMagic[this.cursorIndex - 1])[12], 22, new int[]{13, 21, 5}
                        , this.rowOffset, this.menuCornerImage, this.menuLabelImage, this.redDigitImage);
            }
            if (this.passiveMagicPhase == 3) {
                // Phase 3 uses frame record 9, like active phase 4.
                short[] frameRecord = background.findFrameRecord(9);
                int xTip = centerX + frameRecord[0];
                int yTip = centerY + frameRecord[1];
                short widthTip = frameRecord[2];
                short heightTip = frameRecord[3];
                int charsPerLine = widthTip / 12;
                String description;
                if ((description = ActionTable.getPassiveSkillDescription(this.passiveMagic[this.cursorIndex - 1])) != null) {
                    int lineCount = (description.length() % charsPerLine == 0 ?
                            (description.length() / charsPerLine) : ((description.length() / charsPerLine) + 1));
                    if (lineCount > (heightTip / 20)) {
                        if (this.descScrollY++ > ((lineCount * 20) - heightTip) + 20) {
                            this.descScrollY = -20;
                        }
                    } else {
                        this.descScrollY = 0;
                    }
                    g.setColor(0xffffff);
                    g.setClip(xTip, yTip, widthTip, heightTip);
                    Display.setTextColors(0xffff00, -1);
                    for (int i = 0; i < description.length(); i++) {
                        Display.drawChar(g, description.charAt(i),
                                xTip + i % charsPerLine * 12
                                , yTip + (i / charsPerLine) * 12 - this.descScrollY
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Display.setTextColors(0, 0);
                }
            }
            break;
        }
        case 14: {
            // Seven-column grid of npcShopStock. Cell spacing is the x distance from entry 0 to entry
            // 1.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            short firstCellX = findEntryByTypeId(0)[0];
            int cellGap = findEntryByTypeId(1)[0] - firstCellX;
            short[] SM_Gem_Label = findEntryByTypeId(0);
            for (int i = 0; i < npcShopStock.length && npcShopStock[i] != -1; i++) {
                short itemFrame = ActionTable.getItemRow(npcShopStock[i], 1)[0];
                g.setClip(centerX + SM_Gem_Label[0] + i % 7 * cellGap - itemIconImage.getHeight() / 2
                        , centerY + SM_Gem_Label[1] + i / 7 * cellGap - itemIconImage.getHeight() / 2
                        , itemIconImage.getHeight()
                        , itemIconImage.getHeight());
                g.drawImage(itemIconImage, centerX + SM_Gem_Label[0] + i % 7 * cellGap - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                        , centerY + SM_Gem_Label[1] + i / 7 * cellGap - itemIconImage.getHeight() / 2
                        , Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
            // The cursor is selectedIndex in the same seven-column layout.
            g.drawImage(redBorderImage, centerX + SM_Gem_Label[0] + this.selectedIndex % 7 * cellGap, centerY + SM_Gem_Label[1] + this.selectedIndex / 7 * cellGap
                    , Graphics.HCENTER | Graphics.VCENTER);

            short[] textBox = background.findFrameRecord(4);
            int xTip = centerX + textBox[0];
            int yTip = centerY + textBox[1];
            short widthTip = textBox[2];
            short heightTip = textBox[3];
            int charsPerLine = widthTip / 12;
            String description;
            // Description from frame record 4, with the shared scroll rule.
            if ((description = ActionTable.getItemDescription(npcShopStock[this.selectedIndex])) != null) {
                int lineCount = (description.length() % charsPerLine == 0 ?
                        (description.length() / charsPerLine) : ((description.length() / charsPerLine) + 1));
                if (lineCount > (heightTip / 20)) {
                    if (this.descScrollY++ > ((lineCount * 20) - heightTip) + 20) {
                        this.descScrollY = -20;
                    }
                } else {
                    this.descScrollY = 0;
                }
                g.setColor(0xffffff);
                g.setClip(xTip, yTip, widthTip, heightTip);
                Display.setTextColors(0xffff00, -1);
                for (int i = 0; i < description.length(); i++) {
                    Display.drawChar(g, description.charAt(i),
                            xTip + i % charsPerLine * 12
                            , yTip + (i / charsPerLine) * 12 - this.descScrollY
                            , Graphics.TOP | Graphics.LEFT);
                }
                Display.setTextColors(0, 0);
            }
            if (this.npcShopPhase == 1) {
                // Phase 1 opens the same option menu as mode 9, built from column 11 of the item
                // row.
                Display.drawOptionMenu(g, ActionTable.getItemRow(npcShopStock[this.selectedIndex], 1)[11], 11, new int[]{12, 5}
                        , this.cursorIndex, this.menuCornerImage, this.menuLabelImage, this.redDigitImage);
            }
            short[] SM_X_Label = findEntryByTypeId(2);
            Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_X_Label[0], centerY + SM_X_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;
        }
        case 15: {
            // Two outlines centred on the screen, with no panel. On a 240 by 320 screen the first
            // is at 32,56, 176 by 208, and the second at 31,55, 178 by 210, one pixel outside it.
            g.setColor(0x00ff00);
            g.drawRect((Display.screenWidth - 176) >> 1,
                    (Display.screenHeight - 208) >> 1,
                    176, 208);
            g.setColor(-1);
            g.drawRect((Display.screenWidth - 177) >> 1,
                    (Display.screenHeight - 210) >> 1,
                    178, 210);
            Display.setTextColors(0xffff, -1);
            Display.drawText(g, "\u8fd4\u56de",
                    Display.screenWidth - 60, Display.screenHeight - 70, 0);

            Display.setTextColors(0xffff, -1);
            Display.drawText(g, "\u6389\u843d\u67e5\u770b",
                    (Display.screenWidth >> 1), 60, Graphics.TOP | Graphics.HCENTER);

            Display.setTextColors(0xff00, -1);
            // Names of nonzero drop values, centred, 15 px apart from y 90.
            for (int i = 0; i < this.dropIds.length; i++) {
                int av = this.dropIds[i];
                if (av != 0) {
                    Display.drawText(g, ActionTable.getItemName(av), Display.screenWidth >> 1, 90 + i * 15, Graphics.TOP | Graphics.HCENTER);
                }
            }
            break;
        }
        case 16: {
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            short[] textBox = background.findFrameRecord(7);
            int xTip = centerX + textBox[0];
            int yTip = centerY + textBox[1];
            // Column 19 of the item in equipment slot 0 picks the GameCanvas.suitTable row whose
            // ten values are listed.
            short setRow = ActionTable.getItemRow(this.player.equipItems[0], 1)[19];

            Display.setTextColors(0xffff00, -1);
            Display.drawText(g, "\u751f\u547d" + GameCanvas.suitTable[setRow][0], xTip, yTip, 0);
            Display.drawText(g, "\u9b54\u6cd5" + GameCanvas.suitTable[setRow][1], xTip, yTip + 15, 0);
            Display.drawText(g, "\u653b\u51fb" + GameCanvas.suitTable[setRow][2], xTip, yTip + 30, 0);
            Display.drawText(g, "\u9632\u5fa1" + GameCanvas.suitTable[setRow][3], xTip, yTip + 45, 0);
            Display.drawText(g, "\u9b54\u653b" + GameCanvas.suitTable[setRow][4], xTip, yTip + 60, 0);
            Display.drawText(g, "\u9b54\u9632" + GameCanvas.suitTable[setRow][5], xTip, yTip + 75, 0);
            Display.drawText(g, "\u547d\u4e2d" + GameCanvas.suitTable[setRow][6], xTip, yTip + 90, 0);
            Display.drawText(g, "\u8eb2\u95ea" + GameCanvas.suitTable[setRow][7], xTip, yTip + 105, 0);
            Display.drawText(g, "\u66b4\u95ea" + GameCanvas.suitTable[setRow][8], xTip, yTip + 120, 0);
            Display.drawText(g, "\u66b4\u51fb" + GameCanvas.suitTable[setRow][9], xTip, yTip + 135, 0);
            break;
        }
        case 17: {
            // Lists the ten getLevelBonus values for the current level, centred on the screen from
            // frame record 8's y.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            short[] textBox = background.findFrameRecord(8);
            int xTip = Display.screenWidth >> 1;
            int yTip = centerY + textBox[1];
            int level = this.player.getProperty(12, false);
            Display.setTextColors(0xffff00, -1);
            Display.drawText(g, "\u751f\u547d + " + ActionTable.getLevelBonus(level)[0], xTip, yTip, Graphics.TOP | Graphics.HCENTER);
            Display.drawText(g, "\u9b54\u6cd5 + " + ActionTable.getLevelBonus(level)[1], xTip, yTip + 15, Graphics.TOP | Graphics.HCENTER);
            Display.drawText(g, "\u653b\u51fb + " + ActionTable.getLevelBonus(level)[2], xTip, yTip + 30, Graphics.TOP | Graphics.HCENTER);
            Display.drawText(g, "\u9632\u5fa1 + " + ActionTable.getLevelBonus(level)[3], xTip, yTip + 45, Graphics.TOP | Graphics.HCENTER);
            Display.drawText(g, "\u9b54\u653b + " + ActionTable.getLevelBonus(level)[4], xTip, yTip + 60, Graphics.TOP | Graphics.HCENTER);
            Display.drawText(g, "\u9b54\u9632 + " + ActionTable.getLevelBonus(level)[5], xTip, yTip + 75, Graphics.TOP | Graphics.HCENTER);
            Display.drawText(g, "\u547d\u4e2d + " + ActionTable.getLevelBonus(level)[6], xTip, yTip + 90, Graphics.TOP | Graphics.HCENTER);
            Display.drawText(g, "\u8eb2\u95ea + " + ActionTable.getLevelBonus(level)[7], xTip, yTip + 105, Graphics.TOP | Graphics.HCENTER);
            Display.drawText(g, "\u66b4\u95ea + " + ActionTable.getLevelBonus(level)[8], xTip, yTip + 120, Graphics.TOP | Graphics.HCENTER);
            Display.drawText(g, "\u66b4\u51fb + " + ActionTable.getLevelBonus(level)[9], xTip, yTip + 135, Graphics.TOP | Graphics.HCENTER);
            // Advanced once per painted frame while mode 17 is shown.
            this.animTick++;
            break;
        }
        case 19:
            // Mode 19 hands the frame to the help screen after the panel.
            if (this.helpScreen != null) {
                background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
                this.helpScreen.paint(g);
            }
            break;
        case 21: {
            // Mode 21 marks option selectedIndex with border9Img and prints five price labels
            // 24 px apart from y 120.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            
            short[] menuSlotsStartPos = findEntryByTypeId(0 + this.selectedIndex);
            g.drawImage(border9Img
                    , menuSlotsStartPos[0] + centerX, menuSlotsStartPos[1] + centerY
                    , Graphics.TOP | Graphics.LEFT);
            Display.setTextColors(0xf8ebbc, 0xf8ebbc);
            String[] prices = {"4\u5143", "2\u5143", "2\u5143", "2\u5143", "2\u5143"};
            byte[] priceMove = {0, 0, 0, 0, 0};
            for (int i = 0; i < prices.length; i++) {
                // When purchase flag 1 or 2 is set, that row's label is replaced and moved 15 px
                // left. On a 240 px screen the x is 160, or 145 for a replaced label.
                if (ShopMenu.purchaseFlags[1] == 1) {
                    prices[1] = "\u5df2\u5f00\u542f";
                    priceMove[1] = 15;
                }
                if (ShopMenu.purchaseFlags[2] == 1) {
                    prices[2] = "\u5df2\u5f00\u542f";
                    priceMove[2] = 15;
                }
                int xOfPrice = Display.screenWidth - 80 - priceMove[i];
                int yOfPrice = 120 + i * 24;
                Display.drawText(g, prices[i], xOfPrice, yOfPrice, Graphics.TOP | Graphics.LEFT);
            }
            // The top label's two colours swap once frameCounter reaches 3, so it flashes.
            if (GameCanvas.frameCounter >= 3) {
                Display.setTextColors(0xffff00, 0xff0000);
            } else {
                Display.setTextColors(0xff0000, 0xffff00);
            }
            Display.drawText(g, "\u514d\u8d39", Display.screenWidth - 84, 96, 0);
            break;
        }
        case 22:
            // Inlay screen. inlayPhase 0 is the entry page, 1 the item and gem slots, 2 and 3 the
            // item pickers.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            switch (this.inlayPhase) {
            case 0: {
                // On odd frames levelUpPixImage is drawn twice: centred just below entry 6, then
                // mirrored by drawRegion directly above it. The two copies meet at the entry's y.
                if (GameCanvas.frameCounter % 2 != 0) {
                	short[] SM_Left_Location = findEntryByTypeId(6);
                	g.drawImage(levelUpPixImage, centerX + SM_Left_Location[0], centerY + SM_Left_Location[1] + levelUpPixImage.getHeight() / 2
                            , Graphics.HCENTER | Graphics.VCENTER);
                    Display.drawRegion(g, levelUpPixImage
                    		,0, 0
                    		, levelUpPixImage.getWidth(), levelUpPixImage.getHeight()
                    		,centerX + SM_Left_Location[0] - levelUpPixImage.getWidth() / 2
                    		,centerY + SM_Left_Location[1] - levelUpPixImage.getHeight()
                    		,Sprite.TRANS_MIRROR_ROT180);
                }
                
                // Entry 10 holds the button, entry 2 the arrow and entry 9 property 11.
                short[] sm_menuPos = findEntryByTypeId(10);
                g.drawImage(this.actionImg
                        , sm_menuPos[0] + centerX, sm_menuPos[1] + centerY
                        , Graphics.TOP | Graphics.LEFT);
                
                short[] upLine = findEntryByTypeId(2);
                g.drawImage(arrowUseImg, upLine[0] + centerX, upLine[1] + centerY, Graphics.HCENTER | Graphics.VCENTER);
                
                short[] goldPos = findEntryByTypeId(9);
                Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + goldPos[0], centerY + goldPos[1], digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 1: {
                if (this.inlayWeaponId != -1) {
                    // The cursor entry is 3 + selectedIndex. Indexes 0 to 3 are the item and gem
                    // slots and get the red border; higher ones are buttons and get actionImg.
                    short[] frmPos = findEntryByTypeId(3 + this.selectedIndex);
                    if (this.selectedIndex <= 3) {
                        g.drawImage(this.redBorderImage, centerX + frmPos[0], centerY + frmPos[1]
                                , Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(this.actionImg, frmPos[0] + centerX, frmPos[1] + centerY
                                , Graphics.HCENTER | Graphics.VCENTER);
                    }
                    
                    short[] EquipLocationDraw = findEntryByTypeId(1);
                    // Column 0 of the inlay item's row picks its icon at entry 1.
                    short frame = ActionTable.getItemRow(this.inlayWeaponId, 1)[0];
                    g.setClip(centerX + EquipLocationDraw[0] - itemIconImage.getHeight() / 2
                        , centerY + EquipLocationDraw[1] - itemIconImage.getHeight() / 2
                        , itemIconImage.getHeight()
                        , itemIconImage.getHeight());
                    g.drawImage(itemIconImage, centerX + EquipLocationDraw[0] - itemIconImage.getHeight() / 2 - frame * itemIconImage.getHeight()
                        , centerY + EquipLocationDraw[1] - itemIconImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    
                    // Gem i goes to entry i + 3, the same entries the cursor uses for slots.
                    for (int i = 0; i < this.holeStones.length; i++) {
                        if (this.holeStones[i] != -1) {
                            short[] GemsLocList = findEntryByTypeId(i + 3);
                            short gemFrame = ActionTable.getItemRow(this.holeStones[i], 1)[0];
                            g.setClip(centerX + GemsLocList[0] - itemIconImage.getHeight() / 2
                                    , centerY + GemsLocList[1] - itemIconImage.getHeight() / 2
                                    , itemIconImage.getHeight()
                                    , itemIconImage.getHeight());
                            g.drawImage(itemIconImage, centerX + GemsLocList[0] - itemIconImage.getHeight() / 2 - gemFrame * itemIconImage.getHeight()
                                    , centerY + GemsLocList[1] - itemIconImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                    // exclaimImg covers entry 6 only when column 12 of the item's getWuQiRow is
                    // not 1 and canSaveGame() returns false.
                    if (getWuQiRow(this.inlayWeaponId)[12] != 1 && !canSaveGame()) {
                    	short[] lockBox = findEntryByTypeId(6);
                    	g.drawImage(exclaimImg
                        		, centerX + lockBox[0]
                        		, centerY + lockBox[1]
                        		, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                	// With no inlay item chosen, the red border stays on entry 1.
                	short[] weaponBox = findEntryByTypeId(1);
                    g.drawImage(this.redBorderImage, centerX + weaponBox[0], centerY + weaponBox[1]
                            , Graphics.HCENTER | Graphics.VCENTER);
                }
                short[] sm_sureToConfirm = findEntryByTypeId(2);
                g.drawImage(arrowUseImg, sm_sureToConfirm[0] + centerX, sm_sureToConfirm[1] + centerY
                        , Graphics.HCENTER | Graphics.VCENTER);
                
                // The same odd-frame image pair as phase 0.
                if (GameCanvas.frameCounter % 2 != 0) {
                	short[] SM_LevUpDrawUp = findEntryByTypeId(6);
                	g.drawImage(levelUpPixImage, centerX + SM_LevUpDrawUp[0], centerY + SM_LevUpDrawUp[1] + levelUpPixImage.getHeight() / 2
                            , Graphics.HCENTER | Graphics.VCENTER);
                    Display.drawRegion(g, levelUpPixImage
                    		,0, 0
                    		, levelUpPixImage.getWidth(), levelUpPixImage.getHeight()
                    		,centerX + SM_LevUpDrawUp[0] - levelUpPixImage.getWidth() / 2
                    		,centerY + SM_LevUpDrawUp[1] - levelUpPixImage.getHeight()
                    		,Sprite.TRANS_MIRROR_ROT180);
                }

                sm_sureToConfirm = findEntryByTypeId(2);
                g.drawImage(arrowUseImg, sm_sureToConfirm[0] + centerX, sm_sureToConfirm[1] + centerY
                        , Graphics.HCENTER | Graphics.VCENTER);
                
                sm_sureToConfirm = findEntryByTypeId(9);
                Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + sm_sureToConfirm[0], centerY + sm_sureToConfirm[1], digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 2:
            case 3: {
                // Phases 2 and 3 show the five-column picker from entry 8, spaced by the x
                // distance to entry 9.
                short firstCellX = findEntryByTypeId(8)[0];
                int cellGap = findEntryByTypeId(9)[0] - firstCellX;
                
                short[] SM_Gem_Label = findEntryByTypeId(8);
                for (int i = 0; (i < 20) && (i + this.itemPage * 5 < this.itemList.size()); i++) {
                    short itemFrame = ActionTable.getItemRow((Integer) itemList.elementAt(i + this.itemPage * 5), 1)[0];
                    g.setClip(centerX + SM_Gem_Label[0] + i % 5 * cellGap - itemIconImage.getHeight() / 2
                            , centerY + SM_Gem_Label[1] + i / 5 * cellGap - itemIconImage.getHeight() / 2
                            , itemIconImage.getHeight()
                            , itemIconImage.getHeight());
                    g.drawImage(itemIconImage, centerX + SM_Gem_Label[0] + i % 5 * cellGap - itemIconImage.getHeight() / 2 - itemFrame * itemIconImage.getHeight()
                            , centerY + SM_Gem_Label[1] + i / 5 * cellGap - itemIconImage.getHeight() / 2
                            , Graphics.TOP | Graphics.LEFT);

                    int count = ActionTable.countOf((Integer) itemList.elementAt(i + this.itemPage * 5));
                    Display.drawNumber(g
                            , uiDigitImage
                            , count
                            , centerX + SM_Gem_Label[0] + i % 5 * cellGap + itemIconImage.getHeight() / 2
                            , centerY + SM_Gem_Label[1] + i / 5 * cellGap + itemIconImage.getHeight() / 2
                            , uiDigitImage.getWidth() / 11
                            , uiDigitImage.getHeight()
                            , Graphics.BOTTOM | Graphics.RIGHT);
                }
                g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                g.drawImage(this.redBorderImage, centerX + SM_Gem_Label[0] + this.cursorIndex % 5 * cellGap
                        , centerY + SM_Gem_Label[1] + this.cursorIndex / 5 * cellGap
                        , Graphics.HCENTER | Graphics.VCENTER);

                // Phase 2 puts the button at entry 1, phase 3 at entry 6.
                short[] SM_Action = findEntryByTypeId(this.inlayPhase == 2 ? 1 : 6);
                g.drawImage(this.actionImg
                        , SM_Action[0] + centerX
                        , SM_Action[1] + centerY
                        , Graphics.TOP | Graphics.LEFT);
                
                //物品描述
                short[] textBox = background.findFrameRecord(1);
                int xTip = centerX + textBox[0];
                int yTip = centerY + textBox[1];
                short widthTip = textBox[2];
                short heightTip = textBox[3];
                int charsPerLine = widthTip / 12;
                String itemName = null;
                if (this.cursorIndex + this.itemPage * 5 < this.itemList.size()) {
                    s = ActionTable.getItemDescription(((Integer) itemList.elementAt(this.cursorIndex + this.itemPage * 5)).intValue());
                    itemName = ActionTable.getItemName(((Integer) itemList.elementAt(this.cursorIndex + this.itemPage * 5)).intValue());
                }
                if (s != null) {
                    int lineCount = (s.length() % charsPerLine == 0 ?
                            (s.length() / charsPerLine) : ((s.length() / charsPerLine) + 1));
                    if (lineCount > (heightTip / 20)) {
                        if (this.descScrollY++ > ((lineCount * 20) - heightTip) + 20) {
                            this.descScrollY = -20;
                        }
                    } else {
                        this.descScrollY = 0;
                    }
                    short av = ActionTable.getItemRow(((Integer) itemList.elementAt(this.cursorIndex + this.itemPage * 5)).intValue(), 1)[16];
                    Display.setTextColors(colorForGrade(av), -1);
                    g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                    Display.drawText(g, itemName + "\uff1a", xTip, yTip, Graphics.BOTTOM | Graphics.LEFT);
                    g.setClip(xTip, yTip, widthTip, heightTip);
                    for (int i = 0; i < s.length(); i++) {
                        Display.drawChar(g, s.charAt(i),
                                xTip + i % charsPerLine * 12
                                , yTip + (i / charsPerLine) * 12 - this.descScrollY + 15
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Display.setTextColors(0xffffff, 0xffffff);
                }
                
                short[] moneyPos = findEntryByTypeId(7);
                Display.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + moneyPos[0], centerY + moneyPos[1], digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                
                moneyPos = findEntryByTypeId(10);
                drawScrollThumb(g, this.itemPage
                        , centerX + moneyPos[0], centerY + moneyPos[1]
                        , 78, 16);
                break;
            }
            }
            break;
        case 23: {
            // World map with a blinking avatar, a second avatar for phase 1, and the
            // map title.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            short[] xy;
            // currentMapPath must parse as an integer; if no entry has that id, entry 21 is used.
            if ((xy = findEntryByTypeId(Integer.parseInt(this.currentMapPath))) == null) {
                xy = findEntryByTypeId(21);
            }
            
            // The avatar is drawn only while frameCounter is over 3, so it blinks.
            if (GameCanvas.frameCounter > 3) {
                g.drawImage(this.avatarSmallImg, (xy[0] + centerX), (xy[1] + centerY)
                        , Graphics.HCENTER | Graphics.VCENTER);
            }
            // Returning here also skips the overlay, the mode 20 banner and the message box.
            NpcInfo mapInfo = NpcInfo.find(this.mapName);
            if (mapInfo == null) {
                return;
            }
            short[] xy_new;
            // The record's name is parsed as an entry id too. The second avatar needs both that
            // entry and mapPhase 1, and is drawn with anchor 0.
            if ((xy_new = findEntryByTypeId(Integer.parseInt(mapInfo.getName()))) != null && this.mapPhase == 1) {
                g.drawImage(this.avatarSmall1Img, (xy_new[0] + centerX), (xy_new[1] + centerY)
                        , 0);
            }
            // The title goes at entry 300 in outlined text, only if that entry exists.
            if ((xy = findEntryByTypeId(300)) != null) {
                Display.drawText(g, mapInfo.getTitle(), (xy[0] + centerX), (xy[1] + centerY)
                        , 0, 0xfcb11f, 0xffff);
            }
            break;
        }
        case 26: {
            // Gift page: a frame at the selected gift, a header, two gift labels, a claim status
            // line and a scrolling description.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
            
            short[] giftView = findEntryByTypeId(0 + this.selectedIndex);
            g.drawImage(border10Img
                    , giftView[0] + centerX, giftView[1] + centerY
                    , Graphics.TOP | Graphics.LEFT);
            if (GameCanvas.frameCounter >= 3) {
                Display.setTextColors(0xffff00, 0xff0000);
            } else {
                Display.setTextColors(0xff0000, 0xffff00);
            }
            // The header's y is (screenHeight - 190) >> 1, so 65 on a 320 px screen.
            Display.drawText(g, "\u8d85\u503c\u793c\u5305(\u514d\u8d39)", Display.screenWidth >> 1, (Display.screenHeight - 208 + 18) >> 1, Graphics.TOP | Graphics.HCENTER);

            Display.setTextColors(0xffff, 0xffff00);
            short[] firstGift = findEntryByTypeId(0);
            Display.drawText(g, "\u8d85\u503c\u793c\u53051", Display.screenWidth >> 1, firstGift[1] + centerY + 3, Graphics.TOP | Graphics.HCENTER);

            short[] secondGift = findEntryByTypeId(1);
            Display.drawText(g, "\u8d85\u503c\u793c\u53052", Display.screenWidth >> 1, secondGift[1] + centerY + 3, Graphics.TOP | Graphics.HCENTER);

            short[] textFrame = background.findFrameRecord(0);
            int nLeft = centerX + textFrame[0];
            int nTop = centerY + textFrame[1];
            short nWidth = textFrame[2];
            short nHeight = textFrame[3];
            int charsPerLine = nWidth / 12;

            String description;
            if (this.selectedIndex == 0) {
                // The amount still needed is computed from ShopMenu.purchaseTier and cast to byte;
                // tier 4 gives 2 for gift 0. Which branch runs is decided by
                // ShopMenu.getPurchaseTotal() instead.
                byte nMinus = (byte) (6 - ShopMenu.purchaseTier);
                description = "\u6d88\u8d39\u6ee16\u5143\u5373\u53ef\u83b7\u5f97\u3002\u80fd\u591f\u6253\u5f00\u8ff7\u5bab\u4e2d\u7279\u6b8a\u5927\u5b9d\u7bb1\u7684\u795e\u5947\u6280\u80fd\uff0c\u52a9\u60a8\u6210\u4e3a\u5929\u4e0b\u7b2c\u4e00\u82f1\u96c4\u7684\u5fc5\u5907\u4e4b\u7269\u3002";
                // Three outcomes: total at least 6 with vipActive clear, vipActive set, or
                // neither. Only the last adds a second line with nMinus. Gift 1 uses 8 and
                // tutorialDone in the same way.
                if (ShopMenu.getPurchaseTotal() >= 6 && !ShopMenu.vipActive) {
                    if (GameCanvas.frameCounter >= 3) {
                        Display.setTextColors(-1, 0xffff00);
                    } else {
                        Display.setTextColors(0xffff00, 0xffff);
                    }
                    Display.drawText(g, "\u53ef\u9886\u53d6\u514d\u8d39\u793c\u5305", Display.screenWidth >> 1, secondGift[1] + centerY + 37, Graphics.TOP | Graphics.HCENTER);
                } else if (ShopMenu.vipActive) {
                    Display.setTextColors(0xffff, 0xffff00);
                    Display.drawText(g, "\u5df2\u9886\u53d6\u8fc7\u514d\u8d39\u793c\u53051", Display.screenWidth >> 1, secondGift[1] + centerY + 37, Graphics.TOP | Graphics.HCENTER);
                } else {
                    Display.setTextColors(0xff0000, 0xff00ff);
                    Display.drawText(g, "\u9886\u53d6\u6761\u4ef6\u672a\u8fbe\u6210", Display.screenWidth >> 1, secondGift[1] + centerY + 37, Graphics.TOP | Graphics.HCENTER);
                    Display.drawText(g, "(\u518d\u6d88\u8d39" + nMinus + "\u5143\u5373\u53ef\u83b7\u5f97)", Display.screenWidth >> 1, secondGift[1] + centerY + 37 + 12, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                byte nMinus = (byte) (8 - ShopMenu.purchaseTier);
                description = "\u6d88\u8d39\u6ee18\u5143\u5373\u53ef\u514d\u8d39\u83b7\u5f97\u3002\u8bf8\u795e\u4e4b\u5b50\uff0c\u662f\u7ed9\u4e88\u6b63\u7248\u6e38\u620f\u73a9\u5bb6\u7684\u6700\u9ad8\u8363\u8a89\u79f0\u53f7\uff01";
                if (ShopMenu.getPurchaseTotal() >= 8 && !ShopMenu.tutorialDone) {
                    if (GameCanvas.frameCounter >= 3) {
                        Display.setTextColors(0xffff, 0xffff00);
                    } else {
                        Display.setTextColors(0xffff00, 0xffff);
                    }
                    Display.drawText(g, "\u53ef\u9886\u53d6\u514d\u8d39\u793c\u5305", Display.screenWidth >> 1, secondGift[1] + centerY + 37, Graphics.TOP | Graphics.HCENTER);
                } else if (ShopMenu.tutorialDone) {
                    Display.setTextColors(0xffff, 0xffff00);
                    Display.drawText(g, "\u5df2\u9886\u53d6\u8fc7\u514d\u8d39\u793c\u53052", Display.screenWidth >> 1, secondGift[1] + centerY + 37, Graphics.TOP | Graphics.HCENTER);
                } else {
                    Display.setTextColors(0xff0000, 0xff00ff);
                    Display.drawText(g, "\u9886\u53d6\u6761\u4ef6\u672a\u8fbe\u6210", Display.screenWidth >> 1, secondGift[1] + centerY + 37, Graphics.TOP | Graphics.HCENTER);
                    Display.drawText(g, "(\u518d\u6d88\u8d39" + nMinus + "\u5143\u5373\u53ef\u83b7\u5f97)", Display.screenWidth >> 1, secondGift[1] + centerY + 37 + 12, Graphics.TOP | Graphics.HCENTER);
                }
            }
            Display.setTextColors(0xffff, 0xffff00);

            // Scroll lines are counted at 12 px per character, but the text is wrapped by
            // splitText at screenWidth - 120, so the two line counts can differ.
            int lineCount = (description.length() % charsPerLine == 0 ? (description.length() / charsPerLine) : ((description.length() / charsPerLine) + 1));
            if (lineCount > (nHeight / 20)) {
                if (this.descScrollY++ > ((lineCount * 20) - nHeight) + 20) {
                    this.descScrollY = -20;
                }
            } else {
                this.descScrollY = 0;
            }
            g.setClip(nLeft, nTop, nWidth, nHeight);
            String[] lines = Display.splitText(description, Display.screenWidth - 120, 0);
            for (int i = 0; i < lines.length; i++) {
                Display.drawText(g, lines[i],
                        nLeft
                        , nTop + i * 12 - this.descScrollY + 15,
                        Graphics.TOP | Graphics.LEFT);
            }
            break;
        }
        case 27:
            // Modes 27 and 28 are fixed confirmation pages that differ only in their escaped
            // strings. The filled box at 75,65 goes behind the header.
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);

            g.setColor(0x135063);
            g.fillRect(75, 65, 68, 15);
            Display.setTextColors(-1, 0xffff00);
            Display.drawText(g, "\u9886\u53d6\u8d85\u503c\u793c\u53051", Display.screenWidth >> 1, (Display.screenHeight - 208 + 18) >> 1, Graphics.TOP | Graphics.HCENTER);
            Display.setTextColors(-1, 0xffff00);
            Display.drawText(g, "\u5df2\u83b7\u5f97\u8d85\u503c\u514d\u8d39\u793c\u53051", Display.screenWidth >> 1, ((Display.screenHeight - 208) >> 1) + 78, Graphics.TOP | Graphics.HCENTER);
            Display.drawText(g, "\u5f00\u9501\u6280\u80fd", Display.screenWidth >> 1, ((Display.screenHeight - 208) >> 1) + 98, Graphics.TOP | Graphics.HCENTER);
            break;
        case 28:
            background.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);

            g.setColor(0x135063);
            g.fillRect(75, 65, 68, 15);
            Display.setTextColors(-1, 0xffff00);
            Display.drawText(g, "\u9886\u53d6\u8d85\u503c\u793c\u53052", Display.screenWidth >> 1, (Display.screenHeight - 208 + 18) >> 1, Graphics.TOP | Graphics.HCENTER);
            Display.setTextColors(-1, 0xffff00);
            Display.drawText(g, "\u5df2\u83b7\u5f97\u8d85\u503c\u514d\u8d39\u793c\u53052", Display.screenWidth >> 1, ((Display.screenHeight - 208) >> 1) + 78, Graphics.TOP | Graphics.HCENTER);
            Display.drawText(g, "\u795e\u5b50\u5fbd\u7ae0", Display.screenWidth >> 1, ((Display.screenHeight - 208) >> 1) + 98, Graphics.TOP | Graphics.HCENTER);
            break;
        case 30:
            // Mode 30 is drawn entirely by ShopMenu and skips the panel.
            ShopMenu.paint(g);
            break;
        default:
            break;
        }
        // Drawn after every mode, for Battle.player, with 20 as the last argument.
        ScreenEffects.drawDeathFade(g, Battle.player, (byte) 20);

		// Mode 20 has no case in the switch, so this 60 px centred panel and its outlined text are
		// the whole screen on top of the backdrop.
		if (getMode() == 20) {
			drawItemBox(g, 0, Display.screenHeight / 2 - 30, Display.screenWidth, 60, 0, false);
			Display.drawText(g, "\u6311\u6218\u5931\u8d25\u8bf7\u7ee7\u7eed\u52aa\u529b\uff0c\u6309\u4efb\u610f\u952e\u9000\u51fa\u3002", Display.screenWidth >> 1, (Display.screenHeight >> 1) - 10, Graphics.TOP | Graphics.HCENTER,
					0x00ff00, 0xffffff);
		}
		// Drawn last so the message box covers every mode and the overlay.
		EventManager.INSTANCE.messageBox.render(g);
	}

    /*
     * Runs the in-game play screen and the map state that carries over between visits. Each frame,
     * tick counts down timers, updates events, and picks the flags passed to the HUD shift methods.
     * It then drinks potions automatically and advances the animations chosen by the static mode.
     * enter loads the map from GameMap.currentMapName, places the player, reads the event table from the
     * "maprecord" record store and copies layer ids onto events and actors. exit writes the table back
     * to the same record and, with resetOnExit set, resets the whole game. enter must run before tick, because
     * enter assigns player and currentMapPath, which tick and exit use.
     */

	/**
	 * Starts a slot's overlay at full height, so drawSkillCooldown has something to shrink.
	 */
	public static void startCooldown(int slot) {
		cooldownHeights[slot] = 17;
	}

	// Draws the shrinking cooldown overlay for one skill slot
	private void drawSkillCooldown(Graphics graphics, int x, int y, int slot) {
		// The full-screen clip is set first and restored at the end, so this cell's clip never
		// limits drawing done later.
		graphics.setClip(0, 0, Display.width, Display.height);
		graphics.setColor(0);
		if (Battle.player.magicCooldowns[slot] > 0) {
			// The step per frame is 170 / cooldown / 10 in integer maths, e.g. cooldown 5 gives 34
			// / 10 = 3, so the bar falls 17, 14, 11, …; cooldowns above 17 give a step of 0.
			cooldownHeights[slot] -= 170 / Battle.player.magicCooldowns[slot] / 10;
			short height = cooldownHeights[slot];
			// Clipping to the current height means the 16-pixel hatch below shows only in the part
			// that is still left.
			graphics.setClip(x, y, 16, height);
			graphics.drawRect(x, y, 15, height);
			// Horizontal lines every 2 pixels, then vertical ones, draw a grid over the slot.
			for (int i = 0; i < 16; i += 2) {
				graphics.drawLine(x, y + i, x + 15, y + i);
			}
			for (int i = 0; i < 16; i += 2) {
				graphics.drawLine(x + i, y, x + i, y + height);
			}
			graphics.setClip(0, 0, Display.width, Display.height);
		}
	}

	public final void tick(long time) {
		// While a help screen is set, the whole frame is skipped; the reference is dropped once the
		// screen's dismissed flag is true.
		if (helpScreen != null) {
			if (helpScreen.dismissed) {
				helpScreen = null;
			}
			return;
		}

		// Counts down while nonzero; only a counter that was already negative is set back to 0 and
		// has the item name cleared.
		if (autoUseTimer != 0 && autoUseTimer-- < 0) {
			autoUseTimer = 0;
			autoUseItemName = "";
		}
		// The attack and hurt timers tick down the same way and are clamped to 0 once they pass
		// below zero.
		if (Battle.player != null && (Battle.player.cooldownTipTimer != 0 || Battle.player.lowMpTipTimer != 0)) {
			if (Battle.player.cooldownTipTimer-- < 0) {
				Battle.player.cooldownTipTimer = 0;
			}
			if (Battle.player.lowMpTipTimer-- < 0) {
				Battle.player.lowMpTipTimer = 0;
			}
		}
		EventManager.INSTANCE.update();

		// When an event is running or the dialog is finished, with no path, move or animation wait
		// pending, a player in an action above 2 is set back to the base action action % 3 (e.g. 4
		// becomes 1). Action 33 is left alone.
		if ((EventManager.hasRunningEvent() ||
				EventManager.INSTANCE.messageBox.focus)
				&& !EventManager.pathWaitPending
				&& !EventManager.moveWaitPending
				&& !EventManager.animationWaitPending
				&& player.action != 0
				&& player.action != 1
				&& player.action != 2) {
			int walkAction = player.action % 3;
			int facing = walkAction == 1
					&& player.facing == 1 ? 1 : 0;

			if (player.sprite.getActionId() != 33) {
				player.setAction((byte) walkAction, (byte) facing);
			}
		}

		// The player's screen position is the sprite position plus the camera offset; these
		// regions choose the flag passed to each adjust method.
		if (player.sprite.x + Layer.offsetX < 136
				&& player.sprite.y + Layer.offsetY > 246) {
			shiftHud(true);
		} else {
			shiftHud(false);
		}

		if (player.sprite.y + Layer.offsetY > 280) {
			shiftStatus(true);
		} else {
			shiftStatus(false);
		}
		if (player.sprite.x + Layer.offsetX > 150
				&& player.sprite.y + Layer.offsetY - Battle.player.flyHeight < 110) {
			shiftMinimap(true);
		} else {
			shiftMinimap(false);
		}

		switch (mode) {
		case 0: {
			Actor player = this.player;
			int health = this.player.getProperty(0, true);
			int maxHealth = this.player.getProperty(0, false);
			int energy = this.player.getProperty(1, true);
			int maxEnergy = this.player.getProperty(1, false);
			// Action 33 cancels the pickup countdown and skips the automatic potions.
			if (player.sprite.getActionId() == 33) {
				autoUseTimer = 0;
			} else {
				// Automatically use a potion when health or energy runs low
				short hpPotions = (short) ActionTable.countOf(5);
				short mpPotions = (short) ActionTable.countOf(6);
				// Example: if property 1 reads 200 with false, the threshold is 80 and the refill
				// is 140; a reading of 80 or less with a stock of item 6 refills it to 140.
				short hpRefill = (short) (maxHealth * 70 / 100);
				short mpRefill = (short) (maxEnergy * 70 / 100);

				short hpThreshold = (short) (maxHealth * 40 / 100);
				short mpThreshold = (short) (maxEnergy * 40 / 100);
				// Both checks can fire in the same frame; the second then overwrites the item name
				// and the remaining count.
				if (health <= hpThreshold
						&& hpPotions > 0) {
					player.setProperty(true, true, 0, hpRefill);
					player.addItem(5, -1, true);
					autoUseTimer = 40;
					autoUseItemName = "\u63d0\u4e9a\u795e\u6c34";
					remainingCount = (short) (hpPotions - 1);
				}
				if (energy <= mpThreshold
						&& mpPotions > 0) {
					player.setProperty(true, true, 1, mpRefill);
					player.addItem(6, -1, true);

					autoUseItemName = "\u5996\u7cbe\u4e4b\u8840";
					remainingCount = (short) (mpPotions - 1);
				}
			}
			// The panel, map and buff animations advance only in mode 0.
			avatarAnim.advance();

			GameMap.instance.update(0L);

			background.advance();
			immunityAnim.advance();
			debuffAnim.advance();
			stunAnim.advance();
			break;
		}
		case 1: {
			CheatCodes.handleCheatCodes();
			background.advance();
			heroPreview.advance();
			break;
		}
		case 2: {
			background.advance();
			heroPreview.advance();
			break;
		}
		case 3: {
			background.advance();
			break;
		}
		case 17: {
			background.advance();
			break;
		}
		case 4: {
			background.advance();
			break;
		}
		case 5:
		case 22: {
			background.advance();
			break;
		}
		case 6: {
			background.advance();
			break;
		}
		case 7: {
			background.advance();
			break;
		}
		case 8:
		case 25: {
			background.advance();
			break;
		}
		case 9: {
			background.advance();
			break;
		}
		case 21: {
			background.advance();
			break;
		}
		// Mode 20 advances nothing, so the screen freezes.
		case 20:
			break;

		case 10: {
			background.advance();
			break;
		}
		case 12: {
			background.advance();
			break;
		}
		case 13: {
			background.advance();
			break;
		}
		case 14: {
			// On the first frame the action switches to 10 without advancing; the frames after
			// that advance it.
			if (background.getActionIndex() != 10) {
				background.setAction(10, 0);
				break;
			}
			background.advance();
			break;
		}
		case 19: {
			background.advance();
			break;
		}
		case 16: {
			background.advance();
			break;
		}
		case 15:
		case 23: {
			background.advance();
			break;
		}
		case 26: {
			background.advance();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Checks the current frame's sub-records in order (as TitleScreen.findFrame does) and returns
	 * the first whose element 3 equals id, or null if there is none.
	 */
	private static short[] findEntryByTypeId(int id) {
		for (int i = 0; i < background.getSubRecordCount(); i++) {
			if (background.getSubRecord(i)[3] == id) {
				return background.getSubRecord(i);
			}
		}
		return null;
	}

	/**
	 * Keeps, in their original order, the task ids whose item data entry 12 equals the category; a
	 * category outside 0 to 5 leaves the list empty.
	 */
	private void filterByCategory(int category) {
		itemList.removeAllElements();

		switch (category) {
			case 0:
				for (int i = 0; i < Battle.player.itemIds.size(); i++) {
					short j = ActionTable.getItemRow(
							((Integer) Battle.player.itemIds.elementAt(i)).intValue(),
							1)[12];
					if (j == 0) {
						itemList.addElement(Battle.player.itemIds
								.elementAt(i));
					}
				}
				break;

			case 1:
				for (int i = 0; i < Battle.player.itemIds.size(); i++) {
					short j = ActionTable.getItemRow(
							((Integer) Battle.player.itemIds.elementAt(i)).intValue(),
							1)[12];
					if (j == 1) {
						itemList.addElement(Battle.player.itemIds
								.elementAt(i));
					}
				}
				break;

			case 2:
				for (int i = 0; i < Battle.player.itemIds.size(); i++) {
					short j = ActionTable.getItemRow(
							((Integer) Battle.player.itemIds.elementAt(i)).intValue(),
							1)[12];
					if (j == 2) {
						itemList.addElement(Battle.player.itemIds
								.elementAt(i));
					}
				}
				break;

			case 3:
				for (int i = 0; i < Battle.player.itemIds.size(); i++) {
					short j = ActionTable.getItemRow(
							((Integer) Battle.player.itemIds.elementAt(i)).intValue(),
							1)[12];
					if (j == 3) {
						itemList.addElement(Battle.player.itemIds
								.elementAt(i));
					}
				}
				break;
			case 4:
				for (int i = 0; i < Battle.player.itemIds.size(); i++) {
					short j = ActionTable.getItemRow(
							((Integer) Battle.player.itemIds.elementAt(i)).intValue(),
							1)[12];
					if (j == 4) {
						itemList.addElement(Battle.player.itemIds
								.elementAt(i));
					}
				}
				break;
			case 5:
				for (int i = 0; i < Battle.player.itemIds.size(); i++) {
					short j = ActionTable.getItemRow(
							((Integer) Battle.player.itemIds.elementAt(i)).intValue(),
							1)[12];
					if (j == 5) {
						itemList.addElement(Battle.player.itemIds
								.elementAt(i));
					}
				}
				break;
			default:
				break;
		}
	}

	// Draws the minimap frame and a marker for every sprite on the map
	private void drawMinimap(Graphics graphics) {
		// minimapShiftX shifts the minimap frame and every marker sideways by the same amount.
		graphics.drawImage(mapFrameImg, Display.width - 67 + minimapShiftX, 5, 0);
		graphics.setClip(0, 0, Display.width, Display.height);
		graphics.setColor(0xffffff);
		int SCREEN_RESIZE_RATIO = 60;
		int mapWidth = TileLayer.getMapWidth();
		int mapHeight = TileLayer.getMapHeight();
		FixedMath.fixedDiv(FixedMath.toFixed(mapWidth), FixedMath.toFixed(56));
		FixedMath.fixedDiv(FixedMath.toFixed(mapHeight), FixedMath.toFixed(56));

		int spriteCount = Battle.sprites.size();
		for (int i = 0; i < spriteCount; i++) {
			Actor actor = (Actor) Battle.sprites.elementAt(i);
			// Map pixels are scaled to a 60-pixel minimap using 24-pixel tiles. Example: a map 40
			// tiles wide is 960 pixels, so a sprite at x 480 maps to 60 * 480 / 960 = 30. The map
			// size must not be zero.
			int x = SCREEN_RESIZE_RATIO * actor.sprite.x / (mapWidth * 24);
			int y = SCREEN_RESIZE_RATIO * actor.sprite.y / (mapHeight * 24);
			drawActorMarker(graphics, actor, x, y);
		}

		int effectCount = Battle.effectSprites.size();

		for (int i = 0; i < effectCount; i++) {
			Actor actor = (Actor) Battle.effectSprites.elementAt(i);
			int x = SCREEN_RESIZE_RATIO * actor.sprite.x / (mapWidth * 24);
			int y = SCREEN_RESIZE_RATIO * actor.sprite.y / (mapHeight * 24);
			drawActorMarker(graphics, actor, x, y);
		}

	}

	private void drawActorMarker(Graphics graphics, Actor actor, int x, int y) {
		// Actors with a minimapIcon animation draw that animation and return before any kind check.
		if (actor.minimapIcon != null) {
			actor.minimapIcon.advance();
			actor.minimapIcon.draw(graphics, Display.width - 65 + x
					+ minimapShiftX, y + 4);
			return;
		}

		// Kind 0, hidden actors and disabled actors get no marker.
		if (actor.kind == 0 || actor.hidden || actor.status.hidden) {
			return;
		}

		switch (actor.kind) {
			case 1:
				graphics.setColor(0x00FF00);
				graphics.drawRect(
						Display.width - 65 + x
								+ minimapShiftX,
						y + 7, 1, 1);
				break;

			case 2:
				graphics.setColor(0x00FFFF);
				graphics.drawRect(
						Display.width - 65 + x
								+ minimapShiftX,
						y + 7, 2, 2);
				break;

			case 100:
				// Blinking marker with a shrinking ring
				animFrame++;
				if (animFrame > 18) {
					animFrame = 0;
				}

				// Odd frames are yellow and even frames red, which makes the marker blink.
				if (animFrame % 2 != 0) {
					graphics.setColor(0xffff00);
				} else {
					graphics.setColor(0xff0000);
				}
				graphics.drawRect(
						Display.width - 65 + x
								+ minimapShiftX,
						y + 7, 1, 1);

				graphics.setColor(0xffff00);
				// The ring's diameter is 12 - animFrame and it moves by animFrame / 2, which keeps
				// it centred. Example: at frame 6 the diameter is 6 and the ring starts 3 pixels
				// left of and above the marker.
				graphics.drawArc(Display.width - 65 + x
						+ minimapShiftX + (-6)
						+ (animFrame / 2),
						(y + 7 - 6) + (animFrame / 2),
						12 - animFrame, 12 - animFrame, 0, 360);
				break;
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
				graphics.setColor(0xff0000);
				graphics.drawRect(
						Display.width - 65 + x
								+ minimapShiftX,
						y + 7, 1, 1);
				break;
			default:
		}
	}

	public final void enter() {
		if (GameMap.hideOverlay) {
			hudVisible = 1;
			GameMap.hideOverlay = false;
		}
		// Special mode and its effect are turned off before the map is entered.
		if (Battle.player != null && Battle.player.isFrozen()) {
			Battle.player.setFrozen(false);

			Battle.player.setCasting(false);
		}
		if (ScreenEffects.instance != null) {
			ScreenEffects.instance = null;
		}
		ScreenEffects.resetBanner();
		GameMap.instance.loadMap(GameMap.currentMapName);

		// The path is kept in currentMapPath so exit writes back to the same record.
		mapName = currentMapPath = GameMap.currentMapName;

		setMode((byte) 0);
		GameMenu.background.setAction(12, 0);

		autoUseTimer = 0;
		if (Battle.player != null) {
			Battle.player.clearInvulnerable();

			if (fromSave) {
				Battle.player.setX(savedX, false);
				Battle.player.setY(savedY, false);
			} else {
				Battle.player.setX(GameMap.spawnX, false);
				Battle.player.setY(GameMap.spawnY, false);
			}

			// The anchor is the origin of collision box 0 in map coordinates, and the tile cell
			// comes from integer division by the tile size.
			Battle.cameraX = Battle.player.sprite.getBoxFirst(0)[0]
					+ Battle.player.sprite.x;
			Battle.cameraY = Battle.player.sprite.getBoxFirst(0)[1]
					+ Battle.player.sprite.y;
			Battle.player.tileColumn = (Battle.player.sprite.x / TileLayer
					.getTileW());
			Battle.player.tileRow = (Battle.player.sprite.y / TileLayer
					.getTileH());

			GameMap.centerViewOn(Battle.player.sprite.x,
					Battle.player.sprite.y);

			TileLayer layer = (TileLayer) GameMap.instance.getTileLayer((byte) 1);
			layer.resetView();

			// Spawn direction 3 becomes action 1 with flag 0; any other direction is used as the
			// action with flag 1.
			Battle.player
					.setAction((byte) (GameMap.spawnAction == 3 ? 1
							: GameMap.spawnAction), (byte) (GameMap.spawnAction == 3 ? 0
							: 1));
		}

		// Set only once, from Battle.player, so it must follow the player setup above.
		if (player == null) {
			player = Battle.player;
		}

		// The hero animation is built once, with garbage collection before and after the load.
		if (heroPreview == null) {
			Display.collectGarbage();
			heroPreview = AniPlayer.create("hero.ani", (byte) 0);
			heroPreview.setAction(2, 0);
			Display.collectGarbage();
			applyCostumes();
		}

		if (!fromSave) {
			RecordStore store = null;
			try {
				store = RecordStore.openRecordStore("maprecord", false);
				// The record number is the map path parsed as an integer; a path that is not
				// numeric throws, and the exception is caught below.
				byte[] data = store.getRecord(Integer
						.parseInt(GameMap.currentMapName));
				if (data == null) {
					System.out.println("关卡rms读取出错   ");
					TitleScreen.newGameStarted = false;
					// Returning here still runs the finally block, so layers are applied even when
					// no record exists.
					return;
				}
				ByteArrayInputStream i = new ByteArrayInputStream(data);
				if (i.available() <= 4) {
					System.out.println("关卡rms读取出错！");
				}
				DataInputStream input = new DataInputStream(i);

				// A new game skips loading the saved table once; the flag is then cleared, so
				// later entries do load it.
				if (!TitleScreen.newGameStarted) {
					Event.loadTable(input);
				}

				TitleScreen.newGameStarted = false;

				input.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The store is closed here, so the early return and a failed read close it too.
				closeStore(store);

				// Whether or not the read worked, layer ids from Event.savedSwitches are copied onto
				// every list entry and every actor event that has one.
				Vector spriteEvents = EntryList.entries;

				for (int i = 0, l = spriteEvents.size(); i < l; i++) {
					Event event = (Event) spriteEvents
							.elementAt(i);
					Byte layerId = null;
					if (event == null) {
						continue;
					}

					if ((layerId = (Byte) Event.savedSwitches
							.get(new Integer(event.eventId)))
							!= null) {
						event.switchA = layerId.byteValue();
					}
				}

				Vector actors = Battle.sprites;

				for (int i = 0, l = actors.size(); i < l; i++) {
					Actor actor = (Actor) actors.elementAt(i);
					Byte layerId = null;
					if (actor.event == null) {
						continue;
					}

					if ((layerId = (Byte) Event.savedSwitches
							.get(new Integer(actor.event.eventId))) != null) {
						actor.event.switchA = layerId.byteValue();
					}
				}
			}
		} else {
			// A save load skips the record store and applies the table as it is already in memory.
			Vector spriteEvents = EntryList.entries;
			for (int i = 0, l = spriteEvents.size(); i < l; i++) {
				Event event = (Event) spriteEvents
						.elementAt(i);
				Byte layerId = null;
				if (event == null) {
					continue;
				}

				if ((layerId = (Byte) Event.savedSwitches
						.get(new Integer(event.eventId)))
						!= null) {
					event.switchA = layerId.byteValue();
				}
			}

			Vector actors = Battle.sprites;
			for (int i = 0, l = actors.size(); i < l; i++) {
				Actor actor = (Actor) actors.elementAt(i);
				Byte layerId = null;
				if (actor.event == null) {
					continue;
				}

				if ((layerId = (Byte) Event.savedSwitches
						.get(new Integer(actor.event.eventId))) != null) {
					actor.event.switchA = layerId.byteValue();
				}
			}

			// Cleared so the next enter reads the record store again.
			fromSave = false;
		}
		// Every cooldown overlay starts empty on a new map.
		for (int i = 0; i < cooldownHeights.length; i++) {
			cooldownHeights[i] = 0;
		}
	}

	/**
	 * Returns the player, tables, cursors and counters to their start values; Battle.player must
	 * be non-null when this is called.
	 */
	private void resetGame() {
		Actor.current = null;
		Battle.player.release();
		Battle.player = null;
		Battle.sprites.removeAllElements();
		EventManager.activeEvents.removeAllElements();
		for (int i = 0; i < activeMagic.length; i++) {
			activeMagic[i] = (short) (i + 1);
		}
		for (int i = 0; i < passiveMagic.length; i++) {
			passiveMagic[i] = (short) (i + 1);
		}
		setMode((byte) 0);
		itemList.removeAllElements();
		// The array is reallocated before the fill below, so the new array also holds -1
		// throughout.
		shopStock = new short[140];
		for (int i = 0; i < npcShopStock.length; i++) {
			npcShopStock[i] = -1;
		}
		for (int i = 0; i < shopStock.length; i++) {
			shopStock[i] = -1;
		}
		shopPhase = 0;
		npcShopPhase = 0;
		bagPhase = 0;
		activeMagicPhase = 0;
		passiveMagicPhase = 0;
		selectedIndex = 0;
		cursorIndex = 0;
		rowOffset = 0;
		itemPage = 0;
		inputMode = 1;
		combatEnabled = 1;
		GameMap.currentMapName = startMapPath;
		background.setAction(12, 0);
		player = null;
		currentMapPath = null;
		EventManager.systemValues = null;
		// Replaced by 200 zeroed values.
		EventManager.systemValues = new int[200];
		ActionTable.clear();
		Task.resetStates();
		Task.activeTasks.removeAllElements();

	}

	/**
	 * Saves the event table to record currentMapPath of the existing "maprecord" store; a failure is
	 * printed and the cleanup below runs anyway.
	 */
	public final void exit() {

		RecordStore store = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(buffer);
		try {
			store = RecordStore.openRecordStore("maprecord", false);

			Event.save(dataOut);
			byte[] data = buffer.toByteArray();
			store.setRecord(Integer.parseInt(currentMapPath),
					data, 0, data.length);
			dataOut.close();
			buffer.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on the error path as well.
			closeStore(store);
		}

		Battle.spriteById.clear();
		Event.savedSwitches.clear();
		// Lookups and the map are cleared on every exit, before the resetOnExit check.
		GameMap.instance.unloadMap();

		if (!resetOnExit) {
			return;
		}

		resetGame();

		resetOnExit = false;
	}

    /*
     * Holds the in-game menu's shared state and its helpers for saving, equipment and on-screen hints.
     * saveSlot and loadSlot write and read one byte stream into a record of the "record" store, so
     * both must keep the same field order. Weapon stones are kept in wuQiTable, a short table with one
     * row per id. inlayStones, removeWuQiStones and clearWuQiStones change a row and push matching
     * property and effect changes onto the player. applyCostumes then applies costume suits from
     * that row to the player sprite and heroPreview. loadWuQiTable must run before any of this,
     * because wuQiTable starts as null.
     */

    // Serializes the whole game state into record (slot + 1) of the "record" store.
    private boolean saveSlot(int slot) {
        // The slot is selected before anything is written. Record id slot + 1 is used because
        // record ids start at 1, so slot 0 goes to record 1.
        Display.selectSlot(slot);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        RecordStore recordStore = null;
        RecordStore mapRecordStore = null;
        try {
            // Opened with createIfNecessary false, so the store must already exist. setRecord
            // further down also needs record slot + 1 to exist already.
            recordStore = RecordStore.openRecordStore("record", false);
            // The write order below must match loadSlot step by step, because the stream holds no
            // tags or lengths between sections.
            for (int i = 0; i < wuQiTable.length; i++) {
                for (short value : wuQiTable[i]) {
                    dataOut.writeShort(value);
                }
            }
            dataOut.writeUTF(GameMap.currentMapName);
            MidiPlayer midi = GameScreen.game.musicPlayer;
            dataOut.writeInt(midi.m_CurrentMidi);
            dataOut.writeInt(midi.m_LoopCount);
            // Logs the muted flag with the music id and loop count. The flag itself is not saved.
            Display.log(String.valueOf(midi.m_Muted) + "si:" + midi.m_CurrentMidi + "sl:" + midi.m_LoopCount);
            Battle.player.save(dataOut);
            // Each sprite is stored as its spriteId and then one byte: 1 if its status flag is set,
            // else 0.
            dataOut.writeInt(Battle.sprites.size());
            for (int i = 0; i < Battle.sprites.size(); i++) {
                dataOut.writeInt(((Actor) Battle.sprites.elementAt(i)).spriteId);
                dataOut.writeByte(((Actor) Battle.sprites.elementAt(i)).status.hidden ? 1 : 0);
            }
            EventManager.save(dataOut);
            Task.saveTasks(dataOut);
            for (int i = 0; i < activeMagic.length; i++) {
                dataOut.writeShort(activeMagic[i]);
            }
            for (int i = 0; i < this.passiveMagic.length; i++) {
                dataOut.writeShort(this.passiveMagic[i]);
            }
            for (int i = 0; i < Task.zeroKindTasks.size(); i++) {
                dataOut.writeInt(((Task) Task.zeroKindTasks.elementAt(i)).state);
            }
            for (int i = 0; i < Task.oneKindTasks.size(); i++) {
                dataOut.writeInt(((Task) Task.oneKindTasks.elementAt(i)).state);
            }
            ActionTable.save(dataOut);
            Event.save(dataOut);
            // Copy every map record as (id, size, bytes)
            mapRecordStore = RecordStore.openRecordStore("maprecord", false);
            // getRecordSize throws for ids whose records were deleted, before anything is written
            // for them. Only ids that still exist are written, so the entry count matches
            // getNumRecords.
            dataOut.writeInt(mapRecordStore.getNumRecords());
            int nextId = mapRecordStore.getNextRecordID();
            for (int i = 1; i < nextId; i++) {
                try {
                    int count = mapRecordStore.getRecordSize(i);
                    dataOut.writeInt(i);
                    dataOut.writeInt(count);
                    // A record of size 0 writes only its id and the 0 size.
                    if (count != 0) {
                        byte[] bytes = new byte[count];
                        mapRecordStore.getRecord(i, bytes, 0);
                        dataOut.write(bytes);
                    }
                } catch (Exception e) {
                    Display.log("保存所有地图事件开关");
                }
            }
            byte[] data = byteOut.toByteArray();
            // Any exception is printed and the method returns false: nothing was stored.
            recordStore.setRecord(slot + 1, data, 0, data.length);
            dataOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Each store opened above is closed once, on every path.
            closeStore(mapRecordStore);
            closeStore(recordStore);
        }
        return true;
    }

    // Restores the game state written by saveSlot from record (slot + 1).
    public final boolean loadSlot(int slot) {
        RecordStore recordStore = null;
        RecordStore mapRecordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("record", false);
            // A missing record gives false. A record of 4 bytes or fewer is also treated as an
            // empty slot.
            byte[] data = recordStore.getRecord(slot + 1);
            if (data == null) {
                return false;
            }
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            if (byteIn.available() <= 4) {
                return false;
            }
            DataInputStream dataIn = new DataInputStream(byteIn);
            // Rows are filled in place, so wuQiTable must already be loaded with the same shape
            // that was saved.
            for (int i = 0; i < wuQiTable.length; i++) {
                for (int j = 0; j < wuQiTable[i].length; j++) {
                    wuQiTable[i][j] = dataIn.readShort();
                    Display.log("**" + wuQiTable[i][j]);
                }
                Display.log("");
            }
            Display.log("");
            GameMap.currentMapName = dataIn.readUTF();
            Display.log(GameMap.currentMapName);
            MidiPlayer midi = GameScreen.game.musicPlayer;
            midi.m_CurrentMidi = dataIn.readInt();
            midi.m_LoopCount = dataIn.readInt();
            Display.log(String.valueOf(midi.m_Muted) + "si:" + midi.m_CurrentMidi + "sl:" + midi.m_LoopCount);
            // Music restarts at once with the saved id and loop count.
            midi.play(midi.m_CurrentMidi, midi.m_LoopCount);
            // A fresh player is made and set as the battle player, current actor and map focus
            // before its own state is read, so code that runs later sees it.
            PlayerActor player = new PlayerActor((short) 100, -100);
            Battle.player = player;
            Actor.current = player;
            GameMap.focusSprite = player;
            Battle.player.load(dataIn);
            // The player is appended to Battle.sprites; the saved sprites are not rebuilt here.
            Battle.sprites.addElement(Battle.player);
            int spriteCount = dataIn.readInt();
            Display.log("spriteCount:" + spriteCount);
            for (int i = 0; i < spriteCount; i++) {
                // Each saved sprite becomes a hiddenById entry: spriteId as text maps to "1" or "0",
                // the flag byte written by saveSlot.
                Battle.hiddenById.put(String.valueOf(dataIn.readInt()), String.valueOf(dataIn.readByte()));
            }
            EventManager.load(dataIn);
            Task.loadTasks(dataIn);
            for (int i = 0; i < activeMagic.length; i++) {
                activeMagic[i] = dataIn.readShort();
            }
            for (int i = 0; i < this.passiveMagic.length; i++) {
                this.passiveMagic[i] = dataIn.readShort();
            }
            for (int i = 0; i < Task.zeroKindTasks.size(); i++) {
                ((Task) Task.zeroKindTasks.elementAt(i)).state = dataIn.readInt();
            }
            for (int i = 0; i < Task.oneKindTasks.size(); i++) {
                ((Task) Task.oneKindTasks.elementAt(i)).state = dataIn.readInt();
            }
            ActionTable.load(dataIn);
            Event.loadTable(dataIn);
            mapRecordStore = RecordStore.openRecordStore("maprecord", false);
            int n = dataIn.readInt();
            // Reads exactly n (id, size, bytes) entries, the count saveSlot wrote. A size of 0
            // makes that record empty.
            for (int i = 1; i <= n; i++) {
                int id = dataIn.readInt();
                int count = dataIn.readInt();
                if (count == 0) {
                    mapRecordStore.setRecord(id, new byte[0], 0, 0);
                } else {
                    byte[] readBytes = new byte[count];
                    dataIn.read(readBytes);
                    mapRecordStore.setRecord(id, readBytes, 0, readBytes.length);
                }
            }
            // Restoring is complete at this point. The steps after it set the reload flag, reapply
            // costumes now that equipment is loaded, then show the loading tip and refocus the
            // map.
            Battle.needsReload = true;
            dataIn.close();
            this.player = Battle.player;
            fromSave = true;
            applyCostumes();
            GameCanvas.startLoading(2);
            GameMap.instance.focusMainRole();
            byteIn.close();
            dataIn.close();
        } catch (Exception e) {
            // A record that does not exist or does not parse is no load.
            e.printStackTrace();
            return false;
        } finally {
            // Each store opened above is closed once, on every path, the early returns too.
            closeStore(mapRecordStore);
            closeStore(recordStore);
        }
        return true;
    }

    private static int colorForGrade(short grade) {
        // Grades 0 to 3 each map to a fixed colour. Any other grade returns the same colour as
        // grade 0.
        switch (grade) {
            case 0:
                return 16777215;
            case 1:
                return 585338;
            case 2:
                return 54766;
            case 3:
                return 16750891;
            default:
                return 16777215;
        }
    }

    public static byte getMode() {
        return mode;
    }

    public static void setMode(byte newMode) {
        // Mode 0 clears menuOpen and the typed input. Every other mode sets menuOpen.
        mode = newMode;
        switch (mode) {
            case 0:
                menuOpen = false;
                CheatCodes.input = "";
                return;
            default:
                menuOpen = true;
                return;
        }
    }

    private static void drawBackground(Graphics g) {
        g.setColor(11057);
        // Centres a 176x208 panel. For a 240-wide screen the left edge is (240 - 176) >> 1 = 32.
        g.fillRect((Display.screenWidth - 176) >> 1, (Display.screenHeight - 208) >> 1, 176, 208);
    }

    private static void drawScrollThumb(Graphics g, int page, int x, int y, int trackLength, int trackWidth) {
        // Vertical offset is totalSlots * slotIndex / 8 with integer division. For example,
        // totalSlots 40 and slotIndex 3 give 15.
        int offset = trackLength * page / 8;
        slotImage.getHeight();
        // The anchor puts the horizontal centre of the icon at x + 1.
        g.drawImage(slotImage, x + 1, y + offset, Graphics.TOP | Graphics.HCENTER);
    }

    public static short getWuQiQuality(int wuQiId) {
        if (wuQiId < 0) {
            return -1;
        }
        // findWuQiIndex returns 0 for an unknown id, so an unknown role reads row 0 rather than
        // failing.
        return wuQiTable[findWuQiIndex(wuQiId)][16];
    }

    public static short getWuQiEffect(int wuQiId) {
        if (wuQiId < 0) {
            return -1;
        }
        int effectId = -1;
        // Only levels 15, 16 and 17 map to effects (21, 100 and 11). Every other level, and a
        // negative wuQiId, returns -1.
        short level = wuQiTable[findWuQiIndex(wuQiId)][16];
        if (level > 0) {
            switch (level) {
                case 15:
                    effectId = 21;
                    break;
                case 16:
                    effectId = 100;
                    break;
                case 17:
                    effectId = 11;
                    break;
            }
        }
        return (short) effectId;
    }

    public static void loadWuQiTable() {
        wuQiTable = Display.loadShortTable("/engine/systemdata/tmpwuqi.dat");
    }

    private void inlayStones(short wuQiId) {
        // Needs holeStones with at least 4 entries and addedStones no longer than holeStones, because
        // both are indexed below.
        int[] stones = this.holeStones;
        for (int i = 0; i < this.tempWuQiDataSum.length; i++) {
            this.tempWuQiDataSum[i] = 0;
        }
        // Sum the property bonuses of all equipped items
        for (int m = 0; m < stones.length; m++) {
            if (stones[m] >= 0) {
                for (int j = 0; j < this.tempWuQiDataSum.length; j++) {
                    this.tempWuQiDataSum[j] += ActionTable.getItemRow(stones[m], 1)[j + 1];
                }
            }
        }
        for (int i = 0; i < this.tempWuQiDataSum.length; i++) {
            System.out.println("tempWuQiDataSum[" + i + "]=====>" + this.tempWuQiDataSum[i]);
        }
        // If at least one slot is filled, the ten sums overwrite columns 1 to 10 of the unit's
        // row. If every slot is -1, those columns keep their old values.
        for (int hole = 0; hole < this.holeStones.length; hole++) {
            if (this.holeStones[hole] >= 0) {
                for (int i2 = 0; i2 < 10; i2++) {
                    short[] row = wuQiTable[findWuQiIndex(wuQiId)];
                    row[i2 + 1] = this.tempWuQiDataSum[i2];
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            // Copies the four chosen ids into columns 13 to 16. Column 16 therefore also becomes
            // the level read by getWuQiQuality.
            wuQiTable[findWuQiIndex(wuQiId)][i + 13] = (short) this.holeStones[i];
        }
        for (int i = 0; i < this.addedStones.length; i++) {
            if (this.addedStones[i] >= 0) {
                // Each chosen stone is applied with -1, the opposite value to the 1 that
                // removeWuQiStones passes. Both arrays are then reset to -1, so a second call applies
                // nothing.
                this.player.addItem(this.addedStones[i], -1, true);
            }
            this.holeStones[i] = -1;
            this.addedStones[i] = -1;
        }
        this.selectedIndex = 0;
        // Resets the cursor and selection, and sets the menu option to 1, after the equipment is
        // committed.
        this.inlayPhase = 1;
        this.inlayWeaponId = -1;
        for (int i = 0; i < wuQiTable.length; i++) {
            for (int j2 = 0; j2 < wuQiTable[i].length; j2++) {
                System.out.println("tempWuQiData[" + i + "][" + j2 + "]====>" + wuQiTable[i][j2]);
            }
        }
    }

    public static short findWuQiIndex(int wuQiId) {
        for (short index = 0; index < wuQiTable.length; index = (short) (index + 1)) {
            if (wuQiTable[index][0] == wuQiId) {
                return index;
            }
        }
        // Returns 0 both for a match in the first row and for no match, so callers cannot tell the
        // two apart.
        return 0;
    }

    private int countAddedStones(int stoneId) {
        int count = 0;
        int i = 0;
        while (i < this.addedStones.length) {
            if (this.addedStones[i] == stoneId) {
                count++;
            }
            i++;
        }
        return count;
    }

    public static short[] getWuQiRow(short wuQiId) {
        for (int i = 0; i < wuQiTable.length; i++) {
            if (wuQiTable[i][0] == wuQiId) {
                return wuQiTable[i];
            }
        }
        // An unknown id falls back to row 20, so the table must have at least 21 rows.
        return wuQiTable[20];
    }

    private void removeWuQiStones(short wuQiId) {
        for (int i = 0; i < 4; i++) {
            // Each equipped id in columns 13 to 16 is applied with 1. Empty slots (-1) are
            // skipped.
            if (wuQiTable[findWuQiIndex(wuQiId)][i + 13] != -1) {
                this.player.addItem(wuQiTable[findWuQiIndex(wuQiId)][i + 13], 1, true);
            }
        }
        for (int i = 0; i < 4; i++) {
            wuQiTable[findWuQiIndex(wuQiId)][i + 13] = -1;
        }
        for (int i = 0; i < 10; i++) {
            // Takes each stored bonus away from the player and then zeroes it, so calling this
            // twice removes nothing more.
            this.player.setProperty(false, true, i, -wuQiTable[findWuQiIndex(wuQiId)][i + 1]);
            wuQiTable[findWuQiIndex(wuQiId)][i + 1] = 0;
        }
        // Applies costumes 1000 and 900 to the player sprite and to heroPreview, so heroPreview
        // must be non-null here.
        AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(1000)[1], CostumeData.findCostume(1000)[2], (byte) 0);
        AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(900)[1], CostumeData.findCostume(900)[2], (byte) 0);
        AniData.changeSuit(heroPreview.data, CostumeData.findCostume(1000)[1], CostumeData.findCostume(1000)[2], (byte) 0);
        AniData.changeSuit(heroPreview.data, CostumeData.findCostume(900)[1], CostumeData.findCostume(900)[2], (byte) 0);
    }

    private void clearWuQiStones(short wuQiId) {
        short wuQiType = ActionTable.getItemRow(wuQiId, 1)[12];
        System.out.println("type===" + wuQiType);
        // Acts only when index 12 of the id's item row is 0. Unlike removeWuQiStones, it clears the
        // slots without calling addItem and leaves costumes unchanged.
        if (wuQiType != 0) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            wuQiTable[findWuQiIndex(wuQiId)][i + 13] = -1;
        }
        for (int i = 0; i < 10; i++) {
            // The stones' bonus is on the player only while a weapon of this id is worn.
            if (this.player.equipItems[0] == wuQiId) {
                this.player.setProperty(false, true, i, -wuQiTable[findWuQiIndex(wuQiId)][i + 1]);
            }
            wuQiTable[findWuQiIndex(wuQiId)][i + 1] = 0;
        }
    }

    public static void heal(Actor actor, int hp, int mp) {
        // Adds hp and mp to the current values of properties 0 and 1, up to their maxima.
        actor.setProperty(true, true, 0, hp);
        actor.setProperty(true, true, 1, mp);
    }

    private static boolean isAttributeStone(int itemId) {
        // Type indices 7 to 14 inclusive.
        if (itemId >= 7 && itemId <= 14) {
            return true;
        }
        return false;
    }

    private static boolean isEnchantStone(int itemId) {
        // Type indices 15 to 17 inclusive.
        if (itemId >= 15 && itemId <= 17) {
            return true;
        }
        return false;
    }

    public static void drawItemBox(Graphics g, int x, int y, int w, int h, int slot, boolean hasLabel) {
        g.setColor(0);
        // Three nested rectangles, each drawn 4, 2 and 1 pixels larger than the box, leave a
        // layered border around the w x h fill.
        g.fillRect(x - 4, y - 4, (w + 4) + 4, (h + 4) + 4);
        g.setColor(1145478);
        g.fillRect(x - 2, y - 2, (w + 2) + 2, (h + 2) + 2);
        g.setColor(2876918);
        g.fillRect(x - 1, y - 1, (w + 1) + 1, (h + 1) + 1);
        g.setColor(11057);
        g.fillRect(x, y, w, h);
        Display.setTextColors(16777020, -1);
        if (hasLabel) {
            String label = "";
            // Types 0 to 4 get weapon, armour, shield, helmet and badge labels. Any other type
            // draws an empty string.
            switch (slot) {
                case 0:
                    label = "武器";
                    break;
                case 1:
                    label = "铠甲";
                    break;
                case 2:
                    label = "盾牌";
                    break;
                case 3:
                    label = "头盔";
                    break;
                case 4:
                    label = "徽章";
                    break;
            }
            Display.drawText(g, label, x + 3, y + 2, 0);
        }
    }

    // Applies the costume suits of the player's equipment to the player and its preview.
    private static void applyCostumes() {
        if (Battle.player == null) {
            System.out.println("spriteLayer.role(该场景没有设置主角)");
            return;
        }
        for (int i = 0; i < Battle.player.equipItems.length; i++) {
            short equipId = (short) Battle.player.equipItems[i];
            // currentWeaponId is set to the first equipped item on every pass, so the level always
            // comes from that item's row.
            currentWeaponId = (short) Battle.player.equipItems[0];
            if (CostumeData.findCostume(equipId) != null) {
                short wuQiLevel = getWuQiRow(currentWeaponId)[16];
                AniData.changeSuit(Battle.player.sprite.data, (byte) CostumeData.findCostume(equipId)[1], (byte) CostumeData.findCostume(equipId)[2], (byte) 0);
                // A positive level adds two more suits: costume ids level and level + 900. For
                // example, level 15 adds 15 and 915.
                if (wuQiLevel > 0) {
                    AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(wuQiLevel)[1], CostumeData.findCostume(wuQiLevel)[2], (byte) 0);
                    AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(wuQiLevel + 900)[1], CostumeData.findCostume(wuQiLevel + 900)[2], (byte) 0);
                }
                if (heroPreview != null) {
                    AniData.changeSuit(heroPreview.data, (byte) CostumeData.findCostume(equipId)[1], (byte) CostumeData.findCostume(equipId)[2], (byte) 0);
                    if (wuQiLevel > 0) {
                        AniData.changeSuit(heroPreview.data, CostumeData.findCostume(wuQiLevel)[1], CostumeData.findCostume(wuQiLevel)[2], (byte) 0);
                        AniData.changeSuit(heroPreview.data, CostumeData.findCostume(wuQiLevel + 900)[1], CostumeData.findCostume(wuQiLevel + 900)[2], (byte) 0);
                    }
                }
            }
        }
    }

    private boolean hasAddedStones() {
        for (int i = 0; i < this.addedStones.length; i++) {
            // Uses > 0, so a hole whose stone id is 0 does not count as filled.
            if (this.addedStones[i] > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEventItem(int itemId) {
        // True only for effect ids 218 to 249 inclusive.
        for (int x = 218; x <= 249; x++) {
            if (x == itemId) {
                return true;
            }
        }
        return false;
    }

    public static boolean ownsWeapon(int itemId) {
        int m = 0;
        boolean isWeapon = false;
        while (m < weaponIds.length) {
            // itemId must appear in weaponIds and also in the player's itemIds. Being in only
            // one of them gives false.
            if (weaponIds[m] == itemId) {
                isWeapon = true;
                break;
            }
            m++;
        }
        if (isWeapon) {
            for (int i = 0; i < Battle.player.itemIds.size(); i++) {
                if (((Integer) Battle.player.itemIds.elementAt(i)).intValue() == itemId) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean canSaveGame() {
        // Saving is blocked in teaching mode or once systemValues[8] reaches 13.
        if (CheatCodes.teachingMode || EventManager.systemValues[8] >= 13) {
            return false;
        }
        return true;
    }

    // Page 0 calls this on the quick key (inputMode 1) and then queues message -29: it opens the
    // paid shop, page 21, which nothing else opens (its own pages 26 and 30 lead back to it) and
    // whose back key returns to the system menu.
    private void runQuickAction() {
        selectedIndex = 0;
        setMode((byte) 21);
        background.setAction(19, 0);
    }

    private static boolean canSwitchMap() {
        // Switching is blocked in teaching mode or once systemValues[0] reaches 8.
        if (CheatCodes.teachingMode || EventManager.systemValues[0] >= 8) {
            return false;
        }
        return true;
    }

    // Closes a store that was opened (null when the open failed or never ran); a failure is printed.
    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte findMagicSlot(int magicId) {
        for (byte i = 0; i < Battle.player.magicSlots.length; i = (byte) (i + 1)) {
            if (Battle.player.magicSlots[i] == magicId) {
                return i;
            }
        }
        // Returns 0 when magicId is not found, which cannot be told apart from a match at index
        // 0.
        return 0;
    }

    // Gathers the distinct ids listed from index 2 on in each sprite's drop table into dropIds.
    public final void collectDropIds() {
        int count = 0;
        int size = Battle.sprites.size();
        for (int i = 0; i < size; i++) {
            Actor actor = (Actor) Battle.sprites.elementAt(i);
            // Skips sprites of kind 1, sprites whose spriteId is -100 or 0, and sprites that have no
            // drop table (stat table kind 3).
            if (actor.kind != 1 && actor.spriteId != -100 && actor.spriteId != 0 && ActionTable.getStatTable(actor.dropTableId, 3) != null) {
                int length = ActionTable.getStatTable(actor.dropTableId, 3).length;
                for (int j = 2; j < length; j++) {
                    boolean isNew = true;
                    int i2 = 0;
                    // The check covers the whole array, including zeros and ids left from earlier
                    // calls. An id of 0 is therefore never added, and ids already present are
                    // never stored twice.
                    while (i2 < this.dropIds.length) {
                        if (this.dropIds[i2] == ActionTable.getStatTable(actor.dropTableId, 3)[j]) {
                            isNew = false;
                            break;
                        }
                        i2++;
                    }
                    // count starts at 0 on every call, so new ids overwrite from the front. At
                    // most 19 are written, which leaves the last slot untouched.
                    if (isNew && count < dropIds.length - 1) {
                        dropIds[count] = ActionTable.getStatTable(actor.dropTableId, 3)[j];
                        count++;
                    }
                }
            }
        }
    }

    private void drawAutoUseHint(Graphics g) {
        if (this.autoUseTimer > 0) {
            // Switching colour on odd and even frames makes the text blink.
            if (GameCanvas.frameCounter % 2 != 0) {
                Display.setTextColors(-1, 65535);
            } else {
                Display.setTextColors(-1, 16711935);
            }
            Display.drawText(g, "自动使用" + this.autoUseItemName, Display.screenWidth - 96, 120, 0);
            Display.drawText(g, "剩余" + this.remainingCount + "个", Display.screenWidth - 96, 132, 0);
        }
        if (Battle.player != null) {
            String tip;
            if (Battle.player.cooldownTipTimer > 0) {
                tip = "该技能处于冷冻时间中";
                if (GameCanvas.frameCounter % 2 != 0) {
                    Display.setTextColors(-1, 65535);
                } else {
                    Display.setTextColors(-1, 16711935);
                }
                // Right-aligned assuming 12 pixels per character. The text rises with the
                // remaining delay: a delay of 30 on a screen 320 high puts it at y = 200, and it
                // moves down as the delay counts down.
                Display.drawText(g, tip, Display.screenWidth - (tip.length() * 12), (Display.screenHeight - 90) - Battle.player.cooldownTipTimer, 0);
            }
            if (Battle.player.lowMpTipTimer > 0) {
                tip = "当前魔力不足，该技能无法使用";
                if (GameCanvas.frameCounter % 2 != 0) {
                    Display.setTextColors(-1, 65535);
                } else {
                    Display.setTextColors(-1, 16711935);
                }
                // Placed the same way as the cooldown tip, but driven by lowMpTipTimer. If both
                // timers are running, both tips are drawn.
                Display.drawText(g, tip, Display.screenWidth - (tip.length() * 12), (Display.screenHeight - 90) - Battle.player.lowMpTipTimer, 0);
            }
        }
    }
 }
