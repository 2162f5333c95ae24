/*
 * An in-game menu drives every menu page from one input handler. handleInput reads the page number
 * from getMode() and, for that page only, reads Input key presses and pointer hits on hitAreas. It
 * then updates page-local phase bytes and the shared cursor fields (selectedIndex, cursorIndex,
 * colCount, itemPage). A page change is always a setMode call paired with a background.setAction
 * call. Item pages rebuild the items Vector through filterByCategory and index it as cursor + page
 * * columns. Results reach the player as Message objects inserted at the front of World.messages.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Holds one menu's cursor and phase state as fields. Much of what other code reads (the magic
 * arrays, item tables, background animation, exit flags) is static, so it is shared by every
 * GameMenu instance rather than owned by one.
 */
public final class GameMenu implements GameScreen {
    // 锻造成功率（百分比，最大 100）
    private short state = 0;
    /**
     * Active magic ids, indexed by cursorIndex - 10 because the active grid uses cursor values 10
     * to 18, which gives indices 0 to 8. Each id is looked up with GameData.getActiveMagic. An
     * upgrade replaces the entry in place with the next-level id taken from column 14 of its data
     * row.
     */
    public static short[] activeMagic;
    /**
     * Passive magic ids, indexed by cursorIndex - 1 because the passive grid uses cursor values 1
     * to 8. A prerequisite is read here too, at index data[13] - 1. An upgrade overwrites the
     * entry with the next-level id from column 14.
     */
    private short[] altSlotOrder;
    private static byte mode = 0;
    /**
     * Integer item ids for the current list, refilled by filterByCategory. The equip list reads it
     * at cursorIndex + colCount * 7. The five-column pickers read it at cursorIndex + itemPage *
     * 5. Most confirm handlers compare that index with size() first, so an empty cell does
     * nothing.
     */
    private Vector items = new Vector<>();
    /**
     * Purchase table for page 9. An entry of -1 marks an empty cell, and the purchase reads entry
     * selectedIndex + itemPage * 7. With selectedIndex at most 27 and itemPage at most 7, that
     * reaches entry 76.
     */
    public static short[] itemIds = new short[140];
    /**
     * Purchase table for page 14, read at selectedIndex 0 to 27 with no paging. An entry of -1
     * blocks the confirm step. The price is column 11 of the item's data row.
     */
    public static short[] cellRefs = new short[40];
    /**
     * Shared animation that every page change sets to a fixed action number, so the backdrop
     * follows the page. Action 12 goes with every return to page 0, and action 11 with every
     * return to page 7.
     */
    public static AniPlayer background = null;
    /**
     * Created only when option 2 of page 7 is confirmed. Page 19 sets its dismissed flag, so it
     * must already exist whenever page 19 is active.
     */
    private HelpScreen currentScene = null;
    /**
     * Dereferenced without a null check on the equipment, forge, inventory, magic, shop and save
     * pages. It therefore has to be assigned before any of those pages receives input.
     */
    private Actor player;
    private Image activePanelImage;
    private Image iconImageB;
    private Image bannerImage;
    private Image iconImageD;
    private Image barImage;
    public static Image dialogImage;
    public static Image cornerImage;
    /**
     * Sub-phase of page 9: 0 keeps focus on the tab row, 1 browses the item grid, and 2 shows the
     * two-line buy/cancel prompt chosen by cursorIndex.
     */
    private byte craftMode = 0;
    /**
     * Sub-phase of page 14: 0 browses the 28-cell grid and 1 shows the purchase prompt.
     */
    private byte magicPhase = 0;
    /**
     * Sub-phase of page 11: 0 browses the item grid and 1 shows the sell/cancel prompt, where
     * colCount picks the line. Pages 1 and 12 reset it to 0 when they open page 10.
     */
    private byte equipMode = 0;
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
    private byte menuPhase = 0;
    /**
     * Sub-phase of page 5 (forging). 0 is tab focus, 1 moves among five positions, and 2, 3 and 4
     * are item pickers. All three pickers share the grid code below; which forgeSlots entry a pick
     * fills depends on selectedIndex.
     */
    private byte dragIndex = 0;
    /**
     * Sub-phase of page 22. 0 is tab focus, 1 works on holes and buttons, 2 picks a weapon and 3
     * picks a stone for the highlighted hole.
     */
    private byte inlayPhase = 0;
    /**
     * Sub-phase of page 23: 0 is tab focus and 1 steps through NpcInfo records keyed by
     * amountText.
     */
    private byte focusIndex = 0;
    /**
     * Shared highlight whose meaning changes per page. It can be a slot 0–4, an option 0–5, a grid
     * cell 0–27 or a forge position 0–4. Pages that hand it to another page reset it to 0 so the
     * index stays in range.
     */
    public byte selectedIndex = 0;
    /**
     * Shared cell index. It runs 0–13 in the seven-column equip grid, 0–19 in the five-column
     * pickers, 0–4 in the task list, and 10–18 or 1–8 in the magic grids. It is also the two-line
     * prompt index on pages 9 and 14.
     */
    private byte cursorIndex = 0;
    /**
     * Row scroll offset on pages 2 and 4. Pages 11, 12 and 13 reuse it as the highlighted line of
     * their option lists, which is why those pages reset it to 0 when a prompt opens or closes.
     */
    private byte colCount = 0;
    /**
     * Row offset for the paged grids, 0 to 7. Page 12 phase 3 reuses it as the chosen battle slot
     * 0 to 3 and writes it straight into magicSlots.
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
     */
    public static int inputMode = 1;
    public static int currentScreen = 1;
    public static int loadStep = 1;
    public static int gameActive;
    /**
     * On page 1, true means focus has moved from the tab row into the five equipment slots. On
     * page 10 it means the category list has focus. Page 7's back key first clears it before
     * leaving the page.
     */
    private boolean hasExtra = false;
    /**
     * On page 1, true means the unequip/replace prompt is open for an occupied slot, and up/down
     * then change buttonState.
     */
    private boolean hasConfirm = false;
    /**
     * Set to true by page 7's option 3 and by page 20, together with clearing pendingScreen.
     */
    public static boolean autoMode = false;
    /**
     * Page 17 closes when animTick reaches 15 * playerCount, which is 30 with the default of 2.
     */
    private int playerCount = 2;
    /**
     * Compared only on page 17 here and reset to 0 when that page closes on either path.
     */
    private int animTick = 0;
    /**
     * Every cursor move in the grids and lists sets this to -20, and page 26 sets it to 0 on a
     * move.
     */
    private int elapsedTime = 0;
    /**
     * Parsed with Integer.parseInt on page 23 phase 1 to look up a record. A null or non-numeric
     * value makes parseInt throw there.
     */
    private String idInput = null;
    /**
     * Key given to NpcInfo.find on page 23. The directional keys replace it with one of the
     * current record's coordinates, which makes the next call look up a different record.
     */
    public String amountText;
    /**
     * Forge inputs. Entry 0 is the item to forge, picked from category 0. Entry 1 is an optional
     * modifier limited to ids 3 or 4. Entry 2 is a material that must be id 2. -1 means empty.
     * Page 5 indexes it without a null check, so the array must exist before that page gets input.
     */
    private int[] forgeSlots = null;
    /**
     * Weapon chosen on page 22, or -1 when none is chosen. While it is -1, phase 1 only offers the
     * weapon picker. Id 162 is always refused.
     */
    private short equippedId = -1;
    /**
     * Stones for each hole of the chosen weapon: -1 for an empty hole, otherwise a stone id. The
     * array is seeded from the weapon's equippedMagic row, columns 13 onward. A rejected stone
     * pick resets the entry to -1.
     */
    private int[] equipIds = null;
    /**
     * Holds the same stone id as equipIds for holes filled during this visit, and is compared
     * through countEquipped when a pick is validated. The back key on the hole row clears both
     * arrays.
     */
    private int[] equipSlots = null;
    public static AniPlayer pendingScreen;

    // 全局按键区域常量数组，像素值
    private static final int[][] hitAreas = {
        {0, Display.height - 15, 15, 15}, {163, 300, 18, 18},
        {Display.width - 15, Display.height - 15, 15, 15},
        {28, 244, 38, 19}, {174, 244, 38, 19}
    };
    // 属性条值（用于滚动条动画）
    private short healthValue = 0;
    /**
     * Moved by adjustEnergy in steps of 20 between 0 and 140, alongside healthValue.
     */
    private short energyValue = 0;
    /**
     * Moved by adjustSpirit in steps of 5 between 0 and 40.
     */
    private short shakeY = 0;
    // 当前选中装备槽中的物品 ID
    public static int equippedSkill = 0;
    // 武器数据，下标 13 起为各孔位镶嵌的石头
    public static short[][] equippedMagic = null;
    /**
     * Twenty counters that page 15 sets back to 0 on every way of closing.
     */
    public int[] dropCounts = new int[20];

    /**
     * Handles only the current page, and most branches test keys in a fixed priority so at most
     * one action fires per call. Pages whose phases are checked in sequential ifs (4, 12 and 13)
     * return right after changing phase. Without that return the same press would also be handled
     * by the next phase's block in the same call.
     */
    public final void handleInput() { // Game-menu update logic dispatcher
        // Page numbers run from 0 to 28. 24 has no case and 18 deliberately ignores input. Any
        // unknown value leaves all state untouched.
        switch(getMode()) {
            case 0:
                // The nested negations give priority soft right, then soft left, then the idle
                // key, then skill, then quick. A pointer hit in a corner square counts the same as
                // its soft key. inputMode must be 1 for every branch except the idle-key return.
                if (!Input.isPressed(Input.SOFT_RIGHT) && !Input.hitPointerRect(hitAreas[2]) || inputMode != 1) {
                    if (!Input.isPressed(Input.SOFT_LEFT) && !Input.hitPointerRect(hitAreas[0]) || inputMode != 1) {
                        if (Input.isPressed(Input.IDLE_KEY)) {
                            return;
                        }

                        if (!Input.isPressed(Input.SKILL_KEY) && !Input.hitPointerRect(hitAreas[1]) || inputMode != 1) {
                            // With inputMode 1, a tap on hitAreas[1] is already taken by the skill
                            // branch above. In practice only the quick key reaches runQuickAction
                            // here.
                            if (Input.isPressed(Input.QUICK_KEY) || Input.hitPointerRect(hitAreas[1])) {

                                if (inputMode == 1) {
                                    runQuickAction();
                                    World.messages.insertElementAt(Message.create(-29), 0);
                                }
                            }
                        } else {

                            // Opens page 15 and then fills the skill data with collectSkillIds, so
                            // the page has content on its first draw.
                            setMode((byte) 15);
                            collectSkillIds();
                        }
                    } else {
                        // The menu does not open while the battle player's animation is on action
                        // 33. The key press is simply dropped.
                        if (Battle.player.animation.getAction() == 33) {
                            return;
                        }

                        setMode((byte) 7);
                        selectedIndex = 0;
                        background.setAction(11, 0);
                    }
                } else {
                    if (Battle.player.animation.getAction() == 33) {
                        return;
                    }

                    setMode((byte) 1);
                    background.setAction(0, 0);
                }
                break;
            // Equipment page, with three levels of focus. With hasExtra false the tab row is
            // active: left goes to page 9, right to page 10, and confirm enters the slots. With
            // hasExtra true the five slots wrap left and right. With hasConfirm true a two-button
            // prompt handles an occupied slot.
            case 1:
                // Runs on every call while this page is active, before any other key is examined.
                CheatCodes.recordDigitKey();
                if (!hasExtra) {
                    if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                        craftMode = 0;
                        setMode((byte) 9);
                        background.setAction(10, 0);
                    } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                        equipMode = 0;
                        setMode((byte) 10);
                        filterByCategory(0);
                        background.setAction(3, 0);
                    } else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        selectedIndex = 0;
                        cursorIndex = 0;
                        hasExtra = false;
                        background.setAction(12, 0);
                        setMode((byte) 0);
                    } else {
                        if (!Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) && !Input.hitPointerRect(hitAreas[3])) {
                            return;
                        }

                        hasExtra = true;
                    }
                    return;
                }

                if (!hasConfirm) {
                    if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                        // Slot highlight wraps around the five slots: 4 + 1 goes back to 0, and 0
                        // - 1 becomes 4.
                        ++selectedIndex;

                        if (selectedIndex > 4) {
                            selectedIndex = 0;
                        }
                    } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                        --selectedIndex;

                        if (selectedIndex < 0) {
                            selectedIndex = 4;
                        }
                    } else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        selectedIndex = 0;
                        cursorIndex = 0;
                        buttonState = 0;
                        hasExtra = false;
                        hasConfirm = false;
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        // Any id above 0 counts as occupied and opens the prompt. Otherwise the
                        // replacement list opens directly, filtered by the slot index used as the
                        // category.
                        if (player.equipped[selectedIndex] > 0) {
                            hasConfirm = true;
                        } else {
                            setMode((byte) 2);
                            background.setAction(1, 0);
                            filterByCategory(selectedIndex);
                        }
                    }
                } else {
                    if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                        --buttonState;
                        if (buttonState < 0) {
                            buttonState = 1;
                        }
                        break;
                    }
                    if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        ++buttonState;
                        if (buttonState > 1) {
                            buttonState = 0;
                        }
                        break;
                    }
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        buttonState = 0;
                        hasConfirm = false;
                        break;
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        // Unequip order matters. The item goes back to the inventory before the
                        // list is refiltered, so it appears in the list. applyEquipStats receives
                        // the negated id while the slot still holds it, and only then is the slot
                        // set to -1.
                        if (buttonState == 0) {
                            player.addItem(player.equipped[selectedIndex], 1, true);
                            filterByCategory(selectedIndex);
                            player.applyEquipStats(-player.equipped[selectedIndex]);
                            player.equipped[selectedIndex] = -1;
                            buttonState = 0;
                            hasConfirm = false;
                        } else {
                            // Second button: keeps the item and opens the replacement list for
                            // this slot. The prompt flags are cleared so that coming back shows
                            // the plain slot row.
                            setMode((byte) 2);
                            background.setAction(1, 0);
                            filterByCategory(selectedIndex);
                            buttonState = 0;
                            hasConfirm = false;
                        }
                    }
                }
                break;
            // Replacement list: seven columns by two visible rows (cursor 0–13), with colCount
            // scrolling up to 10 rows. Cursor 9 at colCount 2 selects items entry 23. Moving up
            // from the top row or down from the bottom row scrolls instead of moving the cursor.
            case 2:
                if (!Input.isPressed(Input.SOFT_RIGHT) && !Input.hitPointerRect(hitAreas[4])) {
                    if (!Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) && !Input.hitPointerRect(hitAreas[3])) {
                        if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                            if (cursorIndex > 6) {
                                cursorIndex -= 7;
                            } else if (colCount > 0) {
                                --colCount;
                            }
                            elapsedTime = -20;
                        } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                            if (cursorIndex < 7) {
                                cursorIndex += 7;
                            } else if (colCount < 10) {
                                ++colCount;
                            }
                            elapsedTime = -20;
                        } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            }
                            elapsedTime = -20;
                        } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                            if (cursorIndex < 13) {
                                ++cursorIndex;
                            }
                            elapsedTime = -20;
                        }
                    } else {
                        // Confirming a filled cell opens page 3 for that item. Confirming an empty
                        // cell while the slot is occupied unequips it in place, using the same
                        // order of steps as the page 1 prompt.
                        equippedSkill = player.equipped[selectedIndex];
                        if (cursorIndex + colCount * 7 < items.size()) {
                            background.setAction(2, 0);
                            setMode((byte) 3);
                        } else if (player.equipped[selectedIndex] != -1) {
                            player.addItem(player.equipped[selectedIndex], 1, true);
                            filterByCategory(selectedIndex);
                            player.applyEquipStats(-player.equipped[selectedIndex]);
                            player.equipped[selectedIndex] = -1;
                        }
                    }
                } else {
                    // Back restores page 1 with its scroll and prompt state cleared. hasExtra is
                    // kept, so focus stays on the slot row.
                    background.setAction(0, 0);
                    setMode((byte) 1);
                    cursorIndex = 0;
                    colCount = 0;
                    buttonState = 0;
                    hasConfirm = false;
                }
                break;
            // Equip confirmation for the highlighted list item. Only the back key and the confirm
            // key do anything; every other key leaves the page unchanged.
            case 3:
                if (!Input.isPressed(Input.SOFT_RIGHT) && !Input.hitPointerRect(hitAreas[4])) {
                    if (!Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) && !Input.hitPointerRect(hitAreas[3])) {
                        break;
                    }

                    int currency;
                    // Property 12 must reach column 17 of the item's data row, otherwise message
                    // -26 is shown and nothing changes. For example, a value of 9 against a
                    // requirement of 10 is refused.
                    if ((currency = player.getProperty(12, false)) < GameData.getItemData((Integer)items.elementAt(cursorIndex + colCount * 7), 1)[17]) {
                        World.messages.insertElementAt(Message.create(-26), 0);
                    } else if (player.equipped[selectedIndex] != -1) {
                        // When the slot is occupied, the old item goes back to the inventory
                        // first. Both branches then apply the new item's stats with its positive
                        // id, take one of it out of the inventory, refilter, and return to page 1.
                        player.addItem(player.equipped[selectedIndex], 1, true);
                        player.applyEquipStats((Integer)items.elementAt(cursorIndex + colCount * 7));
                        int intValue = (Integer)items.elementAt(cursorIndex + colCount * 7);
                        player.addItem(intValue, -1, true);
                        filterByCategory(selectedIndex);
                        setMode((byte) 1);
                        background.setAction(0, 0);
                        cursorIndex = 0;
                    } else {
                        player.applyEquipStats((Integer)items.elementAt(cursorIndex + colCount * 7));
                        int intValue = (Integer)items.elementAt(cursorIndex + colCount * 7);
                        player.addItem(intValue, -1, true);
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
                if (menuPhase == 0) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        background.setAction(12, 0);
                        setMode((byte) 0);
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        menuPhase = 1;
                        // Returns so the same confirm press is not read again by the phase 1 block
                        // that follows in this call.
                        return;
                    } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                        setMode((byte) 5);
                        background.setAction(6, 0);
                    } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                        setMode((byte) 23);
                        background.setAction(9, 0);
                    }
                }

                if (menuPhase == 1) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        // Back from the list chooser resets every cursor field, so a later visit
                        // starts at the first list and the top entry.
                        menuPhase = 0;
                        selectedIndex = 0;
                        cursorIndex = 0;
                        colCount = 0;
                        itemPage = 0;
                    } else if (!Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) && !Input.hitPointerRect(hitAreas[3])) {
                        if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                            --selectedIndex;
                            if (selectedIndex < 0) {
                                selectedIndex = 1;
                            }
                        } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                            ++selectedIndex;
                            if (selectedIndex > 1) {
                                selectedIndex = 0;
                            }
                        }
                    } else {
                        menuPhase = 2;
                        return;
                    }
                }

                // Five visible rows with a scroll offset. Down at row 4 scrolls only while
                // colCount + 4 < count - 1. With 8 tasks colCount stops at 3, which shows entries
                // 3 to 7.
                if (menuPhase == 2) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        menuPhase = 1;
                        cursorIndex = 0;
                        colCount = 0;
                    } else if (!Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) && !Input.hitPointerRect(hitAreas[3])) {
                        if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                            --cursorIndex;
                            if (cursorIndex < 0) {
                                cursorIndex = 0;
                                if (colCount > 0) {
                                    --colCount;
                                }
                            }
                            elapsedTime = -20;
                        } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                            ++cursorIndex;
                            if (cursorIndex > 4) {
                                cursorIndex = 4;
                                if (colCount + cursorIndex < Task.countTasks(selectedIndex) - 1) {
                                    ++colCount;
                                }
                            }
                            elapsedTime = -20;
                        }
                    }
                }
                break;
            // Forge page. In phase 0 left goes to page 13, right to page 4, down to page 22, and
            // confirm enters phase 1. Back from phase 1 empties all three forgeSlots and resets
            // the cursors.
            case 5:
                if (dragIndex == 0) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        background.setAction(12, 0);
                        setMode((byte) 0);
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        dragIndex = 1;
                    } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                        setMode((byte) 13);
                        background.setAction(4, 0);
                    } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                        setMode((byte) 4);
                        background.setAction(8, 0);
                    } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        setMode((byte) 22);
                        background.setAction(7, 0);
                    }
                    break;
                }

                if (dragIndex == 1) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        dragIndex = 0;
                        selectedIndex = 0;
                        cursorIndex = 0;
                        colCount = 0;
                        itemPage = 0;
                        forgeSlots[0] = -1;
                        forgeSlots[1] = -1;
                        forgeSlots[2] = -1;
                    } else if (!Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) && !Input.hitPointerRect(hitAreas[3])) {
                        // Five positions in three rows: 0 on top, 1 and 2 in the middle, 3 and 4
                        // at the bottom. Up from 3 or 4 goes to the cell above, and up from 1 or 2
                        // goes to 0. Down from 0 only reaches 1.
                        if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                            if (selectedIndex != 1 && selectedIndex != 2) {
                                if (selectedIndex == 3) {
                                    selectedIndex = 1;
                                } else if (selectedIndex == 4) {
                                    selectedIndex = 2;
                                }
                            } else {
                                selectedIndex = 0;
                            }
                        } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                            if (selectedIndex == 0) {
                                selectedIndex = 1;
                            } else if (selectedIndex == 1) {
                                selectedIndex = 3;
                            } else if (selectedIndex == 2) {
                                selectedIndex = 4;
                            }
                        } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                            if (selectedIndex == 2) {
                                selectedIndex = 1;
                            } else if (selectedIndex == 4) {
                                selectedIndex = 3;
                            }
                        } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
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
                                dragIndex = 2;
                                filterByCategory(5);
                                break;
                            case 1:
                                background.setAction(3, 0);
                                dragIndex = 3;
                                filterByCategory(0);
                                break;
                            case 2:
                                if (forgeSlots[0] == -1) {
                                    World.messages.insertElementAt(Message.create(-19), 0);
                                } else {
                                    background.setAction(3, 0);
                                    dragIndex = 4;
                                    filterByCategory(5);
                                }
                                break;
                            case 3:
                                // Forging checks, in order: an item must be chosen (message -19),
                                // a material must be chosen (-30), property 11 must be at least
                                // 300 (-21), and columns 13 and 14 of the item's data must differ
                                // (-13). The first failure shows its message and returns.
                                if (forgeSlots[0] == -1) {
                                    World.messages.insertElementAt(Message.create(-19), 0);
                                    return;
                                }

                                if (forgeSlots[2] == -1) {
                                    World.messages.insertElementAt(Message.create(-30), 0);
                                    return;
                                }

                                if (player.getProperty(11, false) < 300) {
                                    World.messages.insertElementAt(Message.create(-21), 0);
                                    return;
                                }

                                if (GameData.getItemData(forgeSlots[0], 1)[13] == GameData.getItemData(forgeSlots[0], 1)[14]) {
                                    World.messages.insertElementAt(Message.create(-13), 0);
                                    return;
                                }

                                // The rate comes from column 18 and is on the same 0 to 999 scale
                                // as the random draw. Modifier 3 adds 200 and modifier 4 adds 600,
                                // so a base of 300 with modifier 3 becomes 500, which shows as 50.
                                int rate = GameData.getItemData(forgeSlots[0], 1)[18];
                                short resultId = GameData.getItemData(forgeSlots[0], 1)[15];
                                if (forgeSlots[1] == 3) {
                                    rate += 200;
                                } else if (forgeSlots[1] == 4) {
                                    rate += 600;
                                }

                                state = (short)(rate / 10);
                                if (state > 100) {
                                    state = 100;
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

                                    World.messages.insertElementAt(Message.create(-9), 0);

                                    filterByCategory(0);
                                } else {
                                    player.addItem(forgeSlots[2], -1, true);
                                    if (forgeSlots[1] != -1) {
                                        player.addItem(forgeSlots[1], -1, true);
                                    }

                                    World.messages.insertElementAt(Message.create(-10), 0);
                                    filterByCategory(0);
                                }

                                player.addItem(forgeSlots[0], -1, true);
                                forgeSlots[0] = -1;
                                forgeSlots[1] = -1;
                                forgeSlots[2] = -1;
                                break;
                            case 4:
                                dragIndex = 0;
                                selectedIndex = 0;
                                cursorIndex = 0;
                                colCount = 0;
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
                if (dragIndex == 2 || dragIndex == 3 || dragIndex == 4) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        // Back leaves the picker without changing any forge slot.
                        background.setAction(6, 0);
                        dragIndex = 1;
                        cursorIndex = 0;
                        itemPage = 0;
                        break;
                    }

                    if (!Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) && !Input.hitPointerRect(hitAreas[3])) {
                        if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                            if (cursorIndex > 4) {
                                cursorIndex -= 5;
                            } else if (itemPage > 0) {
                                --itemPage;
                            } else {
                                cursorIndex = 15;
                                itemPage = 7;
                            }
                            elapsedTime = -20;
                        } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                            if (cursorIndex < 15) {
                                cursorIndex += 5;
                            } else if (itemPage < 7) {
                                ++itemPage;
                            } else {
                                cursorIndex = 0;
                                itemPage = 0;
                            }
                            elapsedTime = -20;
                        } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            }
                            elapsedTime = -20;
                        } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                            if (cursorIndex < 19) {
                                ++cursorIndex;
                            }
                            elapsedTime = -20;
                        }
                        break;
                    }

                    // A confirm on an empty cell leaves the picker open and changes nothing.
                    if (items.size() <= cursorIndex + itemPage * 5) {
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
                            forgeSlots[2] = (Integer)items.elementAt(cursorIndex + itemPage * 5);
                            if (forgeSlots[2] != 2) {
                                World.messages.insertElementAt(Message.create(-22), 0);
                                forgeSlots[2] = -1;
                                return;
                            }
                            break;
                        case 1:
                            forgeSlots[0] = (Integer)items.elementAt(cursorIndex + itemPage * 5);
                            if (forgeSlots[0] == -1) {
                                return;
                            }

                            // Recomputes the preview percentage in state whenever the base item
                            // changes. This uses the same formula as forging, so the percent shown
                            // matches the rate the forge step will use.
                            oldRate = GameData.getItemData(forgeSlots[0], 1)[18];
                            newRate = oldRate;
                            if (forgeSlots[1] == 3) {
                                newRate = oldRate + 200;
                            } else if (forgeSlots[1] == 4) {
                                newRate = oldRate + 600;
                            }

                            System.out.println("change===" + newRate);
                            state = (short)(newRate / 10);
                            if (state > 100) {
                                state = 100;
                            }
                            break;
                        case 2:
                            forgeSlots[1] = (Integer)items.elementAt(cursorIndex + itemPage * 5);
                            if (forgeSlots[1] != 3 && forgeSlots[1] != 4) {
                                World.messages.insertElementAt(Message.create(-22), 0);
                                forgeSlots[1] = -1;
                                return;
                            }

                            // Reads the base item's rate, which position 2 is only reachable with
                            // because it requires forgeSlots[0] to be set. The preview then
                            // includes the modifier just picked.
                            oldRate = GameData.getItemData(forgeSlots[0], 1)[18];
                            newRate = oldRate;
                            if (forgeSlots[1] == 3) {
                                newRate = oldRate + 200;
                            } else if (forgeSlots[1] == 4) {
                                newRate = oldRate + 600;
                            }

                            System.out.println("change===" + newRate);
                            state = (short)(newRate / 10);
                            if (state > 100) {
                                state = 100;
                            }
                    }

                    // After an accepted pick the page returns to the five positions with the
                    // picker cursor reset. itemPage is kept for the next picker.
                    cursorIndex = 0;
                    background.setAction(6, 0);
                    dragIndex = 1;
                }
                break;
            // Sound prompt. Soft left unmutes and replays the current track with its stored loop
            // count. Soft right mutes and stops playback. Either way the page returns to page 7,
            // and a playback failure is only printed.
            case 6:
                if (Input.isPressed(Input.SOFT_LEFT) || Input.hitPointerRect(hitAreas[3])) {
                    if (GameScreen.game.musicPlayer.isMuted()) {
                        try {
                            GameScreen.game.musicPlayer.setMuted(false);
                            GameScreen.game.musicPlayer.play(GameScreen.game.musicPlayer.currentTrack, GameScreen.game.musicPlayer.loopCount);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    setMode((byte) 7);
                    background.setAction(11, 0);
                } else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                    GameScreen.game.musicPlayer.setMuted(true);

                    try {
                        GameScreen.game.musicPlayer.stop();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                    setMode((byte) 7);
                    background.setAction(11, 0);
                }
                break;
            // System menu with options 0 to 3, wrapping on up and down. Back first clears hasExtra
            // if it is set, and only on a later press resets the cursors and returns to page 0.
            case 7:
                if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                    if (hasExtra) {
                        hasExtra = false;
                    } else {
                        selectedIndex = 0;
                        cursorIndex = 0;
                        colCount = 0;
                        itemPage = 0;
                        background.setAction(12, 0);
                        setMode((byte) 0);
                    }
                    break;
                }

                if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE_ALT | Input.FIRE) || Input.hitPointerRect(hitAreas[3])) {
                    switch(selectedIndex) {
                        case 0:
                            World.messages.insertElementAt(Message.create(-29), 0);
                            break;
                        case 1:
                            setMode((byte) 6);
                            background.setAction(14, 0);
                            break;
                        case 2:
                            setMode((byte) 19);
                            currentScene = new HelpScreen(true);
                            background.setAction(15, 0);
                            break;
                        case 3:
                            // Option 3 leaves play. It shows loading tip 1, releases the current
                            // world, stops World.running, clears pendingScreen and sets autoMode.
                            GameCanvas.showLoadingTip(1);
                            World.current.release();
                            World.running = false;
                            pendingScreen = null;
                            autoMode = true;
                            break;
                        default:
                            break;
                    }
                    break;
                } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                    if (selectedIndex > 0) {
                        --selectedIndex;
                    } else {
                        selectedIndex = 3;
                    }
                    break;
                } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                    if (selectedIndex < 3) {
                        ++selectedIndex;
                    } else {
                        selectedIndex = 0;
                    }
                    break;
                }
                break;
            // Chooses among three entries, wrapping on up and down. Confirm calls selectItemSlot
            // with Display.currentSlot rather than with the highlighted index.
            case 8:
                if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                    selectedIndex = 0;
                    setMode((byte) 7);
                    background.setAction(11, 0);
                    break;
                }

                if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE_ALT | Input.FIRE) || Input.hitPointerRect(hitAreas[3])) {
                    selectItemSlot(Display.currentSlot);
                    break;
                } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 2;
                    }
                    break;
                } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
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
                if (craftMode == 0) {
                    if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                        setMode((byte) 23);
                        background.setAction(9, 0);
                    } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                        setMode((byte) 1);
                        background.setAction(0, 0);
                    } else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        background.setAction(12, 0);
                        setMode((byte) 0);
                        itemPage = 0;
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        craftMode = 1;
                    }
                } else if (craftMode == 1) {
                    // Same wrapping rules as the five-column pickers, scaled to seven columns. Up
                    // from the top row of page 0 lands on cell 21 of page 7, and down from the
                    // bottom row of page 7 returns to cell 0 of page 0.
                    if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                        if (selectedIndex > 6) {
                            selectedIndex -= 7;
                        } else if (itemPage > 0) {
                            --itemPage;
                        } else {
                            selectedIndex = 21;
                            itemPage = 7;
                        }
                        elapsedTime = -20;
                    } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        if (selectedIndex < 21) {
                            selectedIndex += 7;
                        } else if (itemPage < 7) {
                            ++itemPage;
                        } else {
                            selectedIndex = 0;
                            itemPage = 0;
                        }
                        elapsedTime = -20;
                    } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                        if (selectedIndex > 0) {
                            --selectedIndex;
                        }
                        elapsedTime = -20;
                    } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                        if (selectedIndex < 27) {
                            ++selectedIndex;
                        }
                        elapsedTime = -20;
                    } else if (!Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) && !Input.hitPointerRect(hitAreas[3])) {
                        if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                            craftMode = 0;
                            selectedIndex = 0;
                        }
                    } else if (itemIds[selectedIndex] != -1) {
                        craftMode = 2;
                    }
                } else if (craftMode == 2) {
                    if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                        --cursorIndex;
                        if (cursorIndex < 0) {
                            cursorIndex = 1;
                        }
                    } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        ++cursorIndex;
                        if (cursorIndex > 1) {
                            cursorIndex = 0;
                        }
                    } else {
                        short cost;
                        if (!Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) && !Input.hitPointerRect(hitAreas[3])) {
                            if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                                craftMode = 1;
                                cursorIndex = 0;
                            }
                            break;
                        }

                        switch(cursorIndex) {
                            case 0:
                                // Items rejected by isRestrictedItem show message -34. Otherwise
                                // the price is column 11. Property 11 must cover it, and the price
                                // is subtracted before the item is added. With 500 and a price of
                                // 120, the player keeps 380 and returns to the grid, where another
                                // purchase is possible.
                                if (isRestrictedItem(itemIds[selectedIndex + itemPage * 7])) {
                                    World.messages.insertElementAt(Message.create(-34), 0);
                                } else {
                                    cost = GameData.getItemData(itemIds[selectedIndex + itemPage * 7], 1)[11];
                                    if (player.getProperty(11, false) >= cost) {
                                        player.addProperty(false, true, 11, -cost);
                                        player.addItem(itemIds[selectedIndex + itemPage * 7], 1, true);
                                        System.out.println("m_Shop[m_Select_1]===" + itemIds[selectedIndex + itemPage * 7]);
                                        craftMode = 1;
                                        World.messages.insertElementAt(Message.create(-23), 0);
                                    } else {
                                        World.messages.insertElementAt(Message.create(-21), 0);
                                    }
                                }
                                break;
                            case 1:
                                craftMode = 1;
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
                if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                    selectedIndex = 0;
                    cursorIndex = 0;
                    colCount = 0;
                    itemPage = 0;
                    // Back always resets the cursors. If the category list had focus, it only
                    // drops back to the tab row instead of leaving the page.
                    if (hasExtra) {
                        hasExtra = false;
                        break;
                    }

                    background.setAction(12, 0);
                    setMode((byte) 0);
                } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                    if (!hasExtra) {
                        hasExtra = true;
                        items.removeAllElements();
                        filterByCategory(selectedIndex);
                        break;
                    } else {
                        equipMode = 0;
                        setMode((byte) 11);
                    }
                }

                if (hasExtra) {
                    if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                        if (selectedIndex > 0) {
                            --selectedIndex;
                        } else {
                            selectedIndex = 5;
                        }
                        filterByCategory(selectedIndex);
                    } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        if (selectedIndex < 5) {
                            ++selectedIndex;
                        } else {
                            selectedIndex = 0;
                        }
                        filterByCategory(selectedIndex);
                    }
                }

                if (!hasExtra) {
                    if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                        setMode((byte) 1);
                        background.setAction(0, 0);
                    } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                        setMode((byte) 13);
                        background.setAction(4, 0);
                    }
                }
                break;
            // Inventory grid with five columns and paging, using the same wrap rules as the forge
            // picker. Confirm on an empty cell returns at once. Confirm on a filled cell opens a
            // sell/cancel prompt with colCount at 0.
            case 11:
                if (equipMode == 0) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        setMode((byte) 10);
                        cursorIndex = 0;
                        itemPage = 0;
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        if (items.size() <= cursorIndex + itemPage * 5) {
                            return;
                        }

                        equipMode = 1;
                        colCount = 0;
                    } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                        if (cursorIndex > 4) {
                            cursorIndex -= 5;
                        } else if (itemPage > 0) {
                            --itemPage;
                        } else {
                            cursorIndex = 15;
                            itemPage = 7;
                        }
                        elapsedTime = -20;
                    } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        if (cursorIndex < 15) {
                            cursorIndex += 5;
                        } else if (itemPage < 7) {
                            ++itemPage;
                        } else {
                            cursorIndex = 0;
                            itemPage = 0;
                        }
                        elapsedTime = -20;
                    } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                        if (cursorIndex > 0) {
                            --cursorIndex;
                        }
                        elapsedTime = -20;
                    } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                        if (cursorIndex < 19) {
                            ++cursorIndex;
                        }
                        elapsedTime = -20;
                    }
                } else if (equipMode == 1) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        equipMode = 0;
                        colCount = 0;
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        switch(colCount) {
                            case 0:
                                if (cursorIndex + itemPage * 5 >= items.size()) {
                                    return;
                                }

                                // Price is column 11 of the item's data row, and selling gives
                                // cost / 4 of property 11 with integer division. A price of 130
                                // returns 32.
                                short cost = GameData.getItemData((Integer)items.elementAt(cursorIndex + itemPage * 5), 1)[11];
                                int intValue;
                                // Item 18 is used on the weapon in slot 0 instead of being sold.
                                // It is refused with message -36 when that slot is empty and with
                                // -40 for weapon 162. Otherwise unequipWuQi runs on the weapon and
                                // one item 18 is consumed.
                                if ((intValue = (Integer)items.elementAt(cursorIndex + itemPage * 5)) == 18) {
                                    if (player.equipped[0] <= 0) {
                                        equipMode = 0;
                                        World.messages.insertElementAt(Message.create(-36), 0);
                                        System.out.println("请装备要清除石头的武器");
                                    } else {
                                        if (player.equipped[0] == 162) {
                                            World.messages.insertElementAt(Message.create(-40), 0);
                                            System.out.println("终极武器无法使用星沙清除石头");
                                            return;
                                        }

                                        unequipWuQi((short)player.equipped[0]);
                                        player.addItem(intValue, -1, true);
                                        equipMode = 0;
                                        filterByCategory(selectedIndex);
                                        World.messages.insertElementAt(Message.create(-35), 0);
                                        System.out.println("石头已成功取下，请检查背包");
                                    }

                                    return;
                                }

                                // Ids accepted by isSkillRange cannot be sold; message -37 is
                                // shown and the prompt stays open.
                                if (isSkillRange(intValue)) {
                                    World.messages.insertElementAt(Message.create(-37), 0);
                                    System.out.println("事件物品无法出售");
                                    return;
                                }

                                player.addProperty(false, true, 11, cost / 4);
                                player.addItem(intValue, -1, true);
                                // Runs after the sold item leaves the inventory, with the sold id
                                // as its argument.
                                clearUnusedWuQi((short)intValue);
                                equipMode = 0;
                                filterByCategory(selectedIndex);
                                break;
                            case 1:
                                equipMode = 0;
                                colCount = 0;
                        }
                    } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                        --colCount;
                        if (colCount < 0) {
                            colCount = 1;
                        }
                    } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        ++colCount;
                        if (colCount > 1) {
                            colCount = 0;
                        }
                    }
                }
                break;
            // Active magic page. In phase 0 left goes to page 10, right to page 5 and up to page
            // 13. Confirm enters the grid at cursor 10, and the return stops the grid block below
            // from reading the same press.
            case 12:
                if (activeMagicPhase == 0) {
                    if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                        equipMode = 0;
                        setMode((byte) 10);
                        filterByCategory(0);
                        background.setAction(3, 0);
                    } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                        passiveMagicPhase = 0;
                        setMode((byte) 5);
                        background.setAction(6, 0);
                    } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                        passiveMagicPhase = 0;
                        setMode((byte) 13);
                        background.setAction(4, 0);
                    } else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        background.setAction(12, 0);
                        setMode((byte) 0);
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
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
                    if (!Input.isPressed(Input.SOFT_RIGHT) && !Input.hitPointerRect(hitAreas[4])) {
                        if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                            // The action list opens only when getActiveMagic returns a row for the
                            // highlighted id.
                            if (GameData.getActiveMagic(activeMagic[cursorIndex - 10]) != null) {
                                activeMagicPhase = 2;
                            }
                            return;
                        }

                        // Moving up keeps the column index: 16, the third cell of row three, goes
                        // to 13. From row two only 11 moves up (to 10). Because row one has one
                        // cell, its own loop never moves.
                        if (Input.isPressed(Input.UP_ALT | Input.UP)) {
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
                        } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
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
                        } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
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
                        } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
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
                        colCount = 0;
                        itemPage = 0;
                    }
                }

                if (activeMagicPhase == 2) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        activeMagicPhase = 1;
                        colCount = 0;
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        // Options are 0 upgrade, 1 assign to a battle slot, 2 info and 3 back. Up
                        // and down wrap across all four.
                        switch(colCount) {
                            case 0:
                                int effect = Actor.getEffectValue(0);
                                int currency = player.getProperty(12, false);
                                short[] data;
                                // Checks run in order. Column 9 equal to column 8 refuses with
                                // -13. Property 12 below column 6 gives -16. With a prerequisite
                                // in column 12, that magic's column 8 must be non-zero (-15).
                                // Actor.getEffectValue(0) must reach column 10 (-14).
                                if ((data = GameData.getActiveMagic(activeMagic[cursorIndex - 10]))[9] == data[8]) {
                                    World.messages.insertElementAt(Message.create(-13), 0);
                                } else if (currency >= data[6]) {
                                    if (data[12] != -1) {
                                        System.out.println("data===" + data.length);
                                        System.out.println("data[Tools.MAGIC_ACTIVE_OPENCONDITION] - 1===" + (data[12] - 1));
                                        System.out.println("m_ActiveMagic[data[Tools.MAGIC_ACTIVE_OPENCONDITION] - 1]===" + activeMagic[data[12] - 1]);
                                        if (GameData.getActiveMagic(activeMagic[data[12] - 1])[8] == 0) {
                                            World.messages.insertElementAt(Message.create(-15), 0);
                                            return;
                                        }

                                        if (effect < data[10]) {
                                            World.messages.insertElementAt(Message.create(-14), 0);
                                            return;
                                        }

                                        System.out.println("sp===" + effect);
                                        int nextlv = data[14];
                                        System.out.println("nextlv===" + nextlv);
                                        // Upgrading swaps in the next-level id from column 14 and
                                        // removes column 10's amount of item 0. For example, a
                                        // cost of 3 calls addItem(0, -3).
                                        activeMagic[cursorIndex - 10] = (short)nextlv;
                                        player.addItem(0, -data[10], true);
                                        activeMagicPhase = 1;
                                        World.messages.insertElementAt(Message.create(-51), 0);
                                    } else if (effect >= data[10]) {
                                        int nextlv = data[14];
                                        // Finds the battle slot before the id is overwritten,
                                        // because it searches by the old id. The slot then
                                        // receives the new id, so an equipped copy follows the
                                        // upgrade.
                                        byte cellIndex = findEntryByTypeId(activeMagic[cursorIndex - 10]);
                                        activeMagic[cursorIndex - 10] = (short)nextlv;
                                        Battle.player.magicSlots[cellIndex] = activeMagic[cursorIndex - 10];
                                        player.addItem(0, -data[10], true);
                                        activeMagicPhase = 1;
                                        World.messages.insertElementAt(Message.create(-51), 0);
                                    } else {
                                        World.messages.insertElementAt(Message.create(-14), 0);
                                    }
                                } else {
                                    World.messages.insertElementAt(Message.create(-16), 0);
                                }
                                break;
                            case 1:
                                short[] data2;
                                // Assigning requires column 8 to be non-zero, otherwise message
                                // -17 is shown. itemPage is reset so the slot chooser starts at
                                // slot 0.
                                if ((data2 = GameData.getActiveMagic(activeMagic[cursorIndex - 10]))[8] == 0) {
                                    World.messages.insertElementAt(Message.create(-17), 0);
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
                    } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                        --colCount;
                        if (colCount < 0) {
                            colCount = 3;
                        }
                    } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        ++colCount;
                        if (colCount > 3) {
                            colCount = 0;
                        }
                    }
                }

                if (activeMagicPhase == 3) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        activeMagicPhase = 2;
                        itemPage = 0;
                        background.setAction(5, 0);
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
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
                    } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                        // Chooses among four slots, 0 to 3, wrapping on up and down.
                        --itemPage;
                        if (itemPage < 0) {
                            itemPage = 3;
                        }
                    } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        ++itemPage;
                        if (itemPage > 3) {
                            itemPage = 0;
                        }
                    }
                }

                // Info view; either soft key returns to the grid and restores backdrop action 5.
                if (activeMagicPhase == 4) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        activeMagicPhase = 1;
                        background.setAction(5, 0);
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        activeMagicPhase = 1;
                        background.setAction(5, 0);
                    }
                }
                break;
            // Passive magic page. Confirm in phase 0 needs World.progress[0] of at least 15
            // (message -27), then starts the grid at cursor 1.
            case 13:
                if (passiveMagicPhase == 0) {
                    if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                        activeMagicPhase = 0;
                        filterByCategory(0);
                        setMode((byte) 10);
                        background.setAction(3, 0);
                    } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                        setMode((byte) 5);
                        background.setAction(6, 0);
                    } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        setMode((byte) 12);
                        background.setAction(5, 0);
                    } else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        background.setAction(12, 0);
                        setMode((byte) 0);
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        if (World.progress[0] < 15) {
                            World.messages.insertElementAt(Message.create(-27), 0);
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
                    if (!Input.isPressed(Input.SOFT_RIGHT) && !Input.hitPointerRect(hitAreas[4])) {
                        if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                            // The action list opens only when getPassiveMagic returns a row for
                            // the highlighted id.
                            if (GameData.getPassiveMagic(altSlotOrder[cursorIndex - 1]) != null) {
                                passiveMagicPhase = 2;
                            }
                            return;
                        }

                        // The passive grid is narrower than the active one. Up moves only 2 to 1,
                        // 4 to 2, 7 to 4 and 8 to 5. Down moves only 1 to 2, 2 to 4, 3 to 5 and 4
                        // to 7. Every other cell stays put.
                        if (Input.isPressed(Input.UP_ALT | Input.UP)) {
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
                        } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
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
                        } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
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
                        } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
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
                        colCount = 0;
                        itemPage = 0;
                    }
                }

                if (passiveMagicPhase == 2) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        passiveMagicPhase = 1;
                        colCount = 0;
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        // Options are 0 upgrade, 1 info and 2 back. Up and down wrap across the
                        // three.
                        switch(colCount) {
                            case 0:
                                int effect = Actor.getEffectValue(1);
                                int currency = player.getProperty(12, false);
                                short[] data;
                                // Same gate order as the active page, with other columns. Column
                                // 11 equal to 10 gives -13. Property 12 below column 15 gives -16.
                                // A prerequisite in column 13 needs its column 10 non-zero (-15).
                                // getEffectValue(1) must reach column 12 (-18).
                                if ((data = GameData.getPassiveMagic(altSlotOrder[cursorIndex - 1]))[11] == data[10]) {
                                    World.messages.insertElementAt(Message.create(-13), 0);
                                } else if (currency >= data[15]) {
                                    if (data[13] != -1) {
                                        if (GameData.getPassiveMagic(altSlotOrder[data[13] - 1])[10] == 0) {
                                            System.out.println("m_PassiveMagic[data[Tools.MAGIC_PASSIVE_OPENCONDITION] - 1]===" + altSlotOrder[data[13] - 1]);
                                            System.out.println("====" + GameData.getPassiveMagic(altSlotOrder[data[13] - 1])[10]);
                                            World.messages.insertElementAt(Message.create(-15), 0);
                                            return;
                                        }

                                        if (effect < data[12]) {
                                            World.messages.insertElementAt(Message.create(-18), 0);
                                            return;
                                        }

                                        short nextlv = data[14];
                                        short[] data2 = GameData.getPassiveMagic(nextlv);
                                        altSlotOrder[cursorIndex - 1] = (short)nextlv;
                                        // Each of properties 0 to 9 gains the next level's
                                        // percentage of base stat [k][0], truncated. For example,
                                        // 10 percent of 255 adds 25. The amount of item 1 removed
                                        // is column 12 of the next level's row, while the check
                                        // above used column 12 of the current row.
                                        player.addProperty(false, true, 0, data2[0] * player.baseStats[0][0] / 100);
                                        player.addProperty(false, true, 1, data2[1] * player.baseStats[1][0] / 100);
                                        player.addProperty(false, true, 2, data2[2] * player.baseStats[2][0] / 100);
                                        player.addProperty(false, true, 3, data2[3] * player.baseStats[3][0] / 100);
                                        player.addProperty(false, true, 4, data2[4] * player.baseStats[4][0] / 100);
                                        player.addProperty(false, true, 5, data2[5] * player.baseStats[5][0] / 100);
                                        player.addProperty(false, true, 6, data2[6] * player.baseStats[6][0] / 100);
                                        player.addProperty(false, true, 7, data2[7] * player.baseStats[7][0] / 100);
                                        player.addProperty(false, true, 8, data2[8] * player.baseStats[8][0] / 100);
                                        player.addProperty(false, true, 9, data2[9] * player.baseStats[9][0] / 100);
                                        player.addItem(1, -data2[12], true);
                                        passiveMagicPhase = 1;
                                        World.messages.insertElementAt(Message.create(-51), 0);
                                    } else if (effect >= data[12]) {
                                        short nextlv = data[14];
                                        short[] data2 = GameData.getPassiveMagic(nextlv);
                                        altSlotOrder[cursorIndex - 1] = (short)nextlv;
                                        player.addProperty(false, true, 0, data2[0] * player.baseStats[0][0] / 100);
                                        player.addProperty(false, true, 1, data2[1] * player.baseStats[1][0] / 100);
                                        player.addProperty(false, true, 2, data2[2] * player.baseStats[2][0] / 100);
                                        player.addProperty(false, true, 3, data2[3] * player.baseStats[3][0] / 100);
                                        player.addProperty(false, true, 4, data2[4] * player.baseStats[4][0] / 100);
                                        player.addProperty(false, true, 5, data2[5] * player.baseStats[5][0] / 100);
                                        player.addProperty(false, true, 6, data2[6] * player.baseStats[6][0] / 100);
                                        player.addProperty(false, true, 7, data2[7] * player.baseStats[7][0] / 100);
                                        player.addProperty(false, true, 8, data2[8] * player.baseStats[8][0] / 100);
                                        player.addProperty(false, true, 9, data2[9] * player.baseStats[9][0] / 100);
                                        player.addItem(1, -data2[12], true);
                                        passiveMagicPhase = 1;
                                        World.messages.insertElementAt(Message.create(-51), 0);
                                    } else {
                                        World.messages.insertElementAt(Message.create(-18), 0);
                                    }
                                } else {
                                    World.messages.insertElementAt(Message.create(-16), 0);
                                }
                                break;
                            case 1:
                                passiveMagicPhase = 3;
                                background.setAction(15, 0);
                                colCount = 0;
                                return;
                            case 2:
                                colCount = 0;
                                passiveMagicPhase = 1;
                        }
                    } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                        --colCount;
                        if (colCount < 0) {
                            colCount = 2;
                        }
                    } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        ++colCount;
                        if (colCount > 2) {
                            colCount = 0;
                        }
                    }
                }

                if (passiveMagicPhase == 3) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        passiveMagicPhase = 1;
                        background.setAction(4, 0);
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        passiveMagicPhase = 1;
                        background.setAction(4, 0);
                    }
                }
                break;
            // Grid of seven columns by four rows, selectedIndex 0–27, with no paging. Up and down
            // stop at the edges instead of wrapping. Confirm opens the purchase prompt only for a
            // cell that is not -1.
            case 14:
                if (magicPhase == 0) {
                    if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        background.setAction(12, 0);
                        setMode((byte) 0);
                        selectedIndex = 0;
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        if (GameMenu.cellRefs[selectedIndex] != -1) {
                            magicPhase = 1;
                        }
                    } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                        if (selectedIndex > 6) {
                            selectedIndex -= 7;
                        }
                        elapsedTime = -20;
                    } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        if (selectedIndex < 21) {
                            selectedIndex += 7;
                        }
                        elapsedTime = -20;
                    } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                        if (selectedIndex > 0) {
                            --selectedIndex;
                        }
                        elapsedTime = -20;
                    } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                        if (selectedIndex < 27) {
                            ++selectedIndex;
                        }
                        elapsedTime = -20;
                    }
                } else if (magicPhase == 1) {
                    if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                        --cursorIndex;
                        if (cursorIndex < 0) {
                            cursorIndex = 1;
                        }
                    } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                        ++cursorIndex;
                        if (cursorIndex > 1) {
                            cursorIndex = 0;
                        }
                    } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                        // Confirm buys the highlighted cell at the price in column 11, checked
                        // against property 11 and deducted before the item is added. cursorIndex
                        // is only moved by up and down and is not read when confirming.
                        short cost = GameData.getItemData(GameMenu.cellRefs[selectedIndex], 1)[11];
                        if (player.getProperty(11, false) >= cost) {
                            player.addProperty(false, true, 11, -cost);
                            player.addItem(GameMenu.cellRefs[selectedIndex], 1, true);
                            magicPhase = 0;
                            World.messages.insertElementAt(Message.create(-23), 0);
                        } else {
                            World.messages.insertElementAt(Message.create(-21), 0);
                        }
                    } else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                        magicPhase = 0;
                        cursorIndex = 0;
                    }
                }
                break;
            // Every key and area combination here ends in the same reset: dropCounts is zeroed and
            // the page returns to page 0. Which soft key or pointer area is used does not matter.
            case 15:
                if (!Input.isPressed(Input.SOFT_RIGHT) && !Input.hitPointerRect(hitAreas[3])) {
                    if (Input.isPressed(Input.SOFT_LEFT) || Input.hitPointerRect(hitAreas[4])) {
                        for(int i = 0; i < dropCounts.length; ++i) {
                            dropCounts[i] = 0;
                        }
                        setMode((byte) 0);
                        background.setAction(12, 0);
                    }
                    break;
                }

                for(int i = 0; i < dropCounts.length; ++i) {
                    dropCounts[i] = 0;
                }
                setMode((byte) 0);
                background.setAction(12, 0);
                break;
            // Any soft key or pointer button returns to page 1 with backdrop action 0.
            case 16:
                if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                    setMode((byte) 1);
                    background.setAction(0, 0);
                } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                    setMode((byte) 1);
                    background.setAction(0, 0);
                }
                break;
            // Closes on a soft key, when the world's events have finished, when a skip is
            // requested, or once animTick reaches 15 * playerCount. animTick is cleared on every
            // close.
            case 17:
                if (Input.isPressed(Input.SOFT_RIGHT) || Input.isPressed(Input.SOFT_LEFT) || World.current.events.finished || World.isSkipRequested()) {
                    background.setAction(12, 0);
                    setMode((byte) 0);
                    animTick = 0;
                }

                if (animTick >= 15 * playerCount) {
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
                if (Input.isPressed(Input.SOFT_LEFT) || Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                    currentScene.dismissed = true;
                    setMode((byte) 7);
                    background.setAction(11, 0);
                }
                break;
            // Any key leaves for loading tip 1 and resets WeatherEffect. It sets the same autoMode
            // and pendingScreen values as page 7's option 3.
            case 20:
                if (Input.anyPressed()) {
                    GameCanvas.showLoadingTip(1);
                    autoMode = true;
                    pendingScreen = null;
                    WeatherEffect.reset();
                }
                break;
            case 21:
                if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                    selectedIndex = 0;
                    setMode((byte) 7);
                    background.setAction(11, 0);
                } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                    if (selectedIndex > 0) {
                        --selectedIndex;
                    } else {
                        selectedIndex = 5;
                    }
                } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                    if (selectedIndex < 5) {
                        ++selectedIndex;
                    } else {
                        selectedIndex = 0;
                    }
                } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE_ALT | Input.FIRE) || Input.hitPointerRect(hitAreas[3])) {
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
                                World.messages.insertElementAt(Message.create(-28), 0);
                            }
                            break;
                        case 2:
                            if (ShopMenu.purchaseFlags[1] == 0) {
                                setMode((byte) 30);
                                ShopMenu.setStage((byte) 4);
                            } else {
                                World.messages.insertElementAt(Message.create(-28), 0);
                            }
                            break;
                        case 3:
                            if (ShopMenu.purchaseFlags[2] == 0) {
                                setMode((byte) 30);
                                ShopMenu.setStage((byte) 0);
                            } else {
                                World.messages.insertElementAt(Message.create(-28), 0);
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
                    Input.clearAll();
                }
                break;
            // Inlay page. In phase 0 up goes to page 5, left to page 13 and right to page 4.
            // Confirm enters phase 1, which first asks for a weapon and then shows the four holes
            // plus two buttons.
            case 22:
                switch(inlayPhase) {
                    case 0:
                        if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                            setMode((byte) 5);
                            background.setAction(6, 0);
                        } else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                            background.setAction(12, 0);
                            setMode((byte) 0);
                            inlayPhase = 0;
                        } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                            setMode((byte) 13);
                            background.setAction(4, 0);
                        } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                            setMode((byte) 4);
                            background.setAction(8, 0);
                        } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                            inlayPhase = 1;
                        }
                        break;
                    case 1:
                        if (equippedId != -1) {
                            // Holes 0 to 3 wrap left and right, and down moves to button 4.
                            // Selection values 4 and 5 are the apply and cancel buttons below the
                            // holes.
                            if (selectedIndex <= 3) {
                                if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                                    --selectedIndex;
                                    if (selectedIndex < 0) {
                                        selectedIndex = 3;
                                    }
                                    return;
                                } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                                    ++selectedIndex;
                                    if (selectedIndex > 3) {
                                        selectedIndex = 0;
                                    }
                                    return;
                                } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                                    if (selectedIndex > 3) {
                                        selectedIndex = 0;
                                    }
                                    return;
                                } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                                    selectedIndex = 4;
                                    return;
                                } else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                                    // Back from the holes drops the weapon and clears both stone
                                    // arrays. The phase stays at 1, so the next call shows the
                                    // weapon prompt.
                                    inlayPhase = 1;
                                    equippedId = -1;
                                    selectedIndex = 0;

                                    for(int i = 0; i < equipSlots.length; ++i) {
                                        equipSlots[i] = -1;
                                    }

                                    for(int i = 0; i < equipIds.length; ++i) {
                                        equipIds[i] = -1;
                                    }
                                    return;
                                } else if (!Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) && !Input.hitPointerRect(hitAreas[3])) {
                                    return;
                                }

                                if (selectedIndex == 3) {
                                    // Hole 3 opens only when column 12 of the weapon's row is 1 or
                                    // canSaveGame() is true, otherwise message -58. Any hole
                                    // holding a stone (value 0 or more) gives -33 instead of the
                                    // stone picker.
                                    if (getWuQiRow(equippedId)[12] != 1 && !canSaveGame()) {
                                        World.messages.insertElementAt(Message.create(-58), 0);
                                        System.out.println("武器未开启，不能附魔");
                                    } else if (equippedMagic[findWuQiIndex(equippedId)][selectedIndex + 13] < 0) {
                                        background.setAction(3, 0);
                                        filterByCategory(5);
                                        inlayPhase = 3;
                                    } else {
                                        System.out.println("武器洞" + (selectedIndex + 1) + "已有石头不能再镶嵌");
                                        World.messages.insertElementAt(Message.create(-33), 0);
                                    }
                                } else if (equippedMagic[findWuQiIndex(equippedId)][selectedIndex + 13] < 0) {
                                    background.setAction(3, 0);
                                    filterByCategory(5);
                                    inlayPhase = 3;
                                } else {
                                    System.out.println("武器洞" + (selectedIndex + 1) + "已有石头不能再镶嵌");
                                    World.messages.insertElementAt(Message.create(-33), 0);
                                }

                                cursorIndex = 0;
                                itemPage = 0;
                                return;
                            }

                            // On the button row left selects 4, right selects 5 and up returns to
                            // hole 0.
                            if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                                selectedIndex = 4;
                                return;
                            } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                                selectedIndex = 5;
                                return;
                            } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                                selectedIndex = 0;
                                return;
                            } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                                // Button 5 only moves focus back to hole 0. Button 4 applies the
                                // chosen stones when hasEquippedItems() is true and shows -32,
                                // keeping the weapon selected. Otherwise it drops the weapon and
                                // shows -31.
                                if (selectedIndex == 5) {
                                    selectedIndex = 0;
                                    return;
                                }

                                if (hasEquippedItems()) {
                                    applyEquipment(equippedId);
                                    World.messages.insertElementAt(Message.create(-32), 0);
                                    return;
                                }

                                selectedIndex = 0;
                                inlayPhase = 1;
                                equippedId = -1;
                                System.out.println("未镶嵌任何石头");
                                World.messages.insertElementAt(Message.create(-31), 0);
                                return;
                            } else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                                selectedIndex = 0;
                            }
                        } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                            background.setAction(3, 0);
                            inlayPhase = 2;
                            filterByCategory(0);
                        } else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                            // Back with no weapon chosen returns to phase 0, clearing equipIds and
                            // refiltering with selectedIndex, which is 0 at that point.
                            inlayPhase = 0;
                            equippedId = -1;
                            selectedIndex = 0;

                            for(int i = 0; i < equipIds.length; ++i) {
                                equipIds[i] = -1;
                            }

                            filterByCategory(selectedIndex);
                        }
                        break;
                    case 2:
                    case 3:
                        if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT) || Input.hitPointerRect(hitAreas[3])) {
                            if (items.size() > cursorIndex + itemPage * 5) {
                                int count;
                                if (inlayPhase == 2) {
                                    // Weapon 162 is refused with message -41. Any other weapon
                                    // copies its hole columns, starting at 13, into equipIds, one
                                    // per entry, and goes back to the hole view.
                                    equippedId = (short)((Integer)items.elementAt(cursorIndex + itemPage * 5)).intValue();
                                    if (equippedId != 162) {
                                        for(int i = 0; i < equipIds.length; ++i) {
                                            equipIds[i] = equippedMagic[findWuQiIndex(equippedId)][i + 13];
                                        }

                                        background.setAction(7, 0);
                                        inlayPhase = 1;
                                    } else {
                                        System.out.println("终极武器无法镶嵌石头");
                                        equippedId = -1;
                                        World.messages.insertElementAt(Message.create(-41), 0);
                                    }
                                } else {
                                    equipIds[selectedIndex] = (Integer)items.elementAt(cursorIndex + itemPage * 5);
                                    equipSlots[selectedIndex] = (Integer)items.elementAt(cursorIndex + itemPage * 5);
                                    // Holes 0 to 2 accept only stones passing isArmorType, and
                                    // hole 3 only those passing isSpecialType; other stones show
                                    // -22. A valid stone is still undone without a message when
                                    // its inventory count is below countEquipped for that stone.
                                    count = GameData.getItemCount((Integer)items.elementAt(cursorIndex + itemPage * 5));
                                    System.out.println("itemcount===" + count);
                                    System.out.println("getXQNum(m_DuanZaoXQ[m_Select_1][0])===" + countEquipped(equipIds[selectedIndex]));
                                    if (selectedIndex < 3) {
                                        if (isArmorType(equipIds[selectedIndex])) {
                                            if (count < countEquipped(equipSlots[selectedIndex])) {
                                                equipIds[selectedIndex] = -1;
                                                equipSlots[selectedIndex] = -1;
                                            } else {
                                                background.setAction(7, 0);
                                                inlayPhase = 1;
                                            }
                                        } else {
                                            equipIds[selectedIndex] = -1;
                                            equipSlots[selectedIndex] = -1;
                                            System.out.println("操作错误，不是属性石头");
                                            World.messages.insertElementAt(Message.create(-22), 0);
                                        }
                                    } else if (isSpecialType(equipIds[selectedIndex])) {
                                        if (count < countEquipped(equipSlots[selectedIndex])) {
                                            equipIds[selectedIndex] = -1;
                                            equipSlots[selectedIndex] = -1;
                                        } else {
                                            background.setAction(7, 0);
                                            inlayPhase = 1;
                                        }
                                    } else {
                                        equipIds[selectedIndex] = -1;
                                        equipSlots[selectedIndex] = -1;
                                        System.out.println("操作错误，不是附魔石头");
                                        World.messages.insertElementAt(Message.create(-22), 0);
                                    }
                                }
                            }

                            // Resets the picker cursor after every confirm, including one on an
                            // empty cell.
                            cursorIndex = 0;
                            itemPage = 0;
                        } else if (!Input.isPressed(Input.SOFT_RIGHT) && !Input.hitPointerRect(hitAreas[4])) {
                            if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                                if (cursorIndex > 4) {
                                    cursorIndex -= 5;
                                } else if (itemPage > 0) {
                                    --itemPage;
                                } else {
                                    cursorIndex = 15;
                                    itemPage = 7;
                                }
                                elapsedTime = -20;
                            } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                                if (cursorIndex < 15) {
                                    cursorIndex += 5;
                                } else if (itemPage < 7) {
                                    ++itemPage;
                                } else {
                                    cursorIndex = 0;
                                    itemPage = 0;
                                }
                                elapsedTime = -20;
                            } else if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                                if (cursorIndex > 0) {
                                    --cursorIndex;
                                }
                                elapsedTime = -20;
                            } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                                if (cursorIndex < 19) {
                                    ++cursorIndex;
                                }
                                elapsedTime = -20;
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
                switch(focusIndex) {
                    case 0:
                        if (!Input.isPressed(Input.SOFT_RIGHT) && !Input.hitPointerRect(hitAreas[4])) {
                            if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                                setMode((byte) 4);
                                background.setAction(8, 0);
                            } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                                setMode((byte) 9);
                                background.setAction(10, 0);
                            } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE | Input.FIRE_ALT)) {
                                focusIndex = 1;
                            }
                            break;
                        }

                        background.setAction(12, 0);
                        setMode((byte) 0);
                        break;
                    case 1:
                        // Looks up the record named by amountText. Each direction reads one of
                        // getWidth, getHeight, getX or getY from it and, when that value is 0 or
                        // more, stores it as the new amountText. The next call then finds that
                        // record.
                        NpcInfo npcInfo = NpcInfo.find(amountText);
                        if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4]) || findRecord(Integer.parseInt(idInput)) == null) {
                            focusIndex = 0;
                        }

                        if (Input.isPressed(Input.LEFT_ALT | Input.LEFT)) {
                            if (npcInfo.getWidth() >= 0) {
                                amountText = String.valueOf(npcInfo.getWidth());
                            }
                        } else if (Input.isPressed(Input.RIGHT_ALT | Input.RIGHT)) {
                            if (npcInfo.getHeight() >= 0) {
                                amountText = String.valueOf(npcInfo.getHeight());
                            }
                        } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                            if (npcInfo.getX() >= 0) {
                                amountText = String.valueOf(npcInfo.getX());
                            }
                        } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN) && npcInfo.getY() >= 0) {
                            amountText = String.valueOf(npcInfo.getY());
                        }
                }
                break;
            // Save page. Confirm clears the keys, stores the player position from properties 0 and
            // 1 (read with the false flag) through setRolePosition, and writes Display.currentSlot
            // with saveSlot. It then returns to page 0 with message -25.
            case 25:
                if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                    selectedIndex = 0;
                    setMode((byte) 0);
                    background.setAction(12, 0);
                    break;
                } else if (!Input.isPressed(Input.SOFT_LEFT | Input.FIRE_ALT | Input.FIRE) && !Input.hitPointerRect(hitAreas[3])) {
                    break;
                }

                Input.clearAll();
                Actor actor = player;
                player.getProperty(0, true);
                int baseX = player.getProperty(0, false);
                player.getProperty(1, true);
                setRolePosition(actor, baseX, player.getProperty(1, false));
                saveSlot((int) Display.currentSlot);
                setMode((byte) 0);
                background.setAction(12, 0);
                World.messages.insertElementAt(Message.create(-25), 0);
                break;
            // Two offers, toggled by up and down. Offer 0 needs ShopMenu.getBonusLevel() of 6 or
            // more and offer 1 needs 8 or more. Each is guarded by its own ShopMenu flag, which is
            // set and saved with saveRecord, so it can be claimed once.
            case 26:
                if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                    selectedIndex = 0;
                    setMode((byte) 21);
                    background.setAction(19, 0);
                } else if (Input.isPressed(Input.UP_ALT | Input.UP)) {
                    if (selectedIndex > 0) {
                        --selectedIndex;
                    } else {
                        selectedIndex = 1;
                    }
                    elapsedTime = 0;
                } else if (Input.isPressed(Input.DOWN_ALT | Input.DOWN)) {
                    if (selectedIndex > 0) {
                        selectedIndex = 0;
                    } else {
                        ++selectedIndex;
                    }
                    elapsedTime = 0;
                } else if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE_ALT | Input.FIRE) || Input.hitPointerRect(hitAreas[3])) {
                    if (selectedIndex == 0) {
                        // Claiming offer 0 also sets World.progress[33] to 1 before the record is
                        // saved. A repeat or unmet claim only prints and stays on the page.
                        if (ShopMenu.getBonusLevel() >= 6 && !ShopMenu.vipActive) {
                            setMode((byte) 27);
                            background.setAction(16, 0);
                            ShopMenu.vipActive = true;
                            World.progress[33] = 1;
                            ShopMenu.saveRecord();
                        } else if (ShopMenu.vipActive) {
                            System.out.println("已经领取过礼包");
                        } else {
                            System.out.println("礼包1未达成消费条件");
                        }
                    } else if (ShopMenu.getBonusLevel() >= 8 && !ShopMenu.tutorialDone) {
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
                if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointerRect(hitAreas[4])) {
                    selectedIndex = 0;
                    setMode((byte) 26);
                    background.setAction(20, 0);
                    break;
                }

                if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE_ALT | Input.FIRE) || Input.hitPointerRect(hitAreas[3])) {
                    selectedIndex = 0;
                    setMode((byte) 26);
                    background.setAction(20, 0);
                }
        }

    }

    /**
     * The bar moves in steps of 20 within 0 to 140. Seven increases from 0 reach 140, and an
     * eighth is ignored. A value below 20 would still drop by the full 20 and could go negative,
     * so the bar relies on starting at a multiple of 20.
     */
    private void adjustHealth(boolean increase) { // Adjust health bar value by ±20
        if (increase) {
            if (healthValue < 140) {
                healthValue += 20;
            }
        } else if (healthValue > 0) {
            healthValue -= 20;
        }

    }

    /**
     * Same stepping as adjustHealth. From 40, two decreases give 0 and a third changes nothing.
     */
    private void adjustEnergy(boolean increase) { // Adjust energy bar value by ±20
        if (increase) {
            if (energyValue < 140) {
                energyValue += 20;
            }
        } else if (energyValue > 0) {
            energyValue -= 20;
        }

    }

    /**
     * Steps of 5 within 0 to 40, so eight increases from 0 fill it. The guard tests the value
     * before the step, which keeps multiples of 5 inside the range.
     */
    private void adjustSpirit(boolean increase) { // Adjust spirit bar value by ±5
        if (increase) {
            if (shakeY < 40) {
                shakeY += 5;
            }
        } else if (shakeY > 0) {
            shakeY -= 5;
        }

    }

}
