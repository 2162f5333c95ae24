/*
 * Draws every screen of the in-game menu from one paint method that switches on getMode(): the
 * field HUD, equipment and stat-comparison pages, the task list, inlay and forge pages, item
 * grids, active and passive skill pages, the drop list, gift and shop pages and a dialogue
 * overlay. Each screen places its parts by adding offsets from findEntryByTypeId or
 * bg.findFrameRecord to the shared anchors centerX and baseY. Most icons are cut from sprite
 * strips by clipping to one cell. The phase bytes and cursor fields are only read here; paint
 * itself only advances magicScrollY (shared description scrolling) and farmAnimFrame. A weather
 * overlay, the mode 20 banner and the message box are drawn after the switch, so they always sit
 * on top.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu implements GameScreen {
    /**
     * Percentage shown in the mode 5 forge text box. That box appears only when the inlay cursor
     * is on entry 4 (itemSelectIndex 3) and slots 0 and 2 of equipSlots both hold an item.
     */
    private short forgeSuccessRate = 0;
    /**
     * Active skill ids for mode 12. Skill i draws its cost fraction at entry i + 1 and its icon
     * cell at entry i + 10. A cursor value colCount therefore maps back to array index colCount -
     * 10: cursor 12 reads activeMagic[2].
     */
    public static short[] activeMagic;
    /**
     * Passive skill ids for mode 13. Skill i uses entry i + 1 for its cell and entry i + 9 for its
     * fraction, so the cursor colCount reads index colCount - 1.
     */
    private short[] equipIds;
    private static byte magicSlot = 0;
    /**
     * Item ids, boxed as Integer, for the list screens in modes 2, 3, 5, 10, 11 and 22. Every read
     * casts elementAt(cell + offset) to Integer, so any other element type throws
     * ClassCastException while painting.
     */
    private Vector targetList = new Vector();
    /**
     * Mode 9 inventory cells. Each value is passed to ItemData as an item id, and -1 leaves the
     * cell empty. Mode 9 shows 28 cells starting at listScrollOffset * 7, so offsets 0 to 16 stay
     * inside the 140 entries: 16 * 7 + 27 = 139.
     */
    public static short[] itemCounts = new short[140];
    /**
     * Item ids for mode 14's seven-column grid. Drawing stops at the first -1, so ids stored after
     * a gap are never shown.
     */
    public static short[] itemIcons = new short[40];
    /**
     * Panel animation that almost every mode draws centred on the screen. Its frame records are
     * read as x, y, width and height offsets that give the description text boxes.
     */
    public static AniPlayer bg = null;
    /**
     * Painted by mode 19 on top of bg. While it is null, mode 19 draws nothing at all, not even
     * bg.
     */
    private TaskMenuView currentScene = null;
    private Actor player;
    /**
     * Digit strip for menu numbers. Glyph width is always taken as the strip width divided by 11,
     * so the strip must hold eleven equal glyphs side by side.
     */
    private Image digitImage;
    /**
     * Replaces digitImage in mode 3 when the candidate item would raise a stat; borderBlueImage
     * replaces it when the stat would fall. Glyph width comes from digitImage and height from
     * borderRedImage, so all three strips need matching glyph sizes.
     */
    private Image borderRedImage;
    private Image borderBlueImage;
    private Image iconImg;
    private Image redBorderImage;
    /**
     * Drawn centred over a skill cell whose row value is zero: index 8 for active skills, index 10
     * for passive ones.
     */
    private Image auraImage;
    private Image actionImg;
    private Image dragImage;
    private Image taskCursorImage;
    private Image iconImgAlt;
    /**
     * HP fill image; mode 0 clips it to the current-to-maximum share of its width. forgeCheckImage
     * and expImage are used the same way for MP and experience.
     */
    private Image medBarImage;
    private Image forgeCheckImage;
    private Image expImage;
    /**
     * Horizontal strip of magic slot icons. The clip that selects one icon is sized from
     * magicLabelImage's height, so both strips must use the same cell size.
     */
    private Image skillIconImage;
    private Image menuBgImage;
    private Image menuCursorImage;
    private Image titleImage;
    private Image tipImage;
    /**
     * Horizontal strip of square item icons, each magicLabelImage.getHeight() pixels on a side.
     * Icon n is shown by clipping to one cell and drawing the strip n cells further left.
     */
    private Image magicLabelImage;
    /**
     * Vertical strip of 11 buff icons, each getHeight() / 11 pixels tall, used for the stacked
     * buff column in mode 0.
     */
    private Image listImage;
    private Image avatarSmall1Img;
    private Image avatarSmall2Img;
    public static Image equipLabelImg;
    private static Image arrowUseImg;
    private static Image noForgeImage;
    private static Image perkBorderImg;
    private static Image border10Img;
    /**
     * Sub-states of individual screens: mainMenuPhase for mode 9, magicPhase for 14, equipPhase
     * for 11, activeMagicPhase for 12, passiveMagicPhase for 13, upDownTaskIndex for 4, inlayPhase
     * for 5 and forgePhase for 22. Each picks which cursor, menu or description that screen
     * paints.
     */
    private byte mainMenuPhase = 0;
    private byte magicPhase = 0;
    private byte equipPhase = 0;
    private byte activeMagicPhase = 0;
    private byte passiveMagicPhase = 0;
    private byte upDownTaskIndex = 0;
    private byte inlayPhase = 0;
    private byte forgePhase = 0;
    private byte dialogChoice = 0;
    /**
     * Selection index whose meaning depends on the mode: an equipment slot in modes 1 and 2, a
     * task tab in 4, an inlay entry in 5, a grid cell in 9 and 14, a button in 10 and 11, a forge
     * entry in 22, a gift in 26.
     */
    public byte itemSelectIndex = 0;
    /**
     * Cursor cell inside the visible part of a grid. The row is colCount / columns and the column
     * is colCount % columns: with seven columns, cursor 9 is row 1, column 2. Modes 12 and 13 use
     * it as an entry id instead.
     */
    private byte colCount = 0;
    /**
     * Row offset for mode 2, first shown task in mode 4, and option-menu cursor in modes 11 to 13.
     */
    private byte page = 0;
    /**
     * Row offset for the five- and seven-column lists. The first visible item is listScrollOffset
     * times the column count. In mode 12 phase 3 it is the option-menu cursor instead.
     */
    private byte listScrollOffset = 0;
    private byte equipLevel = 0;
    /**
     * Mode 0 draws its HUD only while both sceneMode and stageScreen equal 1.
     */
    public static int sceneMode = 1;
    public static int stageScreen = 1;
    private boolean isFocused = false;
    private boolean equipSelected = false;
    private int farmAnimFrame = 0;
    /**
     * Screen anchors that every findEntryByTypeId and findFrameRecord offset is added to.
     */
    public static int centerX;
    public static int baseY;
    /**
     * Vertical scroll of whichever description box is showing. It is shared by all modes, so a new
     * description starts from wherever the previous one stopped.
     */
    private int magicScrollY = 0;
    public String messageText = null;
    /**
     * Parsed with Integer.parseInt as an entry id in mode 23, so it must hold a decimal integer.
     */
    private String obj = null;
    /**
     * Key passed to DialogEntry.find in mode 23. If no dialogue matches, paint returns early.
     */
    public String amountText;
    /**
     * Three inlay slots for mode 5, with -1 meaning empty. Slots 0, 1 and 2 are drawn at entries
     * 2, 3 and 1.
     */
    private int[] equipSlots = null;
    /**
     * Item chosen for forging in mode 22. -1 means no item is chosen, and the cursor then stays on
     * entry 1.
     */
    private short forgeItemId = -1;
    /**
     * Gems shown with the forge item. Gem i is drawn at entry i + 3, and -1 entries are skipped.
     */
    private int[] forgeGems = null;
    public static AniPlayer currentPanel;
    private AniPlayer animationFrames;
    private static Image slotFrameImg = null;
    private static Image levelUpPixImage = null;
    /**
     * Horizontal offset subtracted from the x of the panel animation, the three bars and the HP,
     * MP, level and experience labels in mode 0.
     */
    private short playerHpEffective = 0;
    /**
     * Vertical offset added to the panel and icons in mode 0. In the effect and task icon clips it
     * is added to the clip width instead of y.
     */
    private short itemShakeY = 0;
    /**
     * In mode 3, the id of the item whose stats are taken off before the candidate's are added.
     * Values of 0 or less skip that subtraction.
     */
    public static int equipSubTabIndex = 0;
    private Image arrowEquipImg = null;
    private Image arrowMagicImg = null;
    public static short[][] maxEffectivePct = null;
    /**
     * Twenty values for mode 15. Each nonzero value is passed to ItemData.getName and drawn on row
     * i at y = 90 + 15 * i. Zeros leave their row blank but still use up its position.
     */
    public int[] dropCounts = new int[20];

	/**
	 * Called once per frame with the whole screen. Many branches change the clip and the Painter
	 * text colours and restore them only partly, so later drawing must set its own state.
	 */
	@Override
	public final void paint(Graphics g) {
		// Drawn first so that every later layer, including drawBackground, covers it.
		Backdrop.instance.draw(g);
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
            if (sceneMode == 1 && stageScreen == 1) {
            	bg.draw(g, (Painter.screenWidth / 2), (Painter.screenHeight / 2) + itemShakeY);
            	animationFrames.draw(g, (Painter.screenWidth / 2) - playerHpEffective, (Painter.screenHeight / 2));
                
            	// Current level; it indexes Painter.expTable to get the experience needed for the
            	// next level.
            	int levelIndex = player.getProperty(12, false);
                
            	short[] SM_HP_MBar = findEntryByTypeId(1);
                // The bar width is a percentage of current over maximum, scaled to the image
                // width, truncated twice by integer division. With HP 45 of 60 the share is 75,
                // and on an 80 px image 75 * 80 / 100 = 60 px is shown. The maximum must be
                // nonzero, or the division throws ArithmeticException.
                int hpWidth = (player.getProperty(0, true) * 100) / player.getProperty(0, false);
                hpWidth = (hpWidth * medBarImage.getWidth()) / 100;
                // The clip limits the full-width image to the computed fill, so at zero HP nothing
                // of the bar is drawn.
                g.setClip(SM_HP_MBar[0] + centerX - playerHpEffective, SM_HP_MBar[1] + baseY, hpWidth, medBarImage.getHeight());
                g.drawImage(medBarImage, SM_HP_MBar[0] + centerX - playerHpEffective, SM_HP_MBar[1] + baseY, Graphics.TOP | Graphics.LEFT);
                
                short[] SM_Mp_Mbar = findEntryByTypeId(2);
                // Same percentage-then-pixels scaling as HP, using MP and the forgeCheckImage
                // width.
                int iMpBar = player.getProperty(1, true) * 100 / player.getProperty(1, false);
                iMpBar = iMpBar * forgeCheckImage.getWidth() / 100;
                g.setClip(SM_Mp_Mbar[0] + centerX - playerHpEffective, SM_Mp_Mbar[1] + baseY, iMpBar, forgeCheckImage.getHeight());
                g.drawImage(forgeCheckImage, SM_Mp_Mbar[0] + centerX - playerHpEffective, SM_Mp_Mbar[1] + baseY, Graphics.TOP | Graphics.LEFT);
                
                short[] SM_Exp_Mbar = findEntryByTypeId(5);
                // Experience is measured against expTable[level], not against a stored maximum.
                // With 30 of 120 needed the share is 25, giving 25 px on a 100 px image.
                int iExpBar = (player.getProperty(10, false) * 100) / Painter.expTable[levelIndex];
                iExpBar = (iExpBar * expImage.getWidth()) / 100;
                g.setClip(SM_Exp_Mbar[0] + centerX - playerHpEffective, SM_Exp_Mbar[1] + baseY, iExpBar, expImage.getHeight());
                g.drawImage(expImage, SM_Exp_Mbar[0] + centerX - playerHpEffective, SM_Exp_Mbar[1] + baseY, Graphics.TOP | Graphics.LEFT);
                
                short[] SM_HP_Lable = findEntryByTypeId(3);
                // drawFraction draws current over maximum with glyphs cut from iconImg at width /
                // 11.
                Painter.drawFraction(g, iconImg, player.getProperty(0, true), player.getProperty(0, false), centerX + SM_HP_Lable[0] - playerHpEffective, baseY + SM_HP_Lable[1], iconImg.getWidth() / 11, iconImg.getHeight());                
                
                short[] SM_Mp_Label = findEntryByTypeId(4);
                Painter.drawFraction(g, iconImg, player.getProperty(1, true), player.getProperty(1, false), centerX + SM_Mp_Label[0] - playerHpEffective, baseY + SM_Mp_Label[1], iconImg.getWidth() / 11, iconImg.getHeight());
                
                short[] SM_Level_Label = findEntryByTypeId(0);
                Painter.drawNumber(g, iconImg, player.getProperty(12, false), centerX + SM_Level_Label[0] - playerHpEffective, baseY + SM_Level_Label[1], iconImg.getWidth() / 11, iconImg.getHeight(), (Graphics.TOP | Graphics.LEFT));
                
                short[] SM_Exp_Label = findEntryByTypeId(6);
                Painter.drawFraction(g, iconImg, player.getProperty(10, false), Painter.expTable[player.getProperty(12, false)], centerX + SM_Exp_Label[0] - playerHpEffective, baseY + SM_Exp_Label[1], iconImg.getWidth() / 11, iconImg.getHeight());
      
                // Shows one icon for each of the four-plus slots that is not -1. Slot i sits at
                // entry i + 7, so entries 7 and up must exist for every slot index.
                for (int i = 0; i < Battle.player.magicSlots.length; i++) {
                    if (Battle.player.magicSlots[i] != -1) {
                        short[] SP_atk = findEntryByTypeId(i + 7);
                        byte iEv1 = ItemData.frameOf(Battle.player.magicSlots[i]);
                        // The clip is one square cell centred on the entry. The strip is then
                        // moved left by frame * cell so that only that frame shows. With a 24 px
                        // cell and frame 3, the strip starts 72 px left of the cell and its fourth
                        // icon fills the clip.
                        g.setClip(centerX + SP_atk[0] - magicLabelImage.getHeight() / 2
                                , baseY + SP_atk[1] - magicLabelImage.getHeight() / 2 + itemShakeY
                                , magicLabelImage.getHeight()
                                , magicLabelImage.getHeight());
                        g.drawImage(skillIconImage, centerX + SP_atk[0] - magicLabelImage.getHeight() / 2 - iEv1 * magicLabelImage.getHeight()
                                , baseY + SP_atk[1] - magicLabelImage.getHeight() / 2 + itemShakeY, Graphics.TOP | Graphics.LEFT);
                        // The bar is drawn after the icon, at the cell's top-left corner. Its
                        // corner is computed from skillIconImage's height, not magicLabelImage's.
                        drawDamageBar(g, centerX + SP_atk[0] - skillIconImage.getHeight() / 2, baseY + SP_atk[1] - skillIconImage.getHeight() / 2 + itemShakeY, i);
                    }
                }                
                
                //数值标识
                short[] SM_Attack_Lable = findEntryByTypeId(7);
                // Constant values 1, 3, 7 and 9 are drawn 10 px up and left of entries 7 to 10.
                // The magic slot loop above uses the same entries for slots 0 to 3.
                Painter.drawNumber(g, iconImg, 1, -10 + centerX + SM_Attack_Lable[0], -10 + baseY + SM_Attack_Lable[1] + itemShakeY, iconImg.getWidth() / 11, iconImg.getHeight(), (Graphics.TOP | Graphics.LEFT));
                
                short[] SM_Defence_Label = findEntryByTypeId(8);
                Painter.drawNumber(g, iconImg, 3, -10 + centerX + SM_Defence_Label[0], -10 + baseY + SM_Defence_Label[1] + itemShakeY, iconImg.getWidth() / 11, iconImg.getHeight(), (Graphics.TOP | Graphics.LEFT));

                short[] SM_Dang_Label = findEntryByTypeId(9);
                Painter.drawNumber(g, iconImg, 7, -10 + centerX + SM_Dang_Label[0], -10 + baseY + SM_Dang_Label[1] + itemShakeY, iconImg.getWidth() / 11, iconImg.getHeight(), (Graphics.TOP | Graphics.LEFT));
               
                short[] SM_Speed_Label = findEntryByTypeId(10);
                Painter.drawNumber(g, iconImg, 9, -10 + centerX + SM_Speed_Label[0], -10 + baseY + SM_Speed_Label[1] + itemShakeY, iconImg.getWidth() / 11, iconImg.getHeight(), (Graphics.TOP | Graphics.LEFT));
       
                // Drawn after the fixed numbers and before the effect icons, so the icons cover
                // anything drawHud puts in the same place.
                this.drawHud(g);

                // When effect 6 is active, shows the icon taken from column 0 of item 6's row,
                // plus the item's count. The count is anchored bottom-right, 5 px right of the
                // cell's lower-right corner.
                if (Actor.getEffectValue(6) > 0) {
                    SM_Attack_Lable = findEntryByTypeId(13);
                    int tmpAv = ItemData.countOf(6);
                    short iEv = ItemData.getItemRow(6, 1)[0];
                    g.setClip(centerX + SM_Attack_Lable[0] - magicLabelImage.getHeight() / 2
                            , baseY + SM_Attack_Lable[1] - magicLabelImage.getHeight() / 2
                            , magicLabelImage.getHeight() + itemShakeY
                            , magicLabelImage.getHeight());
                    g.drawImage(magicLabelImage, centerX + SM_Attack_Lable[0] - magicLabelImage.getHeight() / 2 - iEv * magicLabelImage.getHeight()
                            , baseY + SM_Attack_Lable[1] - magicLabelImage.getHeight() / 2 + itemShakeY, Graphics.TOP | Graphics.LEFT);
                    Painter.drawNumber(g
                            ,iconImg, tmpAv
                            , centerX + SM_Attack_Lable[0] + magicLabelImage.getHeight() / 2 + 5
                            , baseY + SM_Attack_Lable[1] + magicLabelImage.getHeight() / 2 + itemShakeY
                            , iconImg.getWidth() / 11
                            , iconImg.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                }
                
                // Same layout as the effect 6 block, for effect 5 and item 5 at entry 17.
                if (Actor.getEffectValue(5) > 0) {
                    SM_Defence_Label = findEntryByTypeId(17);
                    int tmpAv = ItemData.countOf(5);
                    short iEv = ItemData.getItemRow(5, 1)[0];
                    g.setClip(centerX + SM_Defence_Label[0] - magicLabelImage.getHeight() / 2
                            , baseY + SM_Defence_Label[1] - magicLabelImage.getHeight() / 2
                            , magicLabelImage.getHeight() + itemShakeY
                            , magicLabelImage.getHeight());
                    g.drawImage(magicLabelImage, centerX + SM_Defence_Label[0] - magicLabelImage.getHeight() / 2 - iEv * magicLabelImage.getHeight()
                            , baseY + SM_Defence_Label[1] - magicLabelImage.getHeight() / 2 + itemShakeY
                            , Graphics.TOP | Graphics.LEFT);
                    Painter.drawNumber(g
                            , iconImg
                            , tmpAv
                            , centerX + SM_Defence_Label[0] + magicLabelImage.getHeight() / 2 + 5
                            , baseY + SM_Defence_Label[1] + magicLabelImage.getHeight() / 2 + itemShakeY
                            , iconImg.getWidth() / 11
                            , iconImg.getHeight()
                            , Graphics.BOTTOM | Graphics.RIGHT);
                }
                // Entry 14 shows strip cell 53. The clip is reset before titleImage is drawn so
                // the title, placed 10 px up and left of the entry, is not cut down to the icon
                // cell.
                short[] taskFrame = findEntryByTypeId(14);
                g.setClip(centerX + taskFrame[0] - magicLabelImage.getHeight() / 2
                        , baseY + taskFrame[1] - magicLabelImage.getHeight() / 2
                        , magicLabelImage.getHeight() + itemShakeY
                        , magicLabelImage.getHeight());
                g.drawImage(magicLabelImage, centerX + taskFrame[0] - magicLabelImage.getHeight() / 2 - 53 * magicLabelImage.getHeight()
                        , baseY + taskFrame[1] - magicLabelImage.getHeight() / 2 + itemShakeY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
                g.drawImage(titleImage, -10 + centerX + taskFrame[0], -10 + baseY + taskFrame[1] + itemShakeY, Graphics.TOP | Graphics.LEFT);

                // Entry 16 repeats the pattern with strip cell 17 and tipImage.
                short[] SM_Gem_Label = findEntryByTypeId(16);
                g.setClip(centerX + SM_Gem_Label[0] - magicLabelImage.getHeight() / 2
                        , baseY + SM_Gem_Label[1] - magicLabelImage.getHeight() / 2
                        , magicLabelImage.getHeight() + itemShakeY
                        , magicLabelImage.getHeight());
                g.drawImage(magicLabelImage, centerX + SM_Gem_Label[0] - magicLabelImage.getHeight() / 2 - 17 * magicLabelImage.getHeight()
                        , baseY + SM_Gem_Label[1] - magicLabelImage.getHeight() / 2 + itemShakeY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
                g.drawImage(tipImage, -10 + centerX + SM_Gem_Label[0], -10 + baseY + SM_Gem_Label[1] + itemShakeY, Graphics.TOP | Graphics.LEFT);
                
                //绘制Buff状态的Icon
                short[] buffIconStartArea = findEntryByTypeId(15);
                // Counts the buffs drawn so far. Active buffs stack downward with no gaps: if only
                // slots 0 and 2 are active, they take rows 0 and 1.
                int pointBuffIconX = 0;
                int buffIconEndAreaX = centerX + buffIconStartArea[0];
                int buffIconEndAreaY = baseY + buffIconStartArea[1];
                for (int i = 0; i < player.buffSlots.length; i++) {
                    if (player.buffSlots[i][0] != -1) {
                        // The frame comes from the buff's fourth column, and the strip is moved up
                        // by frame * row height. With 12 px rows, frame 4 and the second drawn
                        // buff, the clip covers y + 12 and the strip starts at y - 48 + 12.
                        byte roundNumber = ItemData.frameOf(player.buffSlots[i][3]);
                        int spriteHeight = listImage.getHeight() / 11;
                        g.setClip(buffIconEndAreaX, buffIconEndAreaY + pointBuffIconX * spriteHeight, listImage.getWidth(), spriteHeight);
                        g.drawImage(listImage, buffIconEndAreaX, buffIconEndAreaY - roundNumber * spriteHeight + pointBuffIconX * spriteHeight, Graphics.TOP | Graphics.LEFT);
                        pointBuffIconX++;
                    }
                }
                // The full-screen clip must be restored before drawAutoUseHint, or the hint would
                // be cut to the last buff row.
                g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
                
                this.drawAutoUseHint(g);
            }
            
            // Drawn in mode 0 whatever the HUD flags say. Text colours swap on odd and even frames
            // so the escaped label flashes.
            if (Their_cityHave.cheatMode) {
                if (GameCanvas.frameCount % 2 != 0) {
                    Painter.setTextColors(-1, 0xffff);
                } else {
                    Painter.setTextColors(-1, 0xff00ff);
                }
                Painter.drawText(g, "\u5df2\u5f00\u542f\u79d8\u7c4d\u6a21\u5f0f", (Painter.screenWidth - 96), Painter.screenHeight - 50, 0);
            }
            // Drawn after the cheat text so the status bar covers it where they overlap.
            StatusBar.draw(g);
            break;
        }
        case 1: {//装备界面
            // Equipment screen: stats, the slot frame, the focused slot and its two-option box,
            // and the icons of equipped items.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
            
            short[] SM_iframe_Index = findEntryByTypeId(19);
            // The panel animation at entry 19 goes under every number that follows.
            currentPanel.draw(g, centerX + SM_iframe_Index[0], baseY + SM_iframe_Index[1]);

            // Properties 2 to 9 go to entries 1 to 8 in order, except that entry 7 shows property
            // 9 and entry 8 shows property 8.
            short[] SM_Hp = findEntryByTypeId(1);
            Painter.drawNumber(g, digitImage, this.player.getProperty(2, false), centerX + SM_Hp[0], baseY + SM_Hp[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            short[] SM_Mp = findEntryByTypeId(2);
            Painter.drawNumber(g, digitImage, this.player.getProperty(3, false), centerX + SM_Mp[0], baseY + SM_Mp[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            short[] SM_si = findEntryByTypeId(3);
            Painter.drawNumber(g, digitImage, this.player.getProperty(4, false), centerX + SM_si[0], baseY + SM_si[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            short[] SM_mag = findEntryByTypeId(4);
            Painter.drawNumber(g, digitImage, this.player.getProperty(5, false), centerX + SM_mag[0], baseY + SM_mag[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            
            short[] SM_cri = findEntryByTypeId(5);
            Painter.drawNumber(g, digitImage, this.player.getProperty(6, false), centerX + SM_cri[0], baseY + SM_cri[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            
            short[] SM_mss = findEntryByTypeId(6);
            Painter.drawNumber(g, digitImage, this.player.getProperty(7, false), centerX + SM_mss[0], baseY + SM_mss[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            
            short[] SM_cc = findEntryByTypeId(7);
            Painter.drawNumber(g, digitImage, this.player.getProperty(9, false), centerX + SM_cc[0], baseY + SM_cc[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            
            short[] SM_cm = findEntryByTypeId(8);
            Painter.drawNumber(g, digitImage, this.player.getProperty(8, false), centerX + SM_cm[0], baseY + SM_cm[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            short[] SM_Exp_Label = findEntryByTypeId(9);
            Painter.drawNumber(g, digitImage, this.player.getProperty(12, false), centerX + SM_Exp_Label[0], baseY + SM_Exp_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            // HP, MP and experience fractions at entries 10 to 12. Experience uses the same
            // expTable lookup as mode 0.
            short[] SM_Hp_Label = findEntryByTypeId(10);
            Painter.drawFraction(g, digitImage, this.player.getProperty(0, true), this.player.getProperty(0, false)
                    , centerX + SM_Hp_Label[0], baseY + SM_Hp_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight());
            short[] SM_Mp_Label = findEntryByTypeId(11);
            Painter.drawFraction(g, digitImage, this.player.getProperty(1, true), this.player.getProperty(1, false)
                    , centerX + SM_Mp_Label[0], baseY + SM_Mp_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight());
            short[] SM_Exp_Br = findEntryByTypeId(12);
            Painter.drawFraction(g, digitImage, this.player.getProperty(10, false), Painter.expTable[this.player.getProperty(12, false)]
                    , centerX + SM_Exp_Br[0], baseY + SM_Exp_Br[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight());

            short[] SM_X_Label = findEntryByTypeId(13);
            Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_X_Label[0], baseY + SM_X_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            // Entries 14 to 18 are the five equipment slots, matching the icon loop below that
            // uses entry i + 14 for slot i.
            short[] SM_Wea_Slot = findEntryByTypeId(14);
            g.drawImage(slotFrameImg, centerX + SM_Wea_Slot[0], baseY + SM_Wea_Slot[1] + 2, Graphics.HCENTER | Graphics.VCENTER);
            if (this.isFocused) {
                SM_Wea_Slot = findEntryByTypeId(14 + this.itemSelectIndex);
                g.drawImage(redBorderImage, centerX + SM_Wea_Slot[0], baseY + SM_Wea_Slot[1],
                        Graphics.HCENTER | Graphics.VCENTER);
                // When a slot is focused, a 30 by 20 box is drawn 8 px left of and 15 px below the
                // selected slot's entry.
                this.drawSlotIcon(g, centerX + SM_Wea_Slot[0] - 8, baseY + SM_Wea_Slot[1] + 15, 30, 20, this.itemSelectIndex
                        , true);
            }
            
            // The two-option box reuses SM_Wea_Slot. That variable holds the selected slot's entry
            // only when isFocused is also set; otherwise it is still entry 14. The two 40 by 20
            // boxes are 26 px apart.
            if (this.equipSelected) {
                this.drawSlotIcon(g, centerX + SM_Wea_Slot[0] - 8, baseY + SM_Wea_Slot[1] + 15, 40, 20, this.itemSelectIndex
                        , false);
                this.drawSlotIcon(g, centerX + SM_Wea_Slot[0] - 8, baseY + SM_Wea_Slot[1] + 15 + 26, 40, 20, this.itemSelectIndex
                        , false);
                // equipLevel says which option is highlighted. That option's colours swap on
                // frameCount so it flashes, while the other stays in the fixed yellow.
                switch (this.equipLevel) {
                case 0:
                    if (GameCanvas.frameCount > 3) {
                        Painter.setTextColors(-1, 0xff0000);
                    } else {
                        Painter.setTextColors(0xff0000, -1);
                    }
                    Painter.drawText(g, "\u5378\u4e0b", (centerX + SM_Wea_Slot[0]), (baseY + SM_Wea_Slot[1] + 18)
                            , 0);
                    Painter.setTextColors(0xffff3c, -1);
                    Painter.drawText(g, "\u66f4\u6362", (centerX + SM_Wea_Slot[0]), (baseY + SM_Wea_Slot[1] + 18 + 26)
                            , 0);
                    break;
                case 1:
                    Painter.setTextColors(0xffff3c, -1);
                    Painter.drawText(g, "\u5378\u4e0b", (centerX + SM_Wea_Slot[0]), (baseY + SM_Wea_Slot[1] + 18)
                            , 0);
                    if (GameCanvas.frameCount > 3) {
                        Painter.setTextColors(-1, 0xff0000);
                    } else {
                        Painter.setTextColors(0xff0000, -1);
                    }
                    Painter.drawText(g, "\u66f4\u6362", (centerX + SM_Wea_Slot[0]), (baseY + SM_Wea_Slot[1] + 18 + 26)
                            , 0);
                    break;
                }
            }
            
            // Each of the five slots that is not -1 shows its item's icon, using column 0 of the
            // item row as the strip frame.
            for (int i = 0; i < 5; i++) {
                if (this.player.equipItems[i] != -1) {
                    short[] SM_Equip_Slot = findEntryByTypeId(i + 14);
                    short currentValue = ItemData.getItemRow(this.player.equipItems[i], 1)[0];
                    g.setClip(centerX + SM_Equip_Slot[0] - magicLabelImage.getHeight() / 2
                            , baseY + SM_Equip_Slot[1] - magicLabelImage.getHeight() / 2
                            , magicLabelImage.getHeight()
                            , magicLabelImage.getHeight());
                    g.drawImage(magicLabelImage, centerX + SM_Equip_Slot[0] - magicLabelImage.getHeight() / 2 - currentValue * magicLabelImage.getHeight()
                            , baseY + SM_Equip_Slot[1] - magicLabelImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                }
            }
            break;
        }
        case 2: {
            // Mode 2 is a grid of items from targetList with a description box. Entries 5 to 9 are
            // the equipment slots, and itemSelectIndex picks which of them gets the red border.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            
            short[] SM_Exp_FrameId = findEntryByTypeId(12);
            currentPanel.draw(g, centerX + SM_Exp_FrameId[0], baseY + SM_Exp_FrameId[1]);

            short[] SM_X = findEntryByTypeId(1);
            Painter.drawNumber(g, digitImage, this.player.getProperty(12, false), centerX + SM_X[0], baseY + SM_X[1], digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            short[] SM_Hp_Mp = findEntryByTypeId(2);
            Painter.drawFraction(g, digitImage, this.player.getProperty(0, true), this.player.getProperty(0, false), centerX + SM_Hp_Mp[0], baseY + SM_Hp_Mp[1], digitImage.getWidth() / 11, digitImage.getHeight());
            short[] SM_Mp_Mp = findEntryByTypeId(3);
            Painter.drawFraction(g, digitImage, this.player.getProperty(1, true), this.player.getProperty(1, false), centerX + SM_Mp_Mp[0], baseY + SM_Mp_Mp[1], digitImage.getWidth() / 11, digitImage.getHeight());

            short[] SM_Exp_Mp = findEntryByTypeId(4);
            Painter.drawFraction(g, digitImage, this.player.getProperty(10, false), Painter.expTable[this.player.getProperty(12, false)]
                    , centerX + SM_Exp_Mp[0], baseY + SM_Exp_Mp[1], digitImage.getWidth() / 11, digitImage.getHeight());

            short[] SM_Point_Label = findEntryByTypeId(13);
            Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_Point_Label[0], baseY + SM_Point_Label[1], digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            short[] SM_Equip_Slot = findEntryByTypeId(5 + this.itemSelectIndex);
            g.drawImage(redBorderImage, centerX + SM_Equip_Slot[0], baseY + SM_Equip_Slot[1], Graphics.HCENTER | Graphics.VCENTER);

            short[] SM_Equip_Frame = findEntryByTypeId(5);
            g.drawImage(slotFrameImg, centerX + SM_Equip_Frame[0], baseY + SM_Equip_Frame[1] + 2, Graphics.HCENTER | Graphics.VCENTER);
            for (int i = 0; i < 5; i++) {
                if (this.player.equipItems[i] != -1) {
                    SM_Equip_Frame = findEntryByTypeId(i + 5);
                    short currentValue = ItemData.getItemRow(this.player.equipItems[i], 1)[0];
                    g.setClip(centerX + SM_Equip_Frame[0] - magicLabelImage.getHeight() / 2
                            , baseY + SM_Equip_Frame[1] - magicLabelImage.getHeight() / 2
                            , magicLabelImage.getHeight()
                            , magicLabelImage.getHeight());
                    g.drawImage(magicLabelImage, centerX + SM_Equip_Frame[0] - magicLabelImage.getHeight() / 2 - currentValue * magicLabelImage.getHeight()
                            , baseY + SM_Equip_Frame[1] - magicLabelImage.getHeight() / 2
                            , Graphics.TOP | Graphics.LEFT);
                }
            }

            // The gap between cells is the x distance from entry 10 to entry 11. With x values 20
            // and 52 the gap is 32, used for both columns and rows.
            short uiStoneX = findEntryByTypeId(10)[0];
            int iGemBp = findEntryByTypeId(11)[0] - uiStoneX;
            SM_Equip_Frame = findEntryByTypeId(10);
            // Shows two rows of seven. page counts rows, so page 1 shows list items 7 to 20, and
            // cells past the list end are skipped.
            for (int i = 0; i < 14; i++) {
                if (i + this.page * 7 < this.targetList.size()) {
                    short sEv = ItemData.getItemRow((Integer) targetList.elementAt(i + this.page * 7), 1)[0];
                    int av = ItemData.countOf((Integer) targetList.elementAt(i + this.page * 7));
                    g.setClip(centerX + SM_Equip_Frame[0] + i % 7 * iGemBp - magicLabelImage.getHeight() / 2
                            , baseY + SM_Equip_Frame[1] + i / 7 * iGemBp - magicLabelImage.getHeight() / 2
                            , magicLabelImage.getHeight()
                            , magicLabelImage.getHeight());
                    g.drawImage(magicLabelImage, centerX + SM_Equip_Frame[0] + i % 7 * iGemBp - magicLabelImage.getHeight() / 2 - sEv * magicLabelImage.getHeight()
                            , baseY + SM_Equip_Frame[1] + i / 7 * iGemBp - magicLabelImage.getHeight() / 2
                            , Graphics.TOP | Graphics.LEFT);
                    Painter.drawNumber(g
                            , iconImg, av
                            , centerX + SM_Equip_Frame[0] + i % 7 * iGemBp + magicLabelImage.getHeight() / 2
                            , baseY + SM_Equip_Frame[1] + i / 7 * iGemBp + magicLabelImage.getHeight() / 2
                            , iconImg.getWidth() / 11
                            , iconImg.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
            g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
            // The cursor border is drawn after the clip reset and uses colCount's row and column
            // within the visible 14 cells.
            g.drawImage(redBorderImage, centerX + SM_Equip_Frame[0] + this.colCount % 7 * iGemBp, baseY + SM_Equip_Frame[1] + this.colCount / 7 * iGemBp, Graphics.HCENTER | Graphics.VCENTER);

            // Text box from frame record 0, widened by 25, moved 10 px left and 16 px down, and 5
            // px shorter.
            short[] bPanleSize = bg.findFrameRecord(0);
            int xTip = centerX + bPanleSize[0] - 10;
            int yTip = baseY + bPanleSize[1] + 16;
            int widthTip = bPanleSize[2] + 25;
            int heightTip = bPanleSize[3] - 5;
            // Characters are laid out on a fixed 12 px grid, so a 144 px box holds 12 per line.
            int nValueOfLine = widthTip / 12;
            String itemName = null;
            if (this.colCount + this.page * 7 < this.targetList.size()) {
                s = ItemData.getDescription(((Integer) targetList.elementAt(this.colCount + this.page * 7)).intValue());
                itemName = ItemData.getName(((Integer) targetList.elementAt(this.colCount + this.page * 7)).intValue());
            }
            if (s != null) {
                // Ceiling division: 25 characters at 12 per line need 3 lines.
                int nLine = (s.length() % nValueOfLine == 0 ? (s.length() / nValueOfLine) : ((s.length() / nValueOfLine) + 1));
                // 描述超出显示框时循环滚动
                if (nLine > (heightTip / 20)) {
                    // Scrolls only when the text needs more lines than heightTip / 20. The value
                    // rises by one each frame and jumps back to -20 once its old value passes
                    // nLine * 20 - heightTip + 20. With 5 lines and a 60 px box the limit is 60,
                    // so the value cycles from -20 up to 61.
                    if (this.magicScrollY++ > ((nLine * 20) - heightTip) + 20) {
                        this.magicScrollY = -20;
                    }
                } else {
                    this.magicScrollY = 0;
                }
                // Column 16 of the item row is the grade passed to colorForGrade for the name
                // colour.
                short av = ItemData.getItemRow((Integer) targetList.elementAt(this.colCount + this.page * 7), 1)[16];
                g.setClip(xTip, yTip, widthTip, heightTip);
                Painter.setTextColors(colorForGrade(av), -1);
                // The name is anchored by its bottom edge at the box top and moves with the scroll
                // like the body text.
                Painter.drawText(g, itemName + "\uff1a", xTip, yTip - this.magicScrollY, Graphics.BOTTOM | Graphics.LEFT);
                // Character i goes to column i % nValueOfLine and row i / nValueOfLine, 12 px
                // apart. With 12 per line, character 14 lands at x + 24, y + 12.
                for (int i = 0; i < s.length(); i++) {
                    Painter.drawChar(g, s.charAt(i),
                            xTip + i % nValueOfLine * 12
                            , yTip + (i / nValueOfLine) * 12 - this.magicScrollY
                            , Graphics.TOP | Graphics.LEFT);
                }
                // Resets the shared Painter text colours so later text in this frame does not
                // inherit the grade colour.
                Painter.setTextColors(0, 0);
            }
            break;
        }
        case 3: {
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);

            // Current values of properties 2 to 9, which each projected total is compared with.
            int SM_Hp_Attr = this.player.getProperty(2, false);
            int SM_Mp_Attr = this.player.getProperty(3, false);
            int SM_St_Attr = this.player.getProperty(4, false);
            int SM_Stra_Attr = this.player.getProperty(5, false);
            int SM_Speed_Attr = this.player.getProperty(6, false);
            int SM_Crt_Attr = this.player.getProperty(7, false);
            int SM_Des_Attr = this.player.getProperty(8, false);
            int SM_Mag_Attr = this.player.getProperty(9, false);

            // The candidate is the list item under the cursor, using the same colCount + page * 7
            // index as mode 2. It must exist or elementAt throws.
            short equipItem = (short)((Integer) targetList.elementAt(this.colCount + this.page * 7)).intValue();
            // Each Attr value is the candidate's whole contribution: its item row column plus the
            // getWuQiRow column with the same index, columns 3 to 10.
            int AttrStrength = ItemData.getItemRow(equipItem, 1)[3] + getWuQiRow(equipItem)[3];
            int AttrHp = ItemData.getItemRow(equipItem, 1)[4] + getWuQiRow(equipItem)[4];
            int Attrsi = ItemData.getItemRow(equipItem, 1)[5] + getWuQiRow(equipItem)[5];
            int AttrMag = ItemData.getItemRow(equipItem, 1)[6] + getWuQiRow(equipItem)[6];
            int AttrcritRate = ItemData.getItemRow(equipItem, 1)[7] + getWuQiRow(equipItem)[7];
            int Attrss = ItemData.getItemRow(equipItem, 1)[8] + getWuQiRow(equipItem)[8];
            int Attrmss = ItemData.getItemRow(equipItem, 1)[9] + getWuQiRow(equipItem)[9];
            int Attrcriple = ItemData.getItemRow(equipItem, 1)[10] + getWuQiRow(equipItem)[10];
            // If the candidate is the item already recorded in equipSubTabIndex, its own
            // contributions are zeroed before they are used in the choices below.
            if (equipItem == equipSubTabIndex) {
                AttrStrength = 0;
                AttrHp = 0;
                Attrsi = 0;
                AttrMag = 0;
                AttrcritRate = 0;
                Attrss = 0;
                Attrmss = 0;
                Attrcriple = 0;
            }
            // Bonus of the recorded item, taken from the same columns. It stays all zero when
            // equipSubTabIndex is 0 or less.
            int[] equippedBonus = {0, 0, 0, 0, 0, 0, 0, 0};
            if (equipSubTabIndex > 0) {
                equippedBonus[0] = ItemData.getItemRow(equipSubTabIndex, 1)[3] + getWuQiRow((short) equipSubTabIndex)[3];
                equippedBonus[1] = ItemData.getItemRow(equipSubTabIndex, 1)[4] + getWuQiRow((short) equipSubTabIndex)[4];
                equippedBonus[2] = ItemData.getItemRow(equipSubTabIndex, 1)[5] + getWuQiRow((short) equipSubTabIndex)[5];
                equippedBonus[3] = ItemData.getItemRow(equipSubTabIndex, 1)[6] + getWuQiRow((short) equipSubTabIndex)[6];
                equippedBonus[4] = ItemData.getItemRow(equipSubTabIndex, 1)[7] + getWuQiRow((short) equipSubTabIndex)[7];
                equippedBonus[5] = ItemData.getItemRow(equipSubTabIndex, 1)[8] + getWuQiRow((short) equipSubTabIndex)[8];
                equippedBonus[6] = ItemData.getItemRow(equipSubTabIndex, 1)[9] + getWuQiRow((short) equipSubTabIndex)[9];
                equippedBonus[7] = ItemData.getItemRow(equipSubTabIndex, 1)[10] + getWuQiRow((short) equipSubTabIndex)[10];
            }
            // Projected stat: stored value minus the recorded item's bonus, plus the candidate's
            // row value, then plus its getWuQiRow value. With stored 50, a bonus of 10 and a
            // candidate giving 15 and 5, base is 55 and total 60.
            int base2 = ((this.player.propertyData[2][0] - equippedBonus[0]) + ItemData.getItemRow(equipItem, 1)[3]);
            int base3 = ((this.player.propertyData[3][0] - equippedBonus[1]) + ItemData.getItemRow(equipItem, 1)[4]);
            int base4 = ((this.player.propertyData[4][0] - equippedBonus[2]) + ItemData.getItemRow(equipItem, 1)[5]);
            int base5 = ((this.player.propertyData[5][0] - equippedBonus[3]) + ItemData.getItemRow(equipItem, 1)[6]);
            int base6 = ((this.player.propertyData[6][0] - equippedBonus[4]) + ItemData.getItemRow(equipItem, 1)[7]);
            int base7 = ((this.player.propertyData[7][0] - equippedBonus[5]) + ItemData.getItemRow(equipItem, 1)[8]);
            int base8 = ((this.player.propertyData[8][0] - equippedBonus[6]) + ItemData.getItemRow(equipItem, 1)[9]);
            int base9 = ((this.player.propertyData[9][0] - equippedBonus[7]) + ItemData.getItemRow(equipItem, 1)[10]);
            int total2 = (base2 + getWuQiRow(equipItem)[3]);
            int total3 = (base3 + getWuQiRow(equipItem)[4]);
            int total4 = (base4 + getWuQiRow(equipItem)[5]);
            int total5 = (base5 + getWuQiRow(equipItem)[6]);
            int total6 = (base6 + getWuQiRow(equipItem)[7]);
            int total7 = (base7 + getWuQiRow(equipItem)[8]);
            int total8 = (base8 + getWuQiRow(equipItem)[9]);
            int total9 = (base9 + getWuQiRow(equipItem)[10]);
            short[] SM_HP = findEntryByTypeId(1);
            // The strip is red if the total beats the current value, plain if equal, blue if
            // lower. The number shown is the total, unless the candidate's own contribution
            // exceeds it, in which case the current value is kept.
            Painter.drawNumber(g, (total2 > SM_Hp_Attr ? this.borderRedImage : (SM_Hp_Attr == total2 ? this.digitImage : this.borderBlueImage)),
                    (AttrStrength > total2 ? SM_Hp_Attr : total2),
                    centerX + SM_HP[0], baseY + SM_HP[1], this.digitImage.getWidth() / 11, this.borderRedImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            // An arrow is drawn 33 px right of the number. arrowEquipImg marks a gain,
            // arrowMagicImg a loss, and equal values get no arrow.
            if (total2 > SM_Hp_Attr) {
                g.drawImage(arrowEquipImg, centerX + SM_HP[0] + 33, baseY + SM_HP[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total2 != SM_Hp_Attr) {
                g.drawImage(arrowMagicImg, centerX + SM_HP[0] + 33, baseY + SM_HP[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            short[] SM_HP1 = findEntryByTypeId(2);
            Painter.drawNumber(g, (total3 > SM_Mp_Attr ? this.borderRedImage : (SM_Mp_Attr == total3 ? this.digitImage : this.borderBlueImage)),
                    (AttrHp > total3 ? SM_Mp_Attr : total3),
                    centerX + SM_HP1[0], baseY + SM_HP1[1], this.digitImage.getWidth() / 11, this.borderRedImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total3 > SM_Mp_Attr) {
                g.drawImage(arrowEquipImg, centerX + SM_HP1[0] + 33, baseY + SM_HP1[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total3 != SM_Mp_Attr) {
                g.drawImage(arrowMagicImg, centerX + SM_HP1[0] + 33, baseY + SM_HP1[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            short[] SM_HP2 = findEntryByTypeId(3);
            Painter.drawNumber(g, (total4 > SM_St_Attr ? this.borderRedImage : (SM_St_Attr == total4 ? this.digitImage : this.borderBlueImage)),
                    (Attrsi > total4 ? SM_St_Attr : total4),
                    centerX + SM_HP2[0], baseY + SM_HP2[1], this.digitImage.getWidth() / 11, this.borderRedImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total4 > SM_St_Attr) {
                g.drawImage(arrowEquipImg, centerX + SM_HP2[0] + 33, baseY + SM_HP2[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total4 != SM_St_Attr) {
                g.drawImage(arrowMagicImg, centerX + SM_HP2[0] + 33, baseY + SM_HP2[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            short[] SM_HP3 = findEntryByTypeId(4);
            Painter.drawNumber(g, (total5 > SM_Stra_Attr ? this.borderRedImage : (SM_Stra_Attr == total5 ? this.digitImage : this.borderBlueImage)),
                    (AttrMag > total5 ? SM_Stra_Attr : total5),
                    centerX + SM_HP3[0], baseY + SM_HP3[1], this.digitImage.getWidth() / 11, this.borderRedImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total5 > SM_Stra_Attr) {
                g.drawImage(arrowEquipImg, centerX + SM_HP3[0] + 33, baseY + SM_HP3[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total5 != SM_Stra_Attr) {
                g.drawImage(arrowMagicImg, centerX + SM_HP3[0] + 33, baseY + SM_HP3[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            short[] SM_cri = findEntryByTypeId(5);
            Painter.drawNumber(g, (total6 > SM_Speed_Attr ? this.borderRedImage : (SM_Speed_Attr == total6 ? this.digitImage : this.borderBlueImage)),
                    (AttrcritRate > total6 ? SM_Speed_Attr : total6),
                    centerX + SM_cri[0], baseY + SM_cri[1], this.digitImage.getWidth() / 11, this.borderRedImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total6 > SM_Speed_Attr) {
                g.drawImage(arrowEquipImg, centerX + SM_cri[0] + 33, baseY + SM_cri[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total6 != SM_Speed_Attr) {
                g.drawImage(arrowMagicImg, centerX + SM_cri[0] + 33, baseY + SM_cri[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            short[] SM_cc = findEntryByTypeId(6);
            Painter.drawNumber(g, (total7 > SM_Crt_Attr ? this.borderRedImage : (SM_Crt_Attr == total7 ? this.digitImage : this.borderBlueImage)),
                    (Attrss > total7 ? SM_Crt_Attr : total7),
                    centerX + SM_cc[0], baseY + SM_cc[1], this.digitImage.getWidth() / 11, this.borderRedImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total7 > SM_Crt_Attr) {
                g.drawImage(arrowEquipImg, centerX + SM_cc[0] + 33, baseY + SM_cc[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total7 != SM_Crt_Attr) {
                g.drawImage(arrowMagicImg, centerX + SM_cc[0] + 33, baseY + SM_cc[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            // Entry 7 compares total9 with property 9 and entry 8 compares total8 with property 8,
            // the same order as on the equipment screen.
            short[] SM_cm = findEntryByTypeId(7);
            Painter.drawNumber(g, (total9 > SM_Mag_Attr ? this.borderRedImage : (SM_Mag_Attr == total9 ? this.digitImage : this.borderBlueImage)),
                    (Attrcriple > total9 ? SM_Mag_Attr : total9),
                    centerX + SM_cm[0], baseY + SM_cm[1], this.digitImage.getWidth() / 11, this.borderRedImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total9 > SM_Mag_Attr) {
                g.drawImage(arrowEquipImg, centerX + SM_cm[0] + 33, baseY + SM_cm[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total9 != SM_Mag_Attr) {
                g.drawImage(arrowMagicImg, centerX + SM_cm[0] + 33, baseY + SM_cm[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            short[] SM_cmm = findEntryByTypeId(8);
            Painter.drawNumber(g, (total8 > SM_Des_Attr ? this.borderRedImage : (SM_Des_Attr == total8 ? this.digitImage : this.borderBlueImage)),
                    (Attrmss > total8 ? SM_Des_Attr : total8),
                    centerX + SM_cmm[0], baseY + SM_cmm[1], this.digitImage.getWidth() / 11, this.borderRedImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            if (total8 > SM_Des_Attr) {
                g.drawImage(arrowEquipImg, centerX + SM_cmm[0] + 33, baseY + SM_cmm[1] - 1, Graphics.TOP | Graphics.LEFT);
            } else if (total8 != SM_Des_Attr) {
                g.drawImage(arrowMagicImg, centerX + SM_cmm[0] + 33, baseY + SM_cmm[1] - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            // Property 11 is shown plainly at entry 9, with no comparison.
            short[] SM_mss = findEntryByTypeId(9);
            Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_mss[0], baseY + SM_mss[1],
                    digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;
        }
        case 4: {//任务界面
            // Task screen. upDownTaskIndex 0 to 2 shows the list; 1 adds the tab marker; 2 adds
            // the row cursor and the detail box.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            
            if (this.upDownTaskIndex == 0 || this.upDownTaskIndex == 1 || this.upDownTaskIndex == 2) {
                // Shows at most five tasks, starting at page, from zeroKindTasks when
                // itemSelectIndex is 0 or oneKindTasks when it is 1. Any other tab leaves task
                // null.
                for (int i = 0; i < Task.countTasks(this.itemSelectIndex) && i < 5; i++) {
                    Task task = null;
                    if (this.itemSelectIndex == 0) {
                        task = (Task) Task.zeroKindTasks.elementAt(i + this.page);
                    }
                    if (this.itemSelectIndex == 1) {
                        task = (Task) Task.oneKindTasks.elementAt(i + this.page);
                    }
                    // A missing task is logged and its row left blank instead of stopping the
                    // list.
                    if (task == null) {
                        System.out.println("Stage_Scene.paint(\u7ed8\u5236\u4efb\u52a1\u754c\u9762    \u83b7\u53d6\u5230\u7684\u4efb\u52a1\u4e3a\u7a7a11)");
                    } else {
                        short[] taskFrame = findEntryByTypeId(i + 3);
                        String taskNmae;
                        // State 0 shows a fixed placeholder instead of the task's name.
                        if (task.state == 0) {
                            taskNmae = "\uff1f\uff1f\uff1f\uff1f";
                        } else {
                            taskNmae = task.name;
                        }
                        Painter.setTextColors(0xff0000, 0xffff00);
                        Painter.drawText(g, taskNmae, centerX + taskFrame[0] + 3
                                , baseY + taskFrame[1] + 2
                                , Graphics.TOP | Graphics.LEFT);
                        Painter.setTextColors(0, 0);
                    }
                }
                if (this.page != 0) {
                    Task.countTasks(this.itemSelectIndex);
                }
                g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);

                // The tab marker sits at entry itemSelectIndex + 1, so the tabs use entries 1 and
                // 2 and the list rows start at entry 3.
                if (this.upDownTaskIndex == 1 || this.upDownTaskIndex == 2) {
                    short[] taskFrame = findEntryByTypeId(this.itemSelectIndex + 1);
                    g.drawImage(this.actionImg
                            , centerX + taskFrame[0], baseY + taskFrame[1]
                            , Graphics.TOP | Graphics.LEFT);
                }
                // The row cursor uses entry colCount + 3, matching row i at entry i + 3.
                if (this.upDownTaskIndex == 2) {
                    short[] pt = findEntryByTypeId(this.colCount + 3);
                    g.drawImage(this.taskCursorImage, centerX + pt[0], baseY + pt[1], Graphics.TOP | Graphics.LEFT);
                }
            }
            // Detail box for the task under the cursor, found at colCount + page in the same
            // vector as the list.
            if (this.upDownTaskIndex == 2) {
                Task task = null;
                if (this.itemSelectIndex == 0) {
                    task = (Task) Task.zeroKindTasks.elementAt(this.colCount + this.page);
                }
                if (this.itemSelectIndex == 1) {
                    task = (Task) Task.oneKindTasks.elementAt(this.colCount + this.page);
                }
                // Returning here also skips the weather overlay, the mode 20 banner and the
                // message box for this frame.
                if (task == null) {
                    Painter.log("Stage_Scene.paint(\u7ed8\u5236\u4efb\u52a1\u754c\u9762    \u83b7\u53d6\u5230\u7684\u4efb\u52a1\u4e3a\u7a7a)");
                    return;
                }
                // Frame record 2 gives the detail box position and size.
                short[] bPanleSize = bg.findFrameRecord(2);
                int xTip = centerX + bPanleSize[0];
                int yTip = baseY + bPanleSize[1];
                short widthTip = bPanleSize[2];
                short heightTip = bPanleSize[3];
                int nValueOfLine = widthTip / 12;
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
                    int nLine = (s.length() % nValueOfLine == 0 ?
                            (s.length() / nValueOfLine) :
                            ((s.length() / nValueOfLine) + 1));
                    // Same scroll rule as the item descriptions, sharing magicScrollY.
                    if (nLine > (heightTip / 20)) {
                        if (this.magicScrollY++ > ((nLine * 20) - heightTip) + 20) {
                            this.magicScrollY = -20;
                        }
                    } else {
                        this.magicScrollY = 0;
                    }
                    g.setColor(0xffffff);
                    g.setClip(xTip, yTip, widthTip, heightTip);
                    Painter.setTextColors(0xffff00, -1);
                    for (int i = 0; i < s.length(); i++) {
                        Painter.drawChar(g, s.charAt(i),
                                xTip + i % nValueOfLine * 12
                                , yTip + (i / nValueOfLine) * 12 - this.magicScrollY
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Painter.setTextColors(0, 0);
                }
            }
            // Property 11 at entry 8 is drawn in every task sub-state.
            short[] SM_Exp_Label = findEntryByTypeId(8);
            Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_Exp_Label[0], baseY + SM_Exp_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;
        }
        case 5: {
            // Inlay phases 0 and 1 show the slot page; phases 2 to 4 show the item picker further
            // down.
            if (this.inlayPhase == 0 || this.inlayPhase == 1) {
                bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
                
                short[] SM_Gold_Frame = findEntryByTypeId(6);
                // Entry 6 always shows the constant 300, and entry 7 shows property 11.
                Painter.drawNumber(g, digitImage, 300
                        , centerX + SM_Gold_Frame[0], baseY + SM_Gold_Frame[1], digitImage.getWidth() / 11
                        , digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                short[] SM_X_Label = findEntryByTypeId(7);
                Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_X_Label[0], baseY + SM_X_Label[1]
                        , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                if (this.inlayPhase == 1) {
                    short[] SM_Frame = findEntryByTypeId(this.itemSelectIndex + 1);
                    // Entries 4 and up (itemSelectIndex over 2) are buttons shown with actionImg;
                    // lower entries are slots and get the red border.
                    if (this.itemSelectIndex > 2) {
                        g.drawImage(this.actionImg,
                                centerX + SM_Frame[0], baseY + SM_Frame[1]
                                , Graphics.HCENTER | Graphics.VCENTER);
                        // The forge rate box appears only on entry 4 (itemSelectIndex 3) with
                        // slots 0 and 2 both filled, and shows forgeSuccessRate followed by a
                        // percent sign.
                        if (this.itemSelectIndex == 3 && this.equipSlots[0] != -1 && this.equipSlots[2] != -1) {
                            this.drawSlotIcon(g, centerX + SM_Frame[0] - 17
                                    , baseY + SM_Frame[1] + 15
                                    , 90, 20, 0, false);
                            Painter.setTextColors(0xffff3c, -1);
                            Painter.drawText(g, "\u953b\u9020\u6210\u529f\u7387" + this.forgeSuccessRate + "%"
                                    , centerX + SM_Frame[0] - 17 + 3
                                    , baseY + SM_Frame[1] + 15 + 2
                                    , 0);
                        }
                    } else {
                        g.drawImage(redBorderImage, centerX + SM_Frame[0], baseY + SM_Frame[1]
                                , Graphics.HCENTER | Graphics.VCENTER);
                    }
                    
                    // Slot 1 draws at entry 3, slot 0 at entry 2 and slot 2 at entry 1, each only
                    // when not -1.
                    short[] SM_Inlay_Gem = findEntryByTypeId(3);
                    if (this.equipSlots[1] != -1) {
                        short currentValue = ItemData.getItemRow(this.equipSlots[1], 1)[0];
                        g.setClip(centerX + SM_Inlay_Gem[0] - magicLabelImage.getHeight() / 2
                                , baseY + SM_Inlay_Gem[1] - magicLabelImage.getHeight() / 2
                                , magicLabelImage.getHeight()
                                , magicLabelImage.getHeight());
                        g.drawImage(magicLabelImage, centerX + SM_Inlay_Gem[0] - magicLabelImage.getHeight() / 2 - currentValue * magicLabelImage.getHeight()
                                , baseY + SM_Inlay_Gem[1] - magicLabelImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    }
                    SM_Inlay_Gem = findEntryByTypeId(2);
                    if (this.equipSlots[0] != -1) {
                        short currentValue = ItemData.getItemRow(this.equipSlots[0], 1)[0];
                        g.setClip(centerX + SM_Inlay_Gem[0] - magicLabelImage.getHeight() / 2
                                , baseY + SM_Inlay_Gem[1] - magicLabelImage.getHeight() / 2
                                , magicLabelImage.getHeight()
                                , magicLabelImage.getHeight());
                        g.drawImage(magicLabelImage, centerX + SM_Inlay_Gem[0] - magicLabelImage.getHeight() / 2 - currentValue * magicLabelImage.getHeight()
                                , baseY + SM_Inlay_Gem[1] - magicLabelImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    }
                    SM_Inlay_Gem = findEntryByTypeId(1);
                    if (this.equipSlots[2] != -1) {
                        short currentValue = ItemData.getItemRow(this.equipSlots[2], 1)[0];
                        g.setClip(centerX + SM_Inlay_Gem[0] - magicLabelImage.getHeight() / 2
                                , baseY + SM_Inlay_Gem[1] - magicLabelImage.getHeight() / 2
                                , magicLabelImage.getHeight()
                                , magicLabelImage.getHeight());
                        g.drawImage(magicLabelImage, centerX + SM_Inlay_Gem[0] - magicLabelImage.getHeight() / 2 - currentValue * magicLabelImage.getHeight()
                                , baseY + SM_Inlay_Gem[1] - magicLabelImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    }
                    // For slots 0 to 2 a fixed-text description is shown in a panel at 40,160, 155
                    // by 70, clipped to 45,165, 145 by 60.
                    if (this.itemSelectIndex < 3) {
                        Painter.drawPanel(g, Resources.frameImage.getWidth(), Resources.frameImage.getHeight(), 40, 160, 155, 70);
                        if (this.itemSelectIndex == 0) {
                            s = "\u953b\u9020\u77f3\u662f\u70bc\u5316\u6b66\u5668\u8fc7\u7a0b\u4e2d\u5fc5\u4e0d\u53ef\u5c11\u7684\u6750\u6599\u3002";
                        } else if (this.itemSelectIndex == 1) {
                            s = "\u53ea\u80fd\u953b\u9020\u6b66\u5668\u3002\u953b\u9020\u6b66\u5668\u6210\u529f\u540e\uff0c\u80fd\u529b\u4f1a\u5927\u5927\u63d0\u5347\u3002\u5931\u8d25\u5219\u6b66\u5668\u7834\u635f\u6d88\u5931\u3002";
                        } else if (this.itemSelectIndex == 2) {
                            s = "\u70bc\u5316\u77f3\u53ef\u4ee5\u63d0\u5347\u6b66\u5668\u7684\u70bc\u5316\u6210\u529f\u7387\uff0c\u5206\u4e3a\u666e\u901a\u548c\u9ad8\u7ea7\u4e24\u79cd\uff0c\u63d0\u5347\u7684\u51e0\u7387\u4e5f\u4e0d\u540c\u3002";
                        }
                        if (s != null) {
                            // Twelve characters per line and three visible lines (60 / 20). A
                            // 40-character text needs 4 lines, so it scrolls with limit 4 * 20 -
                            // 60 + 20 = 40.
                            int nLine = (s.length() % 12 == 0 ? (s.length() / 12) : ((s.length() / 12) + 1));
                            if (nLine > 3) {
                                if (this.magicScrollY++ > ((nLine * 20) - 60) + 20) {
                                    this.magicScrollY = -20;
                                }
                            } else {
                                this.magicScrollY = 0;
                            }
                            g.setColor(0xffffff);
                            g.setClip(45, 165, 145, 60);
                            Painter.setTextColors(0xffff00, -1);
                            for (int i = 0; i < s.length(); i++) {
                                Painter.drawChar(g, s.charAt(i),
                                        45 + i % 12 * 12
                                        , 165 + (i / 12) * 12 - this.magicScrollY
                                        , Graphics.TOP | Graphics.LEFT);
                            }
                            Painter.setTextColors(0, 0);
                        }
                    }
                }
                
                // The button at entry 8 is drawn in both phase 0 and phase 1.
                short[] SM_Ok_Frame = findEntryByTypeId(8);
                g.drawImage(this.actionImg
                        , centerX + SM_Ok_Frame[0], baseY + SM_Ok_Frame[1]
                        , Graphics.TOP | Graphics.LEFT);
            } else if (this.inlayPhase == 2 || this.inlayPhase == 3 || this.inlayPhase == 4) {
                // Picker grid of five columns and up to four rows, starting at item
                // listScrollOffset * 5; cell spacing is the x distance from entry 8 to entry 9.
                bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
                short uiStoneX = findEntryByTypeId(8)[0];
                int siStoneGap = findEntryByTypeId(9)[0] - uiStoneX;
                short[] SM_Gem_Label = findEntryByTypeId(8);
                // Stops at the end of targetList, so a short last page leaves later cells empty.
                for (int i = 0; (i < 20) && (i + this.listScrollOffset * 5 < this.targetList.size()); i++) {
                    short sEv = ItemData.getItemRow((Integer) targetList.elementAt(i + this.listScrollOffset * 5), 1)[0];
                    g.setClip(centerX + SM_Gem_Label[0] + i % 5 * siStoneGap - magicLabelImage.getHeight() / 2
                            , baseY + SM_Gem_Label[1] + i / 5 * siStoneGap - magicLabelImage.getHeight() / 2
                            , magicLabelImage.getHeight()
                            , magicLabelImage.getHeight());
                    g.drawImage(magicLabelImage, centerX + SM_Gem_Label[0] + i % 5 * siStoneGap - magicLabelImage.getHeight() / 2 - sEv * magicLabelImage.getHeight()
                            , baseY + SM_Gem_Label[1] + i / 5 * siStoneGap - magicLabelImage.getHeight() / 2
                            , Graphics.TOP | Graphics.LEFT);
                    int count = ItemData.countOf((Integer) targetList.elementAt(i + this.listScrollOffset * 5));
                    Painter.drawNumber(g
                            , iconImg
                            , count
                            , centerX + SM_Gem_Label[0] + i % 5 * siStoneGap + magicLabelImage.getHeight() / 2
                            , baseY + SM_Gem_Label[1] + i / 5 * siStoneGap + magicLabelImage.getHeight() / 2
                            , iconImg.getWidth() / 11
                            , iconImg.getHeight()
                            , Graphics.BOTTOM | Graphics.RIGHT);
                }
                g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
                g.drawImage(this.redBorderImage, centerX + SM_Gem_Label[0] + this.colCount % 5 * siStoneGap
                        , baseY + SM_Gem_Label[1] + this.colCount / 5 * siStoneGap
                        , Graphics.HCENTER | Graphics.VCENTER);

                // Phase 3 puts the button at entry 1; phases 2 and 4 put it at entry 6.
                short[] SM_Action = findEntryByTypeId(this.inlayPhase == 3 ? 1 : 6);
                g.drawImage(this.actionImg
                        , SM_Action[0] + centerX
                        , SM_Action[1] + baseY
                        , Graphics.TOP | Graphics.LEFT);

                // Description box from frame record 1. The name is drawn with the full clip above
                // the box, then the body is clipped to the box and pushed down 15 px.
                short[] xywh_itemdes = bg.findFrameRecord(1);
                int xTip = centerX + xywh_itemdes[0];
                int yTip = baseY + xywh_itemdes[1];
                short widthTip = xywh_itemdes[2];
                short heightTip = xywh_itemdes[3];
                int nValueOfLine = widthTip / 12;
                String itemName = null;
                if (this.colCount + this.listScrollOffset * 5 < this.targetList.size()) {
                    s = ItemData.getDescription(((Integer) targetList.elementAt(this.colCount + this.listScrollOffset * 5)).intValue());
                    itemName = ItemData.getName(((Integer) targetList.elementAt(this.colCount + this.listScrollOffset * 5)).intValue());
                }
                if (s != null) {
                    int nLine = (s.length() % nValueOfLine == 0 ?
                            (s.length() / nValueOfLine) : ((s.length() / nValueOfLine) + 1));
                    if (nLine > (heightTip / 20)) {
                        if (this.magicScrollY++ > ((nLine * 20) - heightTip) + 20) {
                            this.magicScrollY = -20;
                        }
                    } else {
                        this.magicScrollY = 0;
                    }
                    // Column 16 of the selected item's row sets the name colour through
                    // colorForGrade.
                    short av = ItemData.getItemRow(((Integer) targetList.elementAt(this.colCount + this.listScrollOffset * 5)).intValue(), 1)[16];
                    Painter.setTextColors(colorForGrade(av), -1);
                    g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
                    Painter.drawText(g, itemName + "\uff1a", xTip, yTip, Graphics.BOTTOM | Graphics.LEFT);
                    g.setClip(xTip, yTip, widthTip, heightTip);
                    for (int i = 0; i < s.length(); i++) {
                        Painter.drawChar(g, s.charAt(i),
                                xTip + i % nValueOfLine * 12
                                , yTip + (i / nValueOfLine) * 12 - this.magicScrollY + 15
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Painter.setTextColors(0xffffff, 0xffffff);
                }

                short[] moneyPos = findEntryByTypeId(7);
                // Property 11 at entry 7, then the page indicator for listScrollOffset at entry 10
                // in a 78 by 16 area.
                Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + moneyPos[0], baseY + moneyPos[1], digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                moneyPos = findEntryByTypeId(10);
                this.drawPageIndicator(g, this.listScrollOffset
                        , centerX + moneyPos[0], baseY + moneyPos[1]
                        , 78, 16);
            }
            break;
        }
        // Mode 6 draws only the panel.
        case 6:
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            break;
        case 7: {
            // Mode 7 marks one of its options with iconImgAlt at entry itemSelectIndex.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            
            short[] SM_ug_mIndex = findEntryByTypeId(0 + this.itemSelectIndex);
            g.drawImage(this.iconImgAlt
                    , SM_ug_mIndex[0] + centerX, SM_ug_mIndex[1] + baseY
                    , Graphics.TOP | Graphics.LEFT);
            break;
        }
        case 8:
        // Modes 8 and 25 draw only the panel and set white as the current colour.
        case 25:
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            g.setColor(0xffffff);
            break;
        case 9: {
            // Inventory grid of seven columns and four rows, read from the static itemCounts array
            // at offset listScrollOffset * 7.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);

            short uiStoneX = findEntryByTypeId(1)[0];
            int siStoneGap = findEntryByTypeId(2)[0] - uiStoneX;
            short[] SM_Gem_Label = findEntryByTypeId(1);
            // Cells holding -1 are skipped, and so are ids for which getItemRow returns null; any
            // other id draws its icon from column 0.
            for (int i = 0; i < 28; i++) {
                if (itemCounts[i + this.listScrollOffset * 7] != -1) {
                    if (i + this.listScrollOffset * 7 > itemCounts.length) {
                        break;
                    }
                    if (ItemData.getItemRow(itemCounts[i + this.listScrollOffset * 7], 1) != null) {
                        short sEv = ItemData.getItemRow(itemCounts[i + this.listScrollOffset * 7], 1)[0];
                        g.setClip(centerX + SM_Gem_Label[0] + i % 7 * siStoneGap - magicLabelImage.getHeight() / 2
                                , baseY + SM_Gem_Label[1] + i / 7 * siStoneGap - magicLabelImage.getHeight() / 2
                                , magicLabelImage.getHeight()
                                , magicLabelImage.getHeight());
                        g.drawImage(magicLabelImage, centerX + SM_Gem_Label[0] + i % 7 * siStoneGap - magicLabelImage.getHeight() / 2 - sEv * magicLabelImage.getHeight()
                                , baseY + SM_Gem_Label[1] + i / 7 * siStoneGap - magicLabelImage.getHeight() / 2
                                , Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            // Phase 1 shows the cursor and description; phase 2 also opens the item's option menu.
            if (this.mainMenuPhase == 1 || this.mainMenuPhase == 2) {
                g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
                g.drawImage(redBorderImage, centerX + SM_Gem_Label[0] + this.itemSelectIndex % 7 * siStoneGap
                        , baseY + SM_Gem_Label[1] + this.itemSelectIndex / 7 * siStoneGap
                        , Graphics.HCENTER | Graphics.VCENTER);

                //物品描述
                short[] xywh_itemdes = bg.findFrameRecord(3);
                int xTip = centerX + xywh_itemdes[0];
                int yTip = baseY + xywh_itemdes[1];
                short widthTip = xywh_itemdes[2];
                short heightTip = xywh_itemdes[3];
                int nValueOfLine = widthTip / 12;
                String descriptTips;
                // The description is looked up for the id under the cursor; if it is null, the
                // name and level line are left out too.
                if ((descriptTips = ItemData.getDescription(itemCounts[this.itemSelectIndex + this.listScrollOffset * 7])) != null) {
                    String itemName = ItemData.getName(itemCounts[this.itemSelectIndex + this.listScrollOffset * 7]);
                    // Column 17 of the item row is a required level, shown after the name only
                    // when above 0.
                    short levelReq = ItemData.getItemRow(itemCounts[this.itemSelectIndex + this.listScrollOffset * 7], 1)[17];
                    int nLine = (descriptTips.length() % nValueOfLine == 0 ? (descriptTips.length() / nValueOfLine) :
                            ((descriptTips.length() / nValueOfLine) + 1));
                    if (nLine > (heightTip / 20)) {
                        if (this.magicScrollY++ > ((nLine * 20) - heightTip) + 20) {
                            this.magicScrollY = -20;
                        }
                    } else {
                        this.magicScrollY = 0;
                    }
                    short av = ItemData.getItemRow(itemCounts[this.itemSelectIndex + this.listScrollOffset * 7], 1)[16];
                    Painter.setTextColors(colorForGrade(av), -1);
                    g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
                    Painter.drawText(g, itemName + ":", xTip, yTip, Graphics.BOTTOM | Graphics.LEFT);
                    // The label starts one 12 px cell per name character to the right, and five
                    // cells are kept for the escaped prefix. With a 4-letter name the number goes
                    // at xTip + 108. The closing bracket follows two digit widths later for levels
                    // over 9, one otherwise, minus 3 px.
                    if (levelReq > 0) {
                        Painter.drawText(g, "(\u6240\u9700\u7b49\u7ea7:", xTip + itemName.length() * 12, yTip, Graphics.BOTTOM | Graphics.LEFT);
                        Painter.setTextColors(0xff0000, -1);
                        Painter.drawText(g, String.valueOf(levelReq), xTip + (itemName.length() + 5) * 12
                                , yTip, Graphics.BOTTOM | Graphics.LEFT);
                        Painter.setTextColors(colorForGrade(av), -1);
                        Painter.drawText(g, ")"
                                , xTip + (itemName.length() + 5) * 12 + (levelReq > 9 ? 2 : 1) * Painter.digitWidth - 3
                                , yTip, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    g.setClip(xTip, yTip, widthTip, heightTip);
                    // The body is wrapped by Painter.splitText at screenWidth - 96 instead of the
                    // fixed 12-character grid. Lines are 12 px apart, start 15 px below the box
                    // top and scroll with magicScrollY.
                    String[] itemAttrEx = Painter.splitText(descriptTips, Painter.screenWidth - 96, 0);
                    for (int i = 0; i < itemAttrEx.length; i++) {
                        Painter.drawText(g, itemAttrEx[i],
                                xTip
                                , yTip + i * 12 - this.magicScrollY + 15
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Painter.setTextColors(0xffffff, 0xffffff);
                }
            }
            // Column 11 of the item row is passed as the first drawOptionMenu argument, with the
            // option list 12 and 5 and colCount as its cursor.
            if (this.mainMenuPhase == 2) {
                Painter.drawOptionMenu(g, ItemData.getItemRow(itemCounts[this.itemSelectIndex + this.listScrollOffset * 7], 1)[11], 11, new int[]{12, 5}
                        , this.colCount, this.menuBgImage, this.menuCursorImage, this.borderRedImage);
            }
            short[] SM_X_Label = findEntryByTypeId(3);
            Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_X_Label[0], baseY + SM_X_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            // The page indicator is raised 4 px from entry 4 and given a 92 by 16 area.
            SM_X_Label = findEntryByTypeId(4);
            this.drawPageIndicator(g, this.listScrollOffset
                    , centerX + SM_X_Label[0], baseY + SM_X_Label[1] - 4
                    , 92, 16);
            break;
        }
        case 10: {
            // Five-column item list in which only items with a count above zero are drawn. An
            // empty item still takes its cell, so gaps stay where zero-count items are.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);

            short SM_ST_Label = findEntryByTypeId(8)[0];
            int SM_POINT_Label = findEntryByTypeId(9)[0] - SM_ST_Label;
            short[] SM_Gem_Label = findEntryByTypeId(8);
            for (int i = 0; i < 20 && i + this.listScrollOffset * 5 < this.targetList.size(); i++) {
                short sEv = ItemData.getItemRow((Integer) targetList.elementAt(i + this.listScrollOffset * 5), 1)[0];
                int av = ItemData.countOf((Integer) targetList.elementAt(i + this.listScrollOffset * 5));
                if (av > 0) {
                    g.setClip(centerX + SM_Gem_Label[0] + i % 5 * SM_POINT_Label - magicLabelImage.getHeight() / 2
                            , baseY + SM_Gem_Label[1] + i / 5 * SM_POINT_Label - magicLabelImage.getHeight() / 2
                            , magicLabelImage.getHeight()
                            , magicLabelImage.getHeight());
                    g.drawImage(magicLabelImage, centerX + SM_Gem_Label[0] + i % 5 * SM_POINT_Label - magicLabelImage.getHeight() / 2 - sEv * magicLabelImage.getHeight()
                            , baseY + SM_Gem_Label[1] + i / 5 * SM_POINT_Label - magicLabelImage.getHeight() / 2
                            , Graphics.TOP | Graphics.LEFT);
                    Painter.drawNumber(g
                            , iconImg
                            , av
                            , centerX + SM_Gem_Label[0] + i % 5 * SM_POINT_Label + magicLabelImage.getHeight() / 2
                            , baseY + SM_Gem_Label[1] + i / 5 * SM_POINT_Label + magicLabelImage.getHeight() / 2
                            , iconImg.getWidth() / 11
                            , iconImg.getHeight()
                            , Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
            g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
            // When isFocused is set, the button at entry itemSelectIndex + 1 is marked with
            // actionImg.
            if (this.isFocused) {
                short[] SM_X_Label = findEntryByTypeId(1 + this.itemSelectIndex);
                g.drawImage(this.actionImg
                        , SM_X_Label[0] + centerX, SM_X_Label[1] + baseY
                        , Graphics.TOP | Graphics.LEFT);
            }
            short[] SM_X_Label = findEntryByTypeId(7);
            Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_X_Label[0], baseY + SM_X_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;
        }
        case 11: {
            // Five-column item list with a description, a button row and an optional option menu.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            short SM_ST_Label = findEntryByTypeId(8)[0];
            int SM_POINT_Label = findEntryByTypeId(9)[0] - SM_ST_Label;
            short[] SM_Gem_Label = findEntryByTypeId(8);
            int jingleLevelReq;
            // jingleLevelReq first counts the drawn cells and is later reused for the level
            // requirement. It is only read for that inside the s != null block, which can only run
            // after the branch below has assigned the real value.
            for (jingleLevelReq = 0; jingleLevelReq < 20 && jingleLevelReq + this.listScrollOffset * 5 < this.targetList.size(); jingleLevelReq++) {
                int i = jingleLevelReq;
                short sEv = ItemData.getItemRow((Integer) targetList.elementAt(i + this.listScrollOffset * 5), 1)[0];
                g.setClip(centerX + SM_Gem_Label[0] + i % 5 * SM_POINT_Label - magicLabelImage.getHeight() / 2
                        , baseY + SM_Gem_Label[1] + i / 5 * SM_POINT_Label - magicLabelImage.getHeight() / 2
                        , magicLabelImage.getHeight()
                        , magicLabelImage.getHeight());
                g.drawImage(magicLabelImage, centerX + SM_Gem_Label[0] + i % 5 * SM_POINT_Label - magicLabelImage.getHeight() / 2 - sEv * magicLabelImage.getHeight()
                        , baseY + SM_Gem_Label[1] + i / 5 * SM_POINT_Label - magicLabelImage.getHeight() / 2
                        , Graphics.TOP | Graphics.LEFT);
                int count = ItemData.countOf((Integer) targetList.elementAt(i + this.listScrollOffset * 5));
                Painter.drawNumber(g
                        , iconImg
                        , count
                        , centerX + SM_Gem_Label[0] + i % 5 * SM_POINT_Label + magicLabelImage.getHeight() / 2
                        , baseY + SM_Gem_Label[1] + i / 5 * SM_POINT_Label + magicLabelImage.getHeight() / 2
                        , iconImg.getWidth() / 11
                        , iconImg.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            }
            g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
            g.drawImage(redBorderImage, centerX + SM_Gem_Label[0] + this.colCount % 5 * SM_POINT_Label
                    , baseY + SM_Gem_Label[1] + this.colCount / 5 * SM_POINT_Label
                    , Graphics.HCENTER | Graphics.VCENTER);

            short[] SM_X_Label = findEntryByTypeId(1 + this.itemSelectIndex);
            g.drawImage(this.actionImg
                    , SM_X_Label[0] + centerX, SM_X_Label[1] + baseY
                    , Graphics.TOP | Graphics.LEFT);
            short[] xywh_itemdes = bg.findFrameRecord(1);
            int xTip = centerX + xywh_itemdes[0];
            int yTip = baseY + xywh_itemdes[1];
            short widthTip = xywh_itemdes[2];
            short heightTip = xywh_itemdes[3];
            int nValueOfLine = widthTip / 12;
            String itemName = null;
            if (this.colCount + this.listScrollOffset * 5 < this.targetList.size()) {
                s = ItemData.getDescription(((Integer) targetList.elementAt(this.colCount + this.listScrollOffset * 5)).intValue());
                itemName = ItemData.getName(((Integer) targetList.elementAt(this.colCount + this.listScrollOffset * 5)).intValue());
                // Column 17 of the selected item's row, the same required-level column that mode 9
                // uses.
                jingleLevelReq = ItemData.getItemRow((Integer) targetList.elementAt(this.colCount + this.listScrollOffset * 5), 1)[17];
            }
            if (s != null) {
                int nLine = (s.length() % nValueOfLine == 0 ?
                        (s.length() / nValueOfLine) : ((s.length() / nValueOfLine) + 1));
                if (nLine > (heightTip / 20)) {
                    if (this.magicScrollY++ > ((nLine * 20) - heightTip) + 20) {
                        this.magicScrollY = -20;
                    }
                } else {
                    this.magicScrollY = 0;
                }
                short av = ItemData.getItemRow(((Integer) targetList.elementAt(this.colCount + this.listScrollOffset * 5)).intValue(), 1)[16];
                Painter.setTextColors(colorForGrade(av), -1);
                g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
                Painter.drawText(g, itemName, xTip, yTip, Graphics.BOTTOM | Graphics.LEFT);
                if (jingleLevelReq > 0) {
                    Painter.drawText(g, "(\u6240\u9700\u7b49\u7ea7:", xTip + itemName.length() * 12, yTip, Graphics.BOTTOM | Graphics.LEFT);
                    Painter.setTextColors(0xff0000, -1);
                    Painter.drawText(g, String.valueOf(jingleLevelReq), xTip + (itemName.length() + 5) * 12
                            , yTip, Graphics.BOTTOM | Graphics.LEFT);
                    Painter.setTextColors(colorForGrade(av), -1);
                    Painter.drawText(g, ")"
                            , xTip + (itemName.length() + 5) * 12 + (jingleLevelReq > 9 ? 2 : 1) * Painter.digitWidth - 3
                            , yTip, Graphics.BOTTOM | Graphics.LEFT);
                }
                g.setClip(xTip, yTip, widthTip, heightTip);
                // Wraps at screenWidth - 144, narrower than mode 9. Lines start at the box top
                // with no 15 px push.
                String[] itemAttrEx = Painter.splitText(s, Painter.screenWidth - 144, 0);
                for (int i = 0; i < itemAttrEx.length; i++) {
                    Painter.drawText(g, itemAttrEx[i],
                            xTip
                            , yTip + i * 12 - this.magicScrollY
                            , Graphics.TOP | Graphics.LEFT);
                }
                Painter.setTextColors(0xffffff, 0xffffff);
            }
            // Opens the option menu; item id 18 gets option list 3 and 5, every other item 4 and
            // 5. page is the menu cursor.
            if (this.equipPhase == 1) {
                if (((Integer) targetList.elementAt(this.colCount + this.listScrollOffset * 5)).intValue() == 18) {
                    Painter.drawOptionMenu(g, -1, -1, new int[]{3, 5}, this.page,
                            this.menuBgImage, this.menuCursorImage, this.borderRedImage);
                } else {
                    Painter.drawOptionMenu(g, -1, -1, new int[]{4, 5}, this.page,
                            this.menuBgImage, this.menuCursorImage, this.borderRedImage);
                }
            }
            SM_X_Label = findEntryByTypeId(7);
            Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_X_Label[0], baseY + SM_X_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            SM_X_Label = findEntryByTypeId(10);
            this.drawPageIndicator(g, this.listScrollOffset
                    , centerX + SM_X_Label[0], baseY + SM_X_Label[1]
                    , 78, 16);
            break;
        }
        case 12: {
            // A fixed rectangle at 90,247, 19 by 12, is filled before effect 0's count is printed
            // near the bottom.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            g.setColor(0x135063);
            g.fillRect(90, 247, 19, 12);
            Painter.setTextColors(-1, 0xffff00);
            int BlessingCount = Actor.getEffectValue(0);
            Painter.drawText(g, "\u798f\u97f3:" + BlessingCount + "\u4e2a", (Painter.screenWidth / 2) - 40, (Painter.screenHeight - 74), Graphics.TOP | Graphics.LEFT);
            // Phases 0 to 3 draw the skill grid; phase 4 draws only the long description below.
            if (this.activeMagicPhase == 0 || this.activeMagicPhase == 1 || this.activeMagicPhase == 2 || this.activeMagicPhase == 3) {
                short[] SM_Banner = findEntryByTypeId(20);
                g.drawImage(this.dragImage, SM_Banner[0] + centerX, SM_Banner[1] + baseY
                        , Graphics.TOP | Graphics.LEFT);
                // Cost fraction of each skill from columns 8 and 9 of its active-skill row. Ids
                // with no row are skipped.
                for (int i = 0; i < activeMagic.length; i++) {
                    short[] bb = findEntryByTypeId(i + 1);
                    short[] magic = ItemData.getActiveSkillRow(activeMagic[i]);
                    if (magic != null) {
                        Painter.drawFraction(g, iconImg, magic[8], magic[9], centerX + bb[0], baseY + bb[1]
                                , iconImg.getWidth() / 11, iconImg.getHeight());
                    }
                }
                // The aura marks every skill whose column 8 is zero.
                for (int i = 0; i < activeMagic.length; i++) {
                    SM_Banner = findEntryByTypeId(i + 10);
                    short[] magic = ItemData.getActiveSkillRow(activeMagic[i]);
                    if (magic != null && magic[8] == 0) {
                        g.drawImage(this.auraImage, centerX + SM_Banner[0], baseY + SM_Banner[1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
            // The cursor sits on entry colCount. For cursors over 16 the name and description
            // panels move up to y 60 and 80; otherwise they sit at 140 and 160.
            if (this.activeMagicPhase == 1) {
                short[] SM_Banner = findEntryByTypeId(this.colCount);
                g.drawImage(redBorderImage, centerX + SM_Banner[0], baseY + SM_Banner[1], Graphics.HCENTER | Graphics.VCENTER);
                
                if (this.colCount > 16) {
                    Painter.drawPanel(g, Resources.frameImage.getWidth(), Resources.frameImage.getHeight(), 40, 60, 70, 20);
                    Painter.drawPanel(g, Resources.frameImage.getWidth(), Resources.frameImage.getHeight(), 40, 80, 155, 70);
                } else {
                    Painter.drawPanel(g, Resources.frameImage.getWidth(), Resources.frameImage.getHeight(), 40, 140, 70, 20);
                    Painter.drawPanel(g, Resources.frameImage.getWidth(), Resources.frameImage.getHeight(), 40, 160, 155, 70);
                }
                // The text top follows the panel: 85 in the upper position, 165 in the lower one.
                int nY = (this.colCount > 16) ? 85 : 165;
                String name = ItemData.getActiveSkillName(activeMagic[this.colCount - 10]);
                Painter.setTextColors(0xffff00, -1);
                Painter.drawText(g, name, 45, nY - 22, Graphics.TOP | Graphics.LEFT);

                String descriptTips;
                if ((descriptTips = ItemData.getActiveSkillDescription(activeMagic[this.colCount - 10])) != null) {
                    // Same 12-per-line, three-line scroll rule as the inlay descriptions.
                    int nLine = (descriptTips.length() % 12 == 0 ?
                            (descriptTips.length() / 12) : ((descriptTips.length() / 12) + 1));
                    if (nLine > 3) {
                        if (this.magicScrollY++ > ((nLine * 20) - 60) + 20) {
                            this.magicScrollY = -20;
                        }
                    } else {
                        this.magicScrollY = 0;
                    }
                    g.setColor(0xffffff);
                    g.setClip(45, nY, 145, 60);
                    Painter.setTextColors(0xffff00, -1);
                    for (int i = 0; i < descriptTips.length(); i++) {
                        Painter.drawChar(g, descriptTips.charAt(i),
                                45 + i % 12 * 12
                                , nY + (i / 12) * 12 - this.magicScrollY
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Painter.setTextColors(0, 0);
                }
            }
            if (this.activeMagicPhase == 2) {
                // Column 10 of the skill row goes to drawOptionMenu with the list 13, 14, 21, 5,
                // and page is the cursor.
                Painter.drawOptionMenu(g, ItemData.getActiveSkillRow(activeMagic[this.colCount - 10])[10], 10, new int[]{13, 14, 21, 5}
                        , this.page, this.menuBgImage, this.menuCursorImage, this.borderRedImage);
            }
            if (this.activeMagicPhase == 3) {
                // Phase 3 shows the fixed list 15 to 18 with listScrollOffset as its cursor.
                Painter.drawOptionMenu(g, -1, -1, new int[]{15, 16, 17, 18}
                        , this.listScrollOffset, this.menuBgImage, this.menuCursorImage, this.borderRedImage);
            }
            if (this.activeMagicPhase == 4) {
                // Frame record 9 gives a larger box for the full description on the grid layout.
                short[] frameRecord = bg.findFrameRecord(9);
                int xTip = centerX + frameRecord[0];
                int yTip = baseY + frameRecord[1];
                short widthTip = frameRecord[2];
                short heightTip = frameRecord[3];
                int nValueOfLine = widthTip / 12;
                String descriptTips;
                if ((descriptTips = ItemData.getActiveSkillDescription(activeMagic[this.colCount - 10])) != null) {
                    int nLine = (descriptTips.length() % nValueOfLine == 0 ?
                            (descriptTips.length() / nValueOfLine) : ((descriptTips.length() / nValueOfLine) + 1));
                    if (nLine > (heightTip / 20)) {
                        if (this.magicScrollY++ > ((nLine * 20) - heightTip) + 20) {
                            this.magicScrollY = -20;
                        }
                    } else {
                        this.magicScrollY = 0;
                    }
                    g.setColor(0xffffff);
                    g.setClip(xTip, yTip, widthTip, heightTip);
                    Painter.setTextColors(0xffff00, -1);
                    for (int i = 0; i < descriptTips.length(); i++) {
                        Painter.drawChar(g, descriptTips.charAt(i),
                                xTip + i % nValueOfLine * 12
                                , yTip + (i / nValueOfLine) * 12 - this.magicScrollY
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Painter.setTextColors(0, 0);
                }
            }
            break;
        }
        case 13: {
            // Passive skills follow the active-skill layout, with different entries and columns.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            if (this.passiveMagicPhase == 0 || this.passiveMagicPhase == 1 || this.passiveMagicPhase == 2) {
                short[] SM_Banner = findEntryByTypeId(18);
                g.drawImage(this.dragImage, SM_Banner[0] + centerX, SM_Banner[1] + baseY
                        , Graphics.TOP | Graphics.LEFT);
                // Cost fraction from columns 10 and 11 at entry i + 9. Ids with no passive row are
                // skipped.
                for (int i = 0; i < this.equipIds.length; i++) {
                    short[] bb = findEntryByTypeId(i + 9);
                    short[] passive = ItemData.getPassiveSkillRow(this.equipIds[i]);
                    if (passive != null) {
                        Painter.drawFraction(g, iconImg, passive[10], passive[11], centerX + bb[0], baseY + bb[1]
                                , iconImg.getWidth() / 11, iconImg.getHeight());
                    }
                }
                g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
                for (int i = 0; i < this.equipIds.length; i++) {
                    SM_Banner = findEntryByTypeId(i + 1);
                    short[] passive = ItemData.getPassiveSkillRow(this.equipIds[i]);
                    // Aura over skills whose column 10 is zero, at entry i + 1.
                    if (passive != null && passive[10] == 0) {
                        g.drawImage(this.auraImage, centerX + SM_Banner[0], baseY + SM_Banner[1]
                                , Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                // The same fixed rectangle as mode 12, then effect 1's count.
                g.setColor(0x135063);
                g.fillRect(90, 247, 19, 12);
                Painter.setTextColors(-1, 0xffff00);
                int iPetNum = Actor.getEffectValue(1);
                Painter.drawText(g, "\u7cbe\u7075\u8349:" + iPetNum + "\u4e2a", (Painter.screenWidth / 2) - 40, (Painter.screenHeight - 74), Graphics.TOP | Graphics.LEFT);
            }
            if (this.passiveMagicPhase == 1) {
                short[] SM_Magic_Frame = findEntryByTypeId(this.colCount);
                g.drawImage(redBorderImage, centerX + SM_Magic_Frame[0], baseY + SM_Magic_Frame[1]
                        , Graphics.HCENTER | Graphics.VCENTER);

                // Cursors over 4 move the description panel up to y 80; otherwise it is at 160.
                if (this.colCount > 4) {
                    Painter.drawPanel(g, Resources.frameImage.getWidth(), Resources.frameImage.getHeight(), 42, 80, 155, 70);
                } else {
                    Painter.drawPanel(g, Resources.frameImage.getWidth(), Resources.frameImage.getHeight(), 42, 160, 155, 70);
                }
                int nY = (this.colCount > 4) ? 85 : 165;

                String descriptTips;
                if ((descriptTips = ItemData.getPassiveSkillDescription(this.equipIds[this.colCount - 1])) != null) {
                    int nLine = (descriptTips.length() % 12 == 0 ?
                            (descriptTips.length() / 12) : ((descriptTips.length() / 12) + 1));
                    if (nLine > 3) {
                        if (this.magicScrollY++ > ((nLine * 20) - 60) + 20) {
                            this.magicScrollY = -20;
                        }
                    } else {
                        this.magicScrollY = 0;
                    }
                    g.setColor(0xffffff);
                    g.setClip(45, nY, 145, 60);
                    // 前三个字用另一种颜色
                    Painter.setTextColors(0xff22, -1);
                    for (int i = 0; i < 3; i++) {
                        Painter.drawChar(g, descriptTips.charAt(i),
                                45 + i % 12 * 12
                                , nY + 5 + (i / 12) * 12 - this.magicScrollY
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Painter.setTextColors(0xffff00, -1);
                    // The second loop starts at 3 but keeps the i % 12 and i / 12 positions, so
                    // the text continues in the same grid after the coloured part.
                    for (int i = 3; i < descriptTips.length(); i++) {
                        Painter.drawChar(g, descriptTips.charAt(i),
                                45 + i % 12 * 12
                                , nY + 5 + (i / 12) * 12 - this.magicScrollY
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Painter.setTextColors(0, 0);
                }
            }
            if (this.passiveMagicPhase == 2) {
                // Column 12 of the passive row goes to drawOptionMenu with the list 13, 21, 5.
                Painter.drawOptionMenu(g, ItemData.getPassiveSkillRow(this.equipIds[this.colCount - 1])[12], 22, new int[]{13, 21, 5}
                        , this.page, this.menuBgImage, this.menuCursorImage, this.borderRedImage);
            }
            if (this.passiveMagicPhase == 3) {
                // Phase 3 uses frame record 9, like active phase 4.
                short[] frameRecord = bg.findFrameRecord(9);
                int xTip = centerX + frameRecord[0];
                int yTip = baseY + frameRecord[1];
                short widthTip = frameRecord[2];
                short heightTip = frameRecord[3];
                int nValueOfLine = widthTip / 12;
                String descriptTips;
                if ((descriptTips = ItemData.getPassiveSkillDescription(this.equipIds[this.colCount - 1])) != null) {
                    int nLine = (descriptTips.length() % nValueOfLine == 0 ?
                            (descriptTips.length() / nValueOfLine) : ((descriptTips.length() / nValueOfLine) + 1));
                    if (nLine > (heightTip / 20)) {
                        if (this.magicScrollY++ > ((nLine * 20) - heightTip) + 20) {
                            this.magicScrollY = -20;
                        }
                    } else {
                        this.magicScrollY = 0;
                    }
                    g.setColor(0xffffff);
                    g.setClip(xTip, yTip, widthTip, heightTip);
                    Painter.setTextColors(0xffff00, -1);
                    for (int i = 0; i < descriptTips.length(); i++) {
                        Painter.drawChar(g, descriptTips.charAt(i),
                                xTip + i % nValueOfLine * 12
                                , yTip + (i / nValueOfLine) * 12 - this.magicScrollY
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Painter.setTextColors(0, 0);
                }
            }
            break;
        }
        case 14: {
            // Seven-column grid of itemIcons. Cell spacing is the x distance from entry 0 to entry
            // 1.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            short SM_ST_Label = findEntryByTypeId(0)[0];
            int SM_POINT_Label = findEntryByTypeId(1)[0] - SM_ST_Label;
            short[] SM_Gem_Label = findEntryByTypeId(0);
            for (int i = 0; i < itemIcons.length && itemIcons[i] != -1; i++) {
                short sEv = ItemData.getItemRow(itemIcons[i], 1)[0];
                g.setClip(centerX + SM_Gem_Label[0] + i % 7 * SM_POINT_Label - magicLabelImage.getHeight() / 2
                        , baseY + SM_Gem_Label[1] + i / 7 * SM_POINT_Label - magicLabelImage.getHeight() / 2
                        , magicLabelImage.getHeight()
                        , magicLabelImage.getHeight());
                g.drawImage(magicLabelImage, centerX + SM_Gem_Label[0] + i % 7 * SM_POINT_Label - magicLabelImage.getHeight() / 2 - sEv * magicLabelImage.getHeight()
                        , baseY + SM_Gem_Label[1] + i / 7 * SM_POINT_Label - magicLabelImage.getHeight() / 2
                        , Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
            // The cursor is itemSelectIndex in the same seven-column layout.
            g.drawImage(redBorderImage, centerX + SM_Gem_Label[0] + this.itemSelectIndex % 7 * SM_POINT_Label, baseY + SM_Gem_Label[1] + this.itemSelectIndex / 7 * SM_POINT_Label
                    , Graphics.HCENTER | Graphics.VCENTER);

            short[] bPanleSize = bg.findFrameRecord(4);
            int xTip = centerX + bPanleSize[0];
            int yTip = baseY + bPanleSize[1];
            short widthTip = bPanleSize[2];
            short heightTip = bPanleSize[3];
            int nValueOfLine = widthTip / 12;
            String descriptTips;
            // Description from frame record 4, with the shared scroll rule.
            if ((descriptTips = ItemData.getDescription(itemIcons[this.itemSelectIndex])) != null) {
                int nLine = (descriptTips.length() % nValueOfLine == 0 ?
                        (descriptTips.length() / nValueOfLine) : ((descriptTips.length() / nValueOfLine) + 1));
                if (nLine > (heightTip / 20)) {
                    if (this.magicScrollY++ > ((nLine * 20) - heightTip) + 20) {
                        this.magicScrollY = -20;
                    }
                } else {
                    this.magicScrollY = 0;
                }
                g.setColor(0xffffff);
                g.setClip(xTip, yTip, widthTip, heightTip);
                Painter.setTextColors(0xffff00, -1);
                for (int i = 0; i < descriptTips.length(); i++) {
                    Painter.drawChar(g, descriptTips.charAt(i),
                            xTip + i % nValueOfLine * 12
                            , yTip + (i / nValueOfLine) * 12 - this.magicScrollY
                            , Graphics.TOP | Graphics.LEFT);
                }
                Painter.setTextColors(0, 0);
            }
            if (this.magicPhase == 1) {
                // Phase 1 opens the same option menu as mode 9, built from column 11 of the item
                // row.
                Painter.drawOptionMenu(g, ItemData.getItemRow(itemIcons[this.itemSelectIndex], 1)[11], 11, new int[]{12, 5}
                        , this.colCount, this.menuBgImage, this.menuCursorImage, this.borderRedImage);
            }
            short[] SM_X_Label = findEntryByTypeId(2);
            Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + SM_X_Label[0], baseY + SM_X_Label[1]
                    , digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;
        }
        case 15: {
            // Two outlines centred on the screen, with no panel. On a 240 by 320 screen the first
            // is at 32,56, 176 by 208, and the second at 31,55, 178 by 210, one pixel outside it.
            g.setColor(0x00ff00);
            g.drawRect((Painter.screenWidth - 176) >> 1,
                    (Painter.screenHeight - 208) >> 1,
                    176, 208);
            g.setColor(-1);
            g.drawRect((Painter.screenWidth - 177) >> 1,
                    (Painter.screenHeight - 210) >> 1,
                    178, 210);
            Painter.setTextColors(0xffff, -1);
            Painter.drawText(g, "\u8fd4\u56de",
                    Painter.screenWidth - 60, Painter.screenHeight - 70, 0);

            Painter.setTextColors(0xffff, -1);
            Painter.drawText(g, "\u6389\u843d\u67e5\u770b",
                    (Painter.screenWidth >> 1), 60, Graphics.TOP | Graphics.HCENTER);

            Painter.setTextColors(0xff00, -1);
            // Names of nonzero drop values, centred, 15 px apart from y 90.
            for (int i = 0; i < this.dropCounts.length; i++) {
                int av = this.dropCounts[i];
                if (av != 0) {
                    Painter.drawText(g, ItemData.getName(av), Painter.screenWidth >> 1, 90 + i * 15, Graphics.TOP | Graphics.HCENTER);
                }
            }
            break;
        }
        case 16: {
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            short[] xywh_itemAttr = bg.findFrameRecord(7);
            int xTip = centerX + xywh_itemAttr[0];
            int yTip = baseY + xywh_itemAttr[1];
            // Column 19 of the item in equipment slot 0 picks the GameCanvas.baseStats row whose
            // ten values are listed.
            short a_32 = ItemData.getItemRow(this.player.equipItems[0], 1)[19];

            Painter.setTextColors(0xffff00, -1);
            Painter.drawText(g, "\u751f\u547d" + GameCanvas.baseStats[a_32][0], xTip, yTip, 0);
            Painter.drawText(g, "\u9b54\u6cd5" + GameCanvas.baseStats[a_32][1], xTip, yTip + 15, 0);
            Painter.drawText(g, "\u653b\u51fb" + GameCanvas.baseStats[a_32][2], xTip, yTip + 30, 0);
            Painter.drawText(g, "\u9632\u5fa1" + GameCanvas.baseStats[a_32][3], xTip, yTip + 45, 0);
            Painter.drawText(g, "\u9b54\u653b" + GameCanvas.baseStats[a_32][4], xTip, yTip + 60, 0);
            Painter.drawText(g, "\u9b54\u9632" + GameCanvas.baseStats[a_32][5], xTip, yTip + 75, 0);
            Painter.drawText(g, "\u547d\u4e2d" + GameCanvas.baseStats[a_32][6], xTip, yTip + 90, 0);
            Painter.drawText(g, "\u8eb2\u95ea" + GameCanvas.baseStats[a_32][7], xTip, yTip + 105, 0);
            Painter.drawText(g, "\u66b4\u95ea" + GameCanvas.baseStats[a_32][8], xTip, yTip + 120, 0);
            Painter.drawText(g, "\u66b4\u51fb" + GameCanvas.baseStats[a_32][9], xTip, yTip + 135, 0);
            break;
        }
        case 17: {
            // Lists the ten getLevelBonus values for the current level, centred on the screen from
            // frame record 8's y.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            short[] xywh_itemAttr2 = bg.findFrameRecord(8);
            int xTip = Painter.screenWidth >> 1;
            int yTip = baseY + xywh_itemAttr2[1];
            int av2 = this.player.getProperty(12, false);
            Painter.setTextColors(0xffff00, -1);
            Painter.drawText(g, "\u751f\u547d + " + ItemData.getLevelBonus(av2)[0], xTip, yTip, Graphics.TOP | Graphics.HCENTER);
            Painter.drawText(g, "\u9b54\u6cd5 + " + ItemData.getLevelBonus(av2)[1], xTip, yTip + 15, Graphics.TOP | Graphics.HCENTER);
            Painter.drawText(g, "\u653b\u51fb + " + ItemData.getLevelBonus(av2)[2], xTip, yTip + 30, Graphics.TOP | Graphics.HCENTER);
            Painter.drawText(g, "\u9632\u5fa1 + " + ItemData.getLevelBonus(av2)[3], xTip, yTip + 45, Graphics.TOP | Graphics.HCENTER);
            Painter.drawText(g, "\u9b54\u653b + " + ItemData.getLevelBonus(av2)[4], xTip, yTip + 60, Graphics.TOP | Graphics.HCENTER);
            Painter.drawText(g, "\u9b54\u9632 + " + ItemData.getLevelBonus(av2)[5], xTip, yTip + 75, Graphics.TOP | Graphics.HCENTER);
            Painter.drawText(g, "\u547d\u4e2d + " + ItemData.getLevelBonus(av2)[6], xTip, yTip + 90, Graphics.TOP | Graphics.HCENTER);
            Painter.drawText(g, "\u8eb2\u95ea + " + ItemData.getLevelBonus(av2)[7], xTip, yTip + 105, Graphics.TOP | Graphics.HCENTER);
            Painter.drawText(g, "\u66b4\u95ea + " + ItemData.getLevelBonus(av2)[8], xTip, yTip + 120, Graphics.TOP | Graphics.HCENTER);
            Painter.drawText(g, "\u66b4\u51fb + " + ItemData.getLevelBonus(av2)[9], xTip, yTip + 135, Graphics.TOP | Graphics.HCENTER);
            // Advanced once per painted frame while mode 17 is shown.
            this.farmAnimFrame++;
            break;
        }
        case 19:
            // Mode 19 hands the frame to the current scene after the panel.
            if (this.currentScene != null) {
                bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
                this.currentScene.paint(g);
            }
            break;
        case 21: {
            // Mode 21 marks option itemSelectIndex with perkBorderImg and prints five price labels
            // 24 px apart from y 120.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            
            short[] menuSlotsStartPos = findEntryByTypeId(0 + this.itemSelectIndex);
            g.drawImage(perkBorderImg
                    , menuSlotsStartPos[0] + centerX, menuSlotsStartPos[1] + baseY
                    , Graphics.TOP | Graphics.LEFT);
            Painter.setTextColors(0xf8ebbc, 0xf8ebbc);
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
                int xOfPrice = Painter.screenWidth - 80 - priceMove[i];
                int yOfPrice = 120 + i * 24;
                Painter.drawText(g, prices[i], xOfPrice, yOfPrice, Graphics.TOP | Graphics.LEFT);
            }
            // The top label's two colours swap once frameCount reaches 3, so it flashes.
            if (GameCanvas.frameCount >= 3) {
                Painter.setTextColors(0xffff00, 0xff0000);
            } else {
                Painter.setTextColors(0xff0000, 0xffff00);
            }
            Painter.drawText(g, "\u514d\u8d39", Painter.screenWidth - 84, 96, 0);
            break;
        }
        case 22:
            // Forge screen. forgePhase 0 is the entry page, 1 the item and gem slots, 2 and 3 the
            // item pickers.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            switch (this.forgePhase) {
            case 0: {
                // On odd frames levelUpPixImage is drawn twice: centred just below entry 6, then
                // mirrored by drawRegion directly above it. The two copies meet at the entry's y.
                if (GameCanvas.frameCount % 2 != 0) {
                	short[] SM_Left_Location = findEntryByTypeId(6);
                	g.drawImage(levelUpPixImage, centerX + SM_Left_Location[0], baseY + SM_Left_Location[1] + levelUpPixImage.getHeight() / 2
                            , Graphics.HCENTER | Graphics.VCENTER);
                    Painter.drawRegion(g, levelUpPixImage
                    		,0, 0
                    		, levelUpPixImage.getWidth(), levelUpPixImage.getHeight()
                    		,centerX + SM_Left_Location[0] - levelUpPixImage.getWidth() / 2
                    		,baseY + SM_Left_Location[1] - levelUpPixImage.getHeight()
                    		,Painter.mirrorTransform);
                }
                
                // Entry 10 holds the button, entry 2 the arrow and entry 9 property 11.
                short[] sm_menuPos = findEntryByTypeId(10);
                g.drawImage(this.actionImg
                        , sm_menuPos[0] + centerX, sm_menuPos[1] + baseY
                        , Graphics.TOP | Graphics.LEFT);
                
                short[] upLine = findEntryByTypeId(2);
                g.drawImage(arrowUseImg, upLine[0] + centerX, upLine[1] + baseY, Graphics.HCENTER | Graphics.VCENTER);
                
                short[] goldPos = findEntryByTypeId(9);
                Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + goldPos[0], baseY + goldPos[1], digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 1: {
                if (this.forgeItemId != -1) {
                    // The cursor entry is 3 + itemSelectIndex. Indexes 0 to 3 are the item and gem
                    // slots and get the red border; higher ones are buttons and get actionImg.
                    short[] frmPos = findEntryByTypeId(3 + this.itemSelectIndex);
                    if (this.itemSelectIndex <= 3) {
                        g.drawImage(this.redBorderImage, centerX + frmPos[0], baseY + frmPos[1]
                                , Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(this.actionImg, frmPos[0] + centerX, frmPos[1] + baseY
                                , Graphics.HCENTER | Graphics.VCENTER);
                    }
                    
                    short[] EquipLocationDraw = findEntryByTypeId(1);
                    // Column 0 of the forge item's row picks its icon at entry 1.
                    short frame = ItemData.getItemRow(this.forgeItemId, 1)[0];
                    g.setClip(centerX + EquipLocationDraw[0] - magicLabelImage.getHeight() / 2
                        , baseY + EquipLocationDraw[1] - magicLabelImage.getHeight() / 2
                        , magicLabelImage.getHeight()
                        , magicLabelImage.getHeight());
                    g.drawImage(magicLabelImage, centerX + EquipLocationDraw[0] - magicLabelImage.getHeight() / 2 - frame * magicLabelImage.getHeight()
                        , baseY + EquipLocationDraw[1] - magicLabelImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    
                    // Gem i goes to entry i + 3, the same entries the cursor uses for slots.
                    for (int i = 0; i < this.forgeGems.length; i++) {
                        if (this.forgeGems[i] != -1) {
                            short[] GemsLocList = findEntryByTypeId(i + 3);
                            short gemFrame = ItemData.getItemRow(this.forgeGems[i], 1)[0];
                            g.setClip(centerX + GemsLocList[0] - magicLabelImage.getHeight() / 2
                                    , baseY + GemsLocList[1] - magicLabelImage.getHeight() / 2
                                    , magicLabelImage.getHeight()
                                    , magicLabelImage.getHeight());
                            g.drawImage(magicLabelImage, centerX + GemsLocList[0] - magicLabelImage.getHeight() / 2 - gemFrame * magicLabelImage.getHeight()
                                    , baseY + GemsLocList[1] - magicLabelImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
                    // noForgeImage covers entry 6 only when column 12 of the item's getWuQiRow is
                    // not 1 and isForgeUnlocked() returns false.
                    if (getWuQiRow(this.forgeItemId)[12] != 1 && !isForgeUnlocked()) {
                    	short[] sm_NotCanLevelUp = findEntryByTypeId(6);
                    	g.drawImage(noForgeImage
                        		, centerX + sm_NotCanLevelUp[0]
                        		, baseY + sm_NotCanLevelUp[1]
                        		, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                	// With no forge item chosen, the red border stays on entry 1.
                	short[] sm_EthicNeedReady = findEntryByTypeId(1);
                    g.drawImage(this.redBorderImage, centerX + sm_EthicNeedReady[0], baseY + sm_EthicNeedReady[1]
                            , Graphics.HCENTER | Graphics.VCENTER);
                }
                short[] sm_sureToConfirm = findEntryByTypeId(2);
                g.drawImage(arrowUseImg, sm_sureToConfirm[0] + centerX, sm_sureToConfirm[1] + baseY
                        , Graphics.HCENTER | Graphics.VCENTER);
                
                // The same odd-frame image pair as phase 0.
                if (GameCanvas.frameCount % 2 != 0) {
                	short[] SM_LevUpDrawUp = findEntryByTypeId(6);
                	g.drawImage(levelUpPixImage, centerX + SM_LevUpDrawUp[0], baseY + SM_LevUpDrawUp[1] + levelUpPixImage.getHeight() / 2
                            , Graphics.HCENTER | Graphics.VCENTER);
                    Painter.drawRegion(g, levelUpPixImage
                    		,0, 0
                    		, levelUpPixImage.getWidth(), levelUpPixImage.getHeight()
                    		,centerX + SM_LevUpDrawUp[0] - levelUpPixImage.getWidth() / 2
                    		,baseY + SM_LevUpDrawUp[1] - levelUpPixImage.getHeight()
                    		,Painter.mirrorTransform);
                }

                sm_sureToConfirm = findEntryByTypeId(2);
                g.drawImage(arrowUseImg, sm_sureToConfirm[0] + centerX, sm_sureToConfirm[1] + baseY
                        , Graphics.HCENTER | Graphics.VCENTER);
                
                sm_sureToConfirm = findEntryByTypeId(9);
                Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + sm_sureToConfirm[0], baseY + sm_sureToConfirm[1], digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 2:
            case 3: {
                // Phases 2 and 3 show the five-column picker from entry 8, spaced by the x
                // distance to entry 9.
                short uiStoneX = findEntryByTypeId(8)[0];
                int siStoneGap = findEntryByTypeId(9)[0] - uiStoneX;
                
                short[] SM_Gem_Label = findEntryByTypeId(8);
                for (int i = 0; (i < 20) && (i + this.listScrollOffset * 5 < this.targetList.size()); i++) {
                    short sEv = ItemData.getItemRow((Integer) targetList.elementAt(i + this.listScrollOffset * 5), 1)[0];
                    g.setClip(centerX + SM_Gem_Label[0] + i % 5 * siStoneGap - magicLabelImage.getHeight() / 2
                            , baseY + SM_Gem_Label[1] + i / 5 * siStoneGap - magicLabelImage.getHeight() / 2
                            , magicLabelImage.getHeight()
                            , magicLabelImage.getHeight());
                    g.drawImage(magicLabelImage, centerX + SM_Gem_Label[0] + i % 5 * siStoneGap - magicLabelImage.getHeight() / 2 - sEv * magicLabelImage.getHeight()
                            , baseY + SM_Gem_Label[1] + i / 5 * siStoneGap - magicLabelImage.getHeight() / 2
                            , Graphics.TOP | Graphics.LEFT);

                    int count = ItemData.countOf((Integer) targetList.elementAt(i + this.listScrollOffset * 5));
                    Painter.drawNumber(g
                            , iconImg
                            , count
                            , centerX + SM_Gem_Label[0] + i % 5 * siStoneGap + magicLabelImage.getHeight() / 2
                            , baseY + SM_Gem_Label[1] + i / 5 * siStoneGap + magicLabelImage.getHeight() / 2
                            , iconImg.getWidth() / 11
                            , iconImg.getHeight()
                            , Graphics.BOTTOM | Graphics.RIGHT);
                }
                g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
                g.drawImage(this.redBorderImage, centerX + SM_Gem_Label[0] + this.colCount % 5 * siStoneGap
                        , baseY + SM_Gem_Label[1] + this.colCount / 5 * siStoneGap
                        , Graphics.HCENTER | Graphics.VCENTER);

                // Phase 2 puts the button at entry 1, phase 3 at entry 6.
                short[] SM_Action = findEntryByTypeId(this.forgePhase == 2 ? 1 : 6);
                g.drawImage(this.actionImg
                        , SM_Action[0] + centerX
                        , SM_Action[1] + baseY
                        , Graphics.TOP | Graphics.LEFT);
                
                //物品描述
                short[] xywh_itemdes = bg.findFrameRecord(1);
                int xTip = centerX + xywh_itemdes[0];
                int yTip = baseY + xywh_itemdes[1];
                short widthTip = xywh_itemdes[2];
                short heightTip = xywh_itemdes[3];
                int nValueOfLine = widthTip / 12;
                String itemName = null;
                if (this.colCount + this.listScrollOffset * 5 < this.targetList.size()) {
                    s = ItemData.getDescription(((Integer) targetList.elementAt(this.colCount + this.listScrollOffset * 5)).intValue());
                    itemName = ItemData.getName(((Integer) targetList.elementAt(this.colCount + this.listScrollOffset * 5)).intValue());
                }
                if (s != null) {
                    int nLine = (s.length() % nValueOfLine == 0 ?
                            (s.length() / nValueOfLine) : ((s.length() / nValueOfLine) + 1));
                    if (nLine > (heightTip / 20)) {
                        if (this.magicScrollY++ > ((nLine * 20) - heightTip) + 20) {
                            this.magicScrollY = -20;
                        }
                    } else {
                        this.magicScrollY = 0;
                    }
                    short av = ItemData.getItemRow(((Integer) targetList.elementAt(this.colCount + this.listScrollOffset * 5)).intValue(), 1)[16];
                    Painter.setTextColors(colorForGrade(av), -1);
                    g.setClip(0, 0, Painter.screenWidth, Painter.screenHeight);
                    Painter.drawText(g, itemName + "\uff1a", xTip, yTip, Graphics.BOTTOM | Graphics.LEFT);
                    g.setClip(xTip, yTip, widthTip, heightTip);
                    for (int i = 0; i < s.length(); i++) {
                        Painter.drawChar(g, s.charAt(i),
                                xTip + i % nValueOfLine * 12
                                , yTip + (i / nValueOfLine) * 12 - this.magicScrollY + 15
                                , Graphics.TOP | Graphics.LEFT);
                    }
                    Painter.setTextColors(0xffffff, 0xffffff);
                }
                
                short[] moneyPos = findEntryByTypeId(7);
                Painter.drawNumber(g, digitImage, this.player.getProperty(11, false), centerX + moneyPos[0], baseY + moneyPos[1], digitImage.getWidth() / 11, digitImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                
                moneyPos = findEntryByTypeId(10);
                this.drawPageIndicator(g, this.listScrollOffset
                        , centerX + moneyPos[0], baseY + moneyPos[1]
                        , 78, 16);
                break;
            }
            }
            break;
        case 23: {
            // Dialogue overlay with a blinking avatar, a second avatar for choice 1, and the
            // dialogue title.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            short[] xy;
            // obj must parse as an integer; if no entry has that id, entry 21 is used.
            if ((xy = findEntryByTypeId(Integer.parseInt(this.obj))) == null) {
                xy = findEntryByTypeId(21);
            }
            
            // The avatar is drawn only while frameCount is over 3, so it blinks.
            if (GameCanvas.frameCount > 3) {
                g.drawImage(this.avatarSmall1Img, (xy[0] + centerX), (xy[1] + baseY)
                        , Graphics.HCENTER | Graphics.VCENTER);
            }
            // Returning here also skips the overlay, the mode 20 banner and the message box.
            DialogEntry dlg = DialogEntry.find(this.amountText);
            if (dlg == null) {
                return;
            }
            short[] xy_new;
            // The dialogue's name is parsed as an entry id too. The second avatar needs both that
            // entry and dialogChoice 1, and is drawn with anchor 0.
            if ((xy_new = findEntryByTypeId(Integer.parseInt(dlg.getName()))) != null && this.dialogChoice == 1) {
                g.drawImage(this.avatarSmall2Img, (xy_new[0] + centerX), (xy_new[1] + baseY)
                        , 0);
            }
            // The title goes at entry 300 in outlined text, only if that entry exists.
            if ((xy = findEntryByTypeId(300)) != null) {
                Painter.drawTextOutlined(g, dlg.getTitle(), (xy[0] + centerX), (xy[1] + baseY)
                        , 0, 0xfcb11f, 0xffff);
            }
            break;
        }
        case 26: {
            // Gift page: a frame at the selected gift, a header, two gift labels, a claim status
            // line and a scrolling description.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);
            
            short[] giftView = findEntryByTypeId(0 + this.itemSelectIndex);
            g.drawImage(border10Img
                    , giftView[0] + centerX, giftView[1] + baseY
                    , Graphics.TOP | Graphics.LEFT);
            if (GameCanvas.frameCount >= 3) {
                Painter.setTextColors(0xffff00, 0xff0000);
            } else {
                Painter.setTextColors(0xff0000, 0xffff00);
            }
            // The header's y is (screenHeight - 190) >> 1, so 65 on a 320 px screen.
            Painter.drawText(g, "\u8d85\u503c\u793c\u5305(\u514d\u8d39)", Painter.screenWidth >> 1, (Painter.screenHeight - 208 + 18) >> 1, Graphics.TOP | Graphics.HCENTER);

            Painter.setTextColors(0xffff, 0xffff00);
            short[] firstGift = findEntryByTypeId(0);
            Painter.drawText(g, "\u8d85\u503c\u793c\u53051", Painter.screenWidth >> 1, firstGift[1] + baseY + 3, Graphics.TOP | Graphics.HCENTER);

            short[] secondGift = findEntryByTypeId(1);
            Painter.drawText(g, "\u8d85\u503c\u793c\u53052", Painter.screenWidth >> 1, secondGift[1] + baseY + 3, Graphics.TOP | Graphics.HCENTER);

            short[] textFrame = bg.findFrameRecord(0);
            int nLeft = centerX + textFrame[0];
            int nTop = baseY + textFrame[1];
            short nWidth = textFrame[2];
            short nHeight = textFrame[3];
            int nPerLine = nWidth / 12;

            String descriptTips;
            if (this.itemSelectIndex == 0) {
                // The amount still needed is computed from ShopMenu.purchaseTier and cast to byte;
                // tier 4 gives 2 for gift 0. Which branch runs is decided by
                // ShopMenu.getPurchaseTotal() instead.
                byte nMinus = (byte) (6 - ShopMenu.purchaseTier);
                descriptTips = "\u6d88\u8d39\u6ee16\u5143\u5373\u53ef\u83b7\u5f97\u3002\u80fd\u591f\u6253\u5f00\u8ff7\u5bab\u4e2d\u7279\u6b8a\u5927\u5b9d\u7bb1\u7684\u795e\u5947\u6280\u80fd\uff0c\u52a9\u60a8\u6210\u4e3a\u5929\u4e0b\u7b2c\u4e00\u82f1\u96c4\u7684\u5fc5\u5907\u4e4b\u7269\u3002";
                // Three outcomes: total at least 6 with vipActive clear, vipActive set, or
                // neither. Only the last adds a second line with nMinus. Gift 1 uses 8 and
                // tutorialDone in the same way.
                if (ShopMenu.getPurchaseTotal() >= 6 && !ShopMenu.vipActive) {
                    if (GameCanvas.frameCount >= 3) {
                        Painter.setTextColors(-1, 0xffff00);
                    } else {
                        Painter.setTextColors(0xffff00, 0xffff);
                    }
                    Painter.drawText(g, "\u53ef\u9886\u53d6\u514d\u8d39\u793c\u5305", Painter.screenWidth >> 1, secondGift[1] + baseY + 37, Graphics.TOP | Graphics.HCENTER);
                } else if (ShopMenu.vipActive) {
                    Painter.setTextColors(0xffff, 0xffff00);
                    Painter.drawText(g, "\u5df2\u9886\u53d6\u8fc7\u514d\u8d39\u793c\u53051", Painter.screenWidth >> 1, secondGift[1] + baseY + 37, Graphics.TOP | Graphics.HCENTER);
                } else {
                    Painter.setTextColors(0xff0000, 0xff00ff);
                    Painter.drawText(g, "\u9886\u53d6\u6761\u4ef6\u672a\u8fbe\u6210", Painter.screenWidth >> 1, secondGift[1] + baseY + 37, Graphics.TOP | Graphics.HCENTER);
                    Painter.drawText(g, "(\u518d\u6d88\u8d39" + nMinus + "\u5143\u5373\u53ef\u83b7\u5f97)", Painter.screenWidth >> 1, secondGift[1] + baseY + 37 + 12, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                byte nMinus = (byte) (8 - ShopMenu.purchaseTier);
                descriptTips = "\u6d88\u8d39\u6ee18\u5143\u5373\u53ef\u514d\u8d39\u83b7\u5f97\u3002\u8bf8\u795e\u4e4b\u5b50\uff0c\u662f\u7ed9\u4e88\u6b63\u7248\u6e38\u620f\u73a9\u5bb6\u7684\u6700\u9ad8\u8363\u8a89\u79f0\u53f7\uff01";
                if (ShopMenu.getPurchaseTotal() >= 8 && !ShopMenu.tutorialDone) {
                    if (GameCanvas.frameCount >= 3) {
                        Painter.setTextColors(0xffff, 0xffff00);
                    } else {
                        Painter.setTextColors(0xffff00, 0xffff);
                    }
                    Painter.drawText(g, "\u53ef\u9886\u53d6\u514d\u8d39\u793c\u5305", Painter.screenWidth >> 1, secondGift[1] + baseY + 37, Graphics.TOP | Graphics.HCENTER);
                } else if (ShopMenu.tutorialDone) {
                    Painter.setTextColors(0xffff, 0xffff00);
                    Painter.drawText(g, "\u5df2\u9886\u53d6\u8fc7\u514d\u8d39\u793c\u53052", Painter.screenWidth >> 1, secondGift[1] + baseY + 37, Graphics.TOP | Graphics.HCENTER);
                } else {
                    Painter.setTextColors(0xff0000, 0xff00ff);
                    Painter.drawText(g, "\u9886\u53d6\u6761\u4ef6\u672a\u8fbe\u6210", Painter.screenWidth >> 1, secondGift[1] + baseY + 37, Graphics.TOP | Graphics.HCENTER);
                    Painter.drawText(g, "(\u518d\u6d88\u8d39" + nMinus + "\u5143\u5373\u53ef\u83b7\u5f97)", Painter.screenWidth >> 1, secondGift[1] + baseY + 37 + 12, Graphics.TOP | Graphics.HCENTER);
                }
            }
            Painter.setTextColors(0xffff, 0xffff00);

            // Scroll lines are counted at 12 px per character, but the text is wrapped by
            // splitText at screenWidth - 120, so the two line counts can differ.
            int nLi = (descriptTips.length() % nPerLine == 0 ? (descriptTips.length() / nPerLine) : ((descriptTips.length() / nPerLine) + 1));
            if (nLi > (nHeight / 20)) {
                if (this.magicScrollY++ > ((nLi * 20) - nHeight) + 20) {
                    this.magicScrollY = -20;
                }
            } else {
                this.magicScrollY = 0;
            }
            g.setClip(nLeft, nTop, nWidth, nHeight);
            String[] gift_descriptTips_String = Painter.splitText(descriptTips, Painter.screenWidth - 120, 0);
            for (int i = 0; i < gift_descriptTips_String.length; i++) {
                Painter.drawText(g, gift_descriptTips_String[i],
                        nLeft
                        , nTop + i * 12 - this.magicScrollY + 15,
                        Graphics.TOP | Graphics.LEFT);
            }
            break;
        }
        case 27:
            // Modes 27 and 28 are fixed confirmation pages that differ only in their escaped
            // strings. The filled box at 75,65 goes behind the header.
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);

            g.setColor(0x135063);
            g.fillRect(75, 65, 68, 15);
            Painter.setTextColors(-1, 0xffff00);
            Painter.drawText(g, "\u9886\u53d6\u8d85\u503c\u793c\u53051", Painter.screenWidth >> 1, (Painter.screenHeight - 208 + 18) >> 1, Graphics.TOP | Graphics.HCENTER);
            Painter.setTextColors(-1, 0xffff00);
            Painter.drawText(g, "\u5df2\u83b7\u5f97\u8d85\u503c\u514d\u8d39\u793c\u53051", Painter.screenWidth >> 1, ((Painter.screenHeight - 208) >> 1) + 78, Graphics.TOP | Graphics.HCENTER);
            Painter.drawText(g, "\u5f00\u9501\u6280\u80fd", Painter.screenWidth >> 1, ((Painter.screenHeight - 208) >> 1) + 98, Graphics.TOP | Graphics.HCENTER);
            break;
        case 28:
            bg.draw(g, Painter.screenWidth / 2, Painter.screenHeight / 2);

            g.setColor(0x135063);
            g.fillRect(75, 65, 68, 15);
            Painter.setTextColors(-1, 0xffff00);
            Painter.drawText(g, "\u9886\u53d6\u8d85\u503c\u793c\u53052", Painter.screenWidth >> 1, (Painter.screenHeight - 208 + 18) >> 1, Graphics.TOP | Graphics.HCENTER);
            Painter.setTextColors(-1, 0xffff00);
            Painter.drawText(g, "\u5df2\u83b7\u5f97\u8d85\u503c\u514d\u8d39\u793c\u53052", Painter.screenWidth >> 1, ((Painter.screenHeight - 208) >> 1) + 78, Graphics.TOP | Graphics.HCENTER);
            Painter.drawText(g, "\u795e\u5b50\u5fbd\u7ae0", Painter.screenWidth >> 1, ((Painter.screenHeight - 208) >> 1) + 98, Graphics.TOP | Graphics.HCENTER);
            break;
        case 30:
            // Mode 30 is drawn entirely by ShopMenu and skips the panel.
            ShopMenu.paint(g);
            break;
        default:
            break;
        }
        // Drawn after every mode, for Battle.player, with 20 as the last argument.
        WeatherEffect.drawOverlayIfBusy(g, Battle.player, (byte) 20);

		// Mode 20 has no case in the switch, so this 60 px centred panel and its outlined text are
		// the whole screen on top of the backdrop.
		if (getMode() == 20) {
			Painter.drawPanel(g, Resources.frameImage.getWidth(), Resources.frameImage.getHeight(), 0, Painter.screenHeight / 2 - 30, Painter.screenWidth, 60);
			Painter.drawTextOutlined(g, "\u6311\u6218\u5931\u8d25\u8bf7\u7ee7\u7eed\u52aa\u529b\uff0c\u6309\u4efb\u610f\u952e\u9000\u51fa\u3002", Painter.screenWidth >> 1, (Painter.screenHeight >> 1) - 10, Graphics.TOP | Graphics.HCENTER,
					0x00ff00, 0xffffff);
		}
		// Drawn last so the message box covers every mode and the overlay.
		EventManager.INSTANCE.messageBox.draw(g);
	}
}
