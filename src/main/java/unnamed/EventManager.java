/*
 * Runs scripted events, where each Event is a list of ords, each with an opcode and parameters,
 * and update is called once per frame to advance them. Events enter activeEvents through
 * addActiveEvent, which is called when a touch-down hits a state 0 event, when a touch-up hits a
 * state 1 event, by runWaitingEvents for state 2 events and by runType3Events for state 3 events.
 * update first serves the dialog box, the frame delay, the map scroll and the sprite waits, then
 * hands commonEvents and activeEvents to processEvents. processEvents calls executeInstruction
 * until an ord's return code says to stop for the frame, wait or finish. Opcodes 200 to 299 are
 * conditions handled by checkCondition. The shared systemValues array is read by conditions,
 * written by ords, and saved and loaded along with the ids of the common events.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Most state is static and shared, and INSTANCE gives static code such as ord 1032 the one object
 * holding the instance fields: the dialog panel, dialogLeftOpen and the number overlay settings.
 */
public final class EventManager {

    // ===== 静态实例 =====
    public static final EventManager INSTANCE = new EventManager();

    /**
     * Receives every Event read by loadEvents. reset walks this vector, so its wait links and
     * indexes are the ones cleared there.
     */
    public static Vector     events         = new Vector();
    public static Event      pendingEvent;
    /**
     * Events running now. addActiveEvent appends without duplicating an eventId, ord 8 inserts at
     * the front and ord 1026 appends with no check. finishEvent removes an event, and reset
     * empties the whole vector.
     */
    public static Vector     activeEvents   = new Vector();
    /**
     * Events that processEvents runs on every update before activeEvents, even when no other event
     * is active. Ord 12 adds and ord 13 removes. finishEvent does not remove them from here, so a
     * common event that ends restarts from index 0 on the next update. save and load keep them by
     * eventId.
     */
    private static Vector commonEvents = new Vector();

    /**
     * Script variables shared by all events: conditions 200 read them, and ords 7, 1019 and 1029
     * and load write them. Indexes come from ord parameters without a range check, so a value
     * outside 0 to 199 throws ArrayIndexOutOfBoundsException.
     */
    public static int[]      systemValues       = new int[200];

    /**
     * While focus is true, update passes the frame to this panel and returns at once. The dialog
     * ords set focus and return 3, so the next ord runs only once the panel lets focus drop.
     */
    public DialogPanel       messageBox = new DialogPanel();
    
    /**
     * Each id and flag pair is set by a wait ord: 1001 for a route, 1027 for an animation and 5003
     * for path finding. update polls the named sprite, and when the wait is over or the sprite is
     * gone it sets the id to -25961 and drops the flag.
     */
    private static int moveWaitId = 25961;
    public static boolean moveWaitPending = false;
    private static int pathWaitId = 25961;
    public static boolean pathWaitPending = false;
    private static int animationWaitId = 25961;
    public static boolean animationWaitPending = false;
    
    /**
     * Set by ord 0. update subtracts one per call and returns while it is still positive, so a
     * value of 30 holds back every event and the player input step for 30 calls.
     */
    private static int waitFrames;
    /**
     * Must be assigned before ords 207, 700, 1017, 1032, 3001 and 3002 run, because each reaches
     * through it without a null check.
     */
    public static GameCanvas gameCanvas;
    /**
     * Copied from messageBox.focus after each executed ord. update uses it to decide whether a
     * running state 2 event may let the player act. It starts as true, so no state 2 event counts
     * as idle until an ord has run.
     */
    private boolean dialogLeftOpen = true;
    /**
     * Filled by loadNpcNames. Ords 511 and 512 index it with a byte parameter, so it must be
     * loaded and the index must be below its length.
     */
    private static String[] npcNames;
    
    /**
     * These four fields are written by ord 509 and read by paint: the systemValues index to show,
     * the digit strip image and the draw position.
     */
    private short numberValueIndex;
    private Image numberImage;
    private short drawX;
    private short drawY;
    /**
     * Turned on by ord 509 and off by ord 510 and ord 1032. paint draws the number only while it
     * is true.
     */
    public static boolean numberShown;

    /**
     * Returns false without adding when the event has no ords or when its pending ord does not
     * match. It returns true even when an event with the same eventId is already active, in which
     * case nothing is added. No caller in this class reads the result.
     */
    private boolean addActiveEvent(Event event) {
        if (event.getLastIndex() <= 0) {
            return false;
        }
        // The pending ord is tested with jumpOnFail false, so a failure moves no index. An opcode
        // that checkCondition does not handle falls to its default, scores 0 and rejects the
        // event.
        if (event.getPendingOrd() != null && checkCondition(event, event.getPendingOrd(), false) != 1) {
            event.reset();
            Display.log("EventManager.checkXyEvent(对某个事件进行初始设置  清处了)");
            return false;
        }
        // Duplicates are matched by eventId, not by reference. triggered and running are set only
        // on a real insert.
        boolean isNew = true;
        // The scan runs to the end without breaking. One eventId match is enough to block the
        // insert.
        int size = activeEvents.size();
        for (int i = 0; i < size; i++) {
            Event running = (Event) activeEvents.elementAt(i);
            if (running.eventId == event.eventId) {
                isNew = false;
            }
        }
        if (isNew) {
            activeEvents.addElement(event);
            event.triggered = true;
            event.running = true;
            Display.log(new StringBuffer("EventManager.checkXyEvent(对某个事件进行初始设置)   设置事件成功   事件id为：").append(event.eventId).toString());
        }
        return true;
    }

    /**
     * Events in state 2 do not count, so a vector holding only state 2 events, or an empty one,
     * gives false.
     */
    public static boolean hasRunningEvent() {
        if (activeEvents.size() > 0) {
            for (int i = 0; i < activeEvents.size(); i++) {
                Event event = (Event) activeEvents.elementAt(i);
                if (event.getState() != 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 1 for a match and 0 otherwise. With jumpOnFail set, a failure moves currentIndex and
     * still returns 1, so processEvents advances once more from the new index. Example: at index 5
     * with a stored offset of 3, a failed test sets the index to 8, and advanceEventIndex makes it
     * 9. A match at index 5 goes on to index 6.
     */
    private int checkCondition(Event event, Ord ord, boolean jumpOnFail) {
        boolean matched = false;
        switch (ord.opcode) {
            // Compares systemValues[param 0] with int param 2, using operator byte param 1: 0 is
            // ==, 1 is >, 2 is <, 3 is !=, 4 is >= and 5 is <=. Other codes fail. Example: with
            // systemValues[3] equal to 7, operator 4 and value 5, the test 7 >= 5 matches.
            case 200: {
                byte index = ord.getByte(0);
                int value = ord.getInt(2);
                switch (ord.getByte(1)) {
                    case 0:
                        matched = EventManager.systemValues[index] == value;
                        break;
                    case 1:
                        matched = EventManager.systemValues[index] > value;
                        break;
                    case 2:
                        matched = EventManager.systemValues[index] < value;
                        break;
                    case 3:
                        matched = EventManager.systemValues[index] != value;
                        break;
                    case 4:
                        matched = EventManager.systemValues[index] >= value;
                        break;
                    case 5:
                        matched = EventManager.systemValues[index] <= value;
                        break;
                    default:
                        matched = false;
                        break;
                }
                break;
            }
            // Matches exactly when ord.isFalse(0) reports true for the first parameter.
            case 201: {
                if (ord.isFalse(0))
                    matched = true;
                break;
            }
            // Maps key codes 0 to 24 to KeyFlags masks. Codes 20 to 24 pass a mask built from a
            // number key and a bit together. Code 19 and unknown codes do not match. Ord 15 uses
            // the same table for simulated presses, so the two switches must stay in step.
            case 202: {
                byte key = ord.getByte(0);
                boolean pressed;
                switch (key) {
                    case 0:
                        pressed = KeyFlags.isPressed(KeyFlags.BIT_5);
                        break;
                    case 1:
                        pressed = KeyFlags.isPressed(KeyFlags.BIT_6);
                        break;
                    case 2:
                        pressed = KeyFlags.isPressed(KeyFlags.BIT_4);
                        break;
                    case 3:
                        pressed = KeyFlags.isPressed(KeyFlags.BIT_2);
                        break;
                    case 4:
                        pressed = KeyFlags.isPressed(KeyFlags.BIT_3);
                        break;
                    case 5:
                        pressed = KeyFlags.isPressed(KeyFlags.BIT_0);
                        break;
                    case 6:
                        pressed = KeyFlags.isPressed(KeyFlags.BIT_1);
                        break;
                    case 7:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_1);
                        break;
                    case 8:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_2);
                        break;
                    case 9:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_3);
                        break;
                    case 10:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_4);
                        break;
                    case 11:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_5);
                        break;
                    case 12:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_6);
                        break;
                    case 13:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_7);
                        break;
                    case 14:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_8);
                        break;
                    case 15:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_9);
                        break;
                    case 16:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_0);
                        break;
                    case 17:
                        pressed = KeyFlags.isPressed(KeyFlags.STAR);
                        break;
                    case 18:
                        pressed = KeyFlags.isPressed(KeyFlags.POUND);
                        break;
                    case 19:
                        pressed = false;
                        break;
                    case 20:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_4 | KeyFlags.BIT_2);
                        break;
                    case 21:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_6 | KeyFlags.BIT_3);
                        break;
                    case 22:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_2 | KeyFlags.BIT_0);
                        break;
                    case 23:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_8 | KeyFlags.BIT_1);
                        break;
                    case 24:
                        pressed = KeyFlags.isPressed(KeyFlags.NUM_5 | KeyFlags.BIT_4);
                        break;
                    default:
                        pressed = false;
                        break;
                }
                if (pressed) {
                    matched = true;
                }
                break;
            }
            // Matches unconditionally, which makes the following block run without a test.
            case 203: {
                matched = true;
                break;
            }
            // Finds the sprite whose id is int param 0, then reads the property at byte param 1,
            // passing a flag that is true when byte param 2 is nonzero. It compares that value
            // with int param 4 using the operator codes of condition 200 in byte param 3. A
            // missing sprite or an unknown operator fails.
            case 204: {
                Actor actor = Battle.findSprite(ord.getInt(0));
                if (actor == null) {
                    break;
                }
                switch (ord.getByte(3)) {
                    case 0:
                        matched = actor.getProperty(ord.getByte(1), ord.getByte(2) != 0) == ord.getInt(4);
                        break;
                    case 1:
                        matched = actor.getProperty(ord.getByte(1), ord.getByte(2) != 0) > ord.getInt(4);
                        break;
                    case 2:
                        matched = actor.getProperty(ord.getByte(1), ord.getByte(2) != 0) < ord.getInt(4);
                        break;
                    case 3:
                        matched = actor.getProperty(ord.getByte(1), ord.getByte(2) != 0) != ord.getInt(4);
                        break;
                    case 4:
                        matched = actor.getProperty(ord.getByte(1), ord.getByte(2) != 0) >= ord.getInt(4);
                        break;
                    case 5:
                        matched = actor.getProperty(ord.getByte(1), ord.getByte(2) != 0) <= ord.getInt(4);
                        break;
                    default:
                        break;
                }
                break;
            }
            // Parameters are read through event.getCurrentOrd(), which is the ord passed in when
            // executeInstruction calls this. It compares byte param 2 with switch A, B or C of the
            // event whose id is int param 0, chosen by byte param 1. A missing event or an unknown
            // selector fails.
            case 205: {
                Event target = Event.findByEventId(event.getCurrentOrd().getInt(0));
                if (target == null) {
                    break;
                }
                switch (event.getCurrentOrd().getByte(1)) {
                    case 0:
                        matched = event.getCurrentOrd().getByte(2) == target.switchA;
                        break;
                    case 1:
                        matched = event.getCurrentOrd().getByte(2) == target.switchB;
                        break;
                    case 2:
                        matched = event.getCurrentOrd().getByte(2) == target.switchC;
                        break;
                    default:
                        break;
                }
                break;
            }
            // Same as 205, but tests one of this event's own switches. Byte param 0 chooses the
            // switch and byte param 1 is the expected value.
            case 206: {
                switch (event.getCurrentOrd().getByte(0)) {
                    case 0:
                        matched = event.getCurrentOrd().getByte(1) == event.switchA;
                        break;
                    case 1:
                        matched = event.getCurrentOrd().getByte(1) == event.switchB;
                        break;
                    case 2:
                        matched = event.getCurrentOrd().getByte(1) == event.switchC;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 207: {
                // This condition changes state each time it is evaluated: the HUD is shifted even
                // when it does not match. The minimap and action 33 change only when property 0 has
                // dropped to 0 or below.
                EventManager.gameCanvas.mainScene.shiftHud(true);
                if (Battle.player.getProperty(0, true) <= 0) {
                    EventManager.gameCanvas.mainScene.shiftMinimap(true);
                    Battle.player.setAction((byte) 33, (byte) 0);
                    matched = true;
                }
                break;
            }
            // Delegates to checkGoodsEnough with the goods type in int param 0 and the required
            // count in int param 1.
            case 208: {
                matched = EventManager.checkGoodsEnough(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getInt(1)) != 0;
                break;
            }
            // Compares the property with its flag from byte param 2 against the same property read
            // with flag false and scaled by the percent in int param 4. Example: a flag-false
            // value of 200 and 50 percent give a threshold of 200 * 50 / 100 = 100, and operator 2
            // matches when the value is below 100. The division truncates, so 199 * 50 / 100 gives
            // 99.
            case 209: {
                Actor actor = Battle.findSprite(ord.getInt(0));
                if (actor == null) {
                    break;
                }
                switch (ord.getByte(3)) {
                    case 0:
                        matched = actor.getProperty(ord.getByte(1), ord.getByte(2) != 0) == actor.getProperty(ord.getByte(1), false) * ord.getInt(4) / 100;
                        break;
                    case 1:
                        matched = actor.getProperty(ord.getByte(1), ord.getByte(2) != 0) > actor.getProperty(ord.getByte(1), false) * ord.getInt(4) / 100;
                        break;
                    case 2:
                        matched = actor.getProperty(ord.getByte(1), ord.getByte(2) != 0) < actor.getProperty(ord.getByte(1), false) * ord.getInt(4) / 100;
                        break;
                    case 3:
                        matched = actor.getProperty(ord.getByte(1), ord.getByte(2) != 0) != actor.getProperty(ord.getByte(1), false) * ord.getInt(4) / 100;
                        break;
                    case 4:
                        matched = actor.getProperty(ord.getByte(1), ord.getByte(2) != 0) >= actor.getProperty(ord.getByte(1), false) * ord.getInt(4) / 100;
                        break;
                    case 5:
                        matched = actor.getProperty(ord.getByte(1), ord.getByte(2) != 0) <= actor.getProperty(ord.getByte(1), false) * ord.getInt(4) / 100;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 210: {
                int goodsIndex = event.getCurrentOrd().getInt(0);
                Actor mainRole = null;
                // Requires the actor with spriteId -100 to be present. The count itself comes from
                // ActionTable, not from that actor.
                for (int i = 0; i < Battle.sprites.size(); i++) {
                    if (((Actor) Battle.sprites.elementAt(i)).spriteId == -100) {
                        mainRole = (Actor) Battle.sprites.elementAt(i);
                        break;
                    }
                }

                if (mainRole == null) {
                    break;
                }

                System.out.println(new StringBuffer("spr.GetGoodsCount(goodsIndex)===").append(ActionTable.countOf(goodsIndex)).toString());
                // The count comes from ActionTable.countOf for goods index int param 0. Any
                // positive count matches.
                if (ActionTable.countOf(goodsIndex) > 0) {
                    matched = true;
                }
                break;
            }
            // Looks up the task by int param 0 and byte param 1. It matches when the negated
            // active flag equals isFalse(2), and a missing task fails with a log line.
            case 211: {
                Task task = Task.findTask(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getByte(1));
                if (task != null) {
                    if (!task.active == event.getCurrentOrd().isFalse(2)) {
                        matched = true;
                    }
                    break;
                }
                System.out.println(new StringBuffer("EventManager.runIfEventOrd(判断杀怪收集任务是否完成 时 没有找到 id为：【").append(event.getCurrentOrd().getInt(0)).append("】的任务").toString());
                break;
            }
            default:
                break;
        }

        // a failed condition jumps over its block by the offset stored in the last parameter
        if (jumpOnFail && !matched) {
            // The offset is a short read from the ord's last parameter. It is added to the index
            // the condition sits at, and the caller then adds one more.
            event.currentIndex = event.currentIndex + ord.getShort(ord.params.length - 1);
            return 1;
        }

        return matched ? 1 : 0;
    }

    /**
     * Order matters here: the task markers refresh first, then each kind of wait may end the frame
     * early, and only after that do events run and the player input step happen.
     */
    public final void update() {
        Task.refreshMarkers();
        
        // An open dialog blocks everything below, including the frame delay countdown and the
        // sprite waits, until the panel drops focus.
        if (messageBox.focus) {
            messageBox.update();
            return;
        }

        if (EventManager.waitFrames > 0) {
            EventManager.waitFrames--;
            return;
        }

        // Ord 705 raises waitForScroll and lowers scrollOk. Events stay frozen until the map
        // reports scrollOk, then the flag is dropped.
        if (GameMap.instance.waitForScroll) {
            if (!GameMap.scrollOk) {
                return;
            }

            GameMap.instance.waitForScroll = false;
        }

        // Waits while the sprite's route is present and locked, which ord 1000 sets. If the sprite
        // cannot be found, the wait ends with a log line rather than blocking forever.
        if (EventManager.moveWaitPending) {
            Actor actor = Battle.findSprite(EventManager.moveWaitId);
            if (actor != null) {
                if ((actor.getStatus().route != null) && (actor.getStatus().route.locked)) {
                    return;
                }
            }
            else {
                Display.log(new StringBuffer("EventManager.update(执行等待精灵移动 路线完毕 指令时  没有获取到精灵id为：)").append(EventManager.moveWaitId).toString());
            }

            EventManager.moveWaitId = -25961;
            EventManager.moveWaitPending = false;
        }
        // Waits until the sprite's animation reports finished. The three sprite waits are checked
        // in turn, so a pending move wait holds back the animation and path checks until it
        // clears.
        if (EventManager.animationWaitPending) {
            Actor actor = Battle.findSprite(EventManager.animationWaitId);
            if (actor != null) {
                if (!actor.sprite.getFinished()) {
                    return;
                }
            }
            else {
                Display.log(new StringBuffer("EventManager.update(执行等待精灵状态播放完毕  指令时  没有获取到精灵id为：)").append(EventManager.animationWaitId).toString());
            }

            EventManager.animationWaitId = -25961;
            EventManager.animationWaitPending = false;
        }

        // Waits while actor.pathPending is set. Ord 5002 sets it when a path is started.
        if (EventManager.pathWaitPending) {
            Actor actor = Battle.findSprite(EventManager.pathWaitId);
            if (actor != null) {
                if (actor.pathPending) {
                    return;
                }
            }
            else {
                Display.log(new StringBuffer("EventManager.update(执行等待精灵寻路完毕  指令时  没有获取到精灵id为：)").append(EventManager.pathWaitId).toString());
            }

            EventManager.pathWaitId = -25961;
            EventManager.pathWaitPending = false;
        }

        // Common events run before the active ones, so a common event that changes switches or
        // variables affects the active events within the same frame.
        processEvents(EventManager.commonEvents);

        // When nothing is active, state 2 events are started. If there are still none, the player
        // gets input while the menu mode is 0 and the update ends.
        if (EventManager.activeEvents.size() <= 0) {
            runWaitingEvents();
            if (EventManager.activeEvents.size() <= 0) {
                if (Actor.current != null && GameMenu.getMode() == 0) {
                    Actor.current.handleInput();
                }
                return;
            }
        }

        // idle becomes true when an active state 2 event is found while no dialog was left open
        // after the last ord. The second loop cancels that when any active event of another state
        // is triggered. So the player can act during looping state 2 events but not while a
        // triggered event of another state runs.
        boolean idle = false;
        // The size is taken before processEvents runs, because ords executed later can add or
        // remove active events.
        int size = EventManager.activeEvents.size();
        for (int i = 0; i < size; i++) {
            Event event = (Event) EventManager.activeEvents.elementAt(i);
            if (event.getState() == 2 && !this.dialogLeftOpen) {
                idle = true;
                break;
            }
        }

        for (int i = 0; i < size; i++) {
            Event event = (Event) EventManager.activeEvents.elementAt(i);
            if ((event.getState() != 2) && (event.triggered)) {
                idle = false;
                break;
            }
        }

        if ((idle) && (Actor.current != null) && (GameMenu.getMode() == 0)) {
            Actor.current.handleInput();
        }

        // Runs after the input step, so the player's input for this frame is applied before this
        // frame's ords.
        processEvents(EventManager.activeEvents);
    }

    /**
     * Each event runs ords in a loop until one stops it. Return code 4 leaves the method at once,
     * so events further along the vector do not run until the next update. An outcome of 11, or
     * finishAfter, ends the event through finishEvent.
     */
    private void processEvents(Vector vector) {
        for (int i = 0; i < vector.size(); i++) {
            Event event = (Event) vector.elementAt(i);
            // Set when a waiting event has already passed its last ord and the event it waited on
            // has ended. That event is then finished on this pass instead of sitting past its end.
            boolean finishAfter = false;
            // waiting plus awaitedId means the event is waiting on another event, set by ord 9. It
            // is skipped while that event stays awaited. finishEvent clears awaited, so the waiter
            // resumes once the other event ends.
            if (event.waiting) {
                Event waited = Event.findByEventId(event.awaitedId);
                if (waited != null) {
                    if (waited.awaited) {
                        continue;
                    }

                    event.waiting = false;
                }

                // The event is looked up a second time because the first lookup may have been
                // null. When the awaited event is missing, waiting stays true but the event still
                // runs, since the continue is skipped.
                Event waitedAgain;
                if (event.currentIndex >= event.getLastIndex() && (waitedAgain = Event.findByEventId(event.awaitedId)) != null && !waitedAgain.awaited) {
                    finishAfter = true;
                }
            }

            // Each pass of this loop handles one ord. A continue runs the next ord in the same
            // frame, and a break ends the work for this event in this frame.
            while (true) {
                int outcome;
                if (event.currentIndex < event.getLastIndex()) {
                    int code = executeInstruction(event);
                    // Read by update on the next call to decide whether state 2 events count as
                    // idle.
                    this.dialogLeftOpen = this.messageBox.focus;
                    switch (code) {
                        // Code 1 goes straight to the next ord in the same frame. Only the end of
                        // the ord list (10 or 11) stops the loop.
                        case 1: {
                            int next = EventManager.advanceEventIndex(event);
                            if (next != -1) {
                                outcome = next;
                                break;
                            }
                            continue;
                        }
                        // Code 2 stops without moving the index. Ord 700 uses it right after reset
                        // has cleared activeEvents.
                        case 2: {
                            outcome = 10;
                            break;
                        }
                        // Code 3 moves to the next ord but stops for this frame. If that reaches
                        // the end, the event stops, and on reaching its end a non-state-2 event is
                        // finished.
                        case 3: {
                            int next = EventManager.advanceEventIndex(event);
                            if (next != -1) {
                                outcome = next;
                            }
                            else {
                                outcome = 10;
                            }
                            break;
                        }
                        // The index moves without an end check, so ord 9 as the last ord leaves
                        // currentIndex equal to lastIndex until the finishAfter path ends the
                        // event.
                        case 4: {
                            event.currentIndex++;
                            outcome = 4;
                            break;
                        }
                        // Code 5, from a null ord or ords 2001 and 2002, ends the event at once.
                        case 5: {
                            outcome = 11;
                            break;
                        }
                        // An unrecognised ord returns 0 and is skipped, as code 1 goes on.
                        default: {
                            Display.log(new StringBuffer("EventManager.setIfEventOrd(event.ordIndex=====)").append(event.currentIndex).toString());
                            int next = EventManager.advanceEventIndex(event);
                            if (next != -1) {
                                outcome = next;
                                break;
                            }
                            continue;
                        }
                    }
                }
                else {
                    // An index at or past the end only stops the event. It stays active unless
                    // finishAfter is set.
                    outcome = 10;
                }

                if (outcome == 4) {
                    return;
                }

                if ((outcome == 11) || (finishAfter)) {
                    EventManager.finishEvent(event);
                    // finishEvent takes the event out of activeEvents, so the next one is now at i.
                    if (vector == EventManager.activeEvents) {
                        i--;
                    }
                }
                // Leaves the ord loop and moves to the next event in the vector.
                break;
            }
        }
    }

    /**
     * Ends an event so it can fire again later. currentIndex goes back to 0, awaited is cleared so
     * any event waiting on this one resumes, and the event leaves activeEvents.
     */
    private static void finishEvent(Event event) {
        event.currentIndex = 0;
        // A state 1 event becomes triggerable again by touch-up. A state 2 or 3 event keeps
        // triggered set, so runWaitingEvents and runType3Events do not restart it after it has
        // been finished this way.
        if (event.getState() == 1) {
            event.triggered = false;
        }
        else if (event.getState() == 0) {
            // A state 0 event is only marked not running. handleTouchDown clears triggered later,
            // once the toucher no longer overlaps it, so it cannot refire while the toucher stays
            // inside.
            event.running = false;
        }
        
        event.awaited = false;
        activeEvents.removeElement(event);
        Display.log(new StringBuffer("EventManager.update(清理事件成功 id为：)").append(event.eventId).toString());
    }

    /**
     * Each common event is reset to index 0 and cleared of awaited. The events stay in
     * commonEvents, so they start over from their first ord on the next update.
     */
    public final void finishCommonEvents() {
        for (int i = 0; i < commonEvents.size(); i++) {
            Event event = (Event) commonEvents.elementAt(i);
            finishEvent(event);
        }
    }

    /**
     * Returns -1 to keep running, 10 to stop for the frame or 11 to finish. A state 2 event loops:
     * with lastIndex 4, stepping from index 3 makes 4, the index goes back to 0 and the result is
     * 10. A state 1 event in the same place gets 11.
     */
    private static int advanceEventIndex(Event event) {
        event.currentIndex++;
        if (event.currentIndex < event.getLastIndex()) {
            return -1;
        }
        if (event.getState() == 2) {
            event.currentIndex = 0;
            return 10;
        }
        return 11;
    }

    /**
     * Checks map entries first, then sprite events. The first colliding, untriggered state 0 event
     * is handed to addActiveEvent and the method returns true, even if addActiveEvent rejected it.
     * Events that no longer collide and are not running have triggered cleared, which arms them
     * again. Events after the one that starts are not rearmed during that call.
     */
    public final boolean handleTouchDown(int x, int y, int width, int height, Actor source) {
        if (Battle.player != null && Battle.player.inputBlocked) {
            return false;
        }
        Vector entries = EntryList.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            Event event = (Event) entries.elementAt(i);
            if (event.getState() == 0) {
                if (event.collides(x, y, width, height, false)) {
                    if (!event.triggered) {
                        addActiveEvent(event);
                        return true;
                    }
                }
                else if (!event.running) {
                    event.triggered = false;
                }
            }
        }

        // source must not be null, since its spriteId is read for every sprite that has an event.
        Vector actors = Battle.sprites;
        int actorCount = actors.size();
        for (int i = 0; i < actorCount; i++) {
            Actor actor = (Actor) actors.elementAt(i);
            // The source actor's own event and actors with status.hidden set are skipped.
            if ((actor.spriteId != source.spriteId) && (actor.event != null)
                    && (actor.event.getState() == 0) && (!actor.status.hidden)) {
                if (actor.event.collides(x, y, width, height, true)) {
                    if (!actor.event.triggered) {
                        addActiveEvent(actor.event);
                        return true;
                    }
                }
                else if (!actor.event.running) {
                    actor.event.triggered = false;
                }
            }
        }

        return false;
    }

    /**
     * Starts the first colliding, untriggered state 1 event among entries, then among sprite
     * events, and returns true. Unlike touch-down, it clears no triggered flags here. State 1
     * events are armed again only by finishEvent.
     */
    public final boolean handleTouchUp(int x, int y, int width, int height, Actor source) {
        if ((Battle.player != null) && (Battle.player.inputBlocked)) {
            return false;
        }

        Vector entries = EntryList.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            Event event = (Event) entries.elementAt(i);
            if ((event.getState() == 1) && (event.collides(x, y, width, height, false)) && (!event.triggered)) {
                addActiveEvent(event);
                return true;
            }
        }

        Vector actors = Battle.sprites;
        int actorCount = actors.size();
        for (int i = 0; i < actorCount; i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if ((actor.event != null) && (actor.spriteId != source.spriteId) && (actor.event.getState() == 1)
                    && (!actor.status.hidden) && (actor.event.collides(x, y, width, height, true)) && (!actor.event.triggered)) {
                addActiveEvent(actor.event);
                return true;
            }
        }
        
        return false;
    }

    /**
     * Unlike the touch handlers, this starts every untriggered state 2 event it finds rather than
     * the first. update calls it only when activeEvents is empty.
     */
    private void runWaitingEvents() {
        Vector entries = EntryList.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            Event event = (Event) entries.elementAt(i);
            if (event.getState() == 2 && !event.triggered) {
                addActiveEvent(event);
            }
        }

        Vector actors = Battle.sprites;
        int actorCount = actors.size();
        for (int i = 0; i < actorCount; i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if ((actor.event != null) && (actor.event.getState() == 2) && (!actor.event.triggered)) {
                addActiveEvent(actor.event);
            }
        }
    }

    /**
     * Same scan as runWaitingEvents but for state 3. Nothing in update calls it, so these events
     * start only when this method is invoked.
     */
    public final void runType3Events() {
        Vector entries = EntryList.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            Event event = (Event) entries.elementAt(i);
            if (event.getState() == 3 && !event.triggered) {
                addActiveEvent(event);
            }
        }

        Vector actors = Battle.sprites;
        int actorCount = actors.size();
        for (int i = 0; i < actorCount; i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if ((actor.event != null) && (actor.event.getState() == 3) && (!actor.event.triggered)) {
                addActiveEvent(actor.event);
            }
        }
    }

    /**
     * Used by ord 700 on a map change. It empties activeEvents, closes the dialog and clears the
     * wait links and index of each loaded event. commonEvents, triggered, running, waitFrames and
     * the sprite wait flags are left unchanged.
     */
    public final void reset() {
        activeEvents.removeAllElements();
        messageBox.focus = false;
        int size = events.size();
        for (int i = 0; i < size; i++) {
            Event e = (Event) events.elementAt(i);
            e.waiting = false;
            e.awaitedId = 0;
            e.awaited = false;
            e.currentIndex = 0;
        }
    }

    /**
     * Operations 0 to 5 are set, add, subtract, multiply, divide and remainder. Other codes change
     * nothing. Example: with systemValues[2] at 17, operation 5 and value 5 leave 2. Operations 4
     * and 5 with a value of 0 throw ArithmeticException.
     */
    public static void setSystemValue(int index, int operation, int value) {
        switch (operation) {
            case 0: {
                systemValues[index] = value;
                break;
            }
            case 1: {
                systemValues[index] += value;
                break;
            }
            case 2: {
                systemValues[index] -= value;
                break;
            }
            case 3: {
                systemValues[index] *= value;
                break;
            }
            case 4: {
                systemValues[index] /= value;
                break;
            }
            case 5: {
                systemValues[index] %= value;
                break;
            }
        }
    }

    // 1: next ord at once, 2: stop for this frame, 3: next ord on the next frame,
    // 4: wait (leaves the event loop), 5: end the event, 0: unknown ord
    private int executeInstruction(Event event) {
        // A null current ord ends the event with code 5.
        if (event.getCurrentOrd() == null) {
            return 5;
        }

        // Every opcode from 200 to 299 goes to checkCondition with jumps on. An opcode in that
        // range with no case there never matches, so its block is skipped.
        if ((event.getCurrentOrd().opcode >= 200) && (event.getCurrentOrd().opcode <= 299)) {
            return this.checkCondition(event, event.getCurrentOrd(), true);
        }
        switch (event.getCurrentOrd().opcode) {
                // Code 3 moves past this ord. update then holds all events for the given number of
                // calls before the next ord runs.
                case 0: {
                    EventManager.waitFrames = event.getCurrentOrd().getInt(0);
                    return 3;
                }
                // Byte param 0 is the variable index, byte param 1 the operation code of
                // setSystemValue and int param 2 the operand.
                case 7: {
                    EventManager.setSystemValue(event.getCurrentOrd().getByte(0), event.getCurrentOrd().getByte(1), event.getCurrentOrd().getInt(2));
                    return 1;
                }
                case 8: {
                    Event target = Event.findByEventId(event.getCurrentOrd().getInt(0));
                    if (target != null) {
                        // Unlike addActiveEvent, this inserts at the front with no duplicate check
                        // and leaves triggered and running as they are. Every running event shifts
                        // one slot later in the vector.
                        EventManager.activeEvents.insertElementAt(target, 0);
                    }
                    else {
                        Display.log(new StringBuffer("EventManager.runEventOrd(调用某个事件指令时    没有找到 id为：)[").append(event.getCurrentOrd().getInt(0)).append("]的事件").toString());
                    }
                    return 1;
                }
                case 9: {
                    Event target = Event.findByEventId(event.getCurrentOrd().getInt(0));
                    if (target != null) {
                        // Makes this event wait on the target by marking the target awaited.
                        // Returning 4 stops this pass after the index moves past ord 9.
                        event.waiting = true;
                        event.awaitedId = target.eventId;
                        target.awaited = true;
                    }
                    else {
                        Display.log(new StringBuffer("EventManager.runEventOrd(等待某个事件结束指令时    没有找到 id为：)[").append(event.getCurrentOrd().getInt(0)).append("]的事件").toString());
                    }
                    return 4;
                }
                // Byte param 1 selects switch A, B or C of the event whose id is int param 0, and
                // byte param 2 is the new value. Any other selector changes nothing.
                case 10: {
                    Event target = Event.findByEventId(event.getCurrentOrd().getInt(0));
                    if (target != null) {
                        switch (event.getCurrentOrd().getByte(1)) {
                            case 0: {
                                target.switchA = event.getCurrentOrd().getByte(2);
                                break;
                            }
                            case 1: {
                                target.switchB = event.getCurrentOrd().getByte(2);
                                break;
                            }
                            case 2: {
                                target.switchC = event.getCurrentOrd().getByte(2);
                                break;
                            }
                        }
                    }
                    else {
                        Display.log(new StringBuffer("设置某个事件独立开关时  没找的id为   【").append(event.getCurrentOrd().getInt(0)).append(" 】的事件").toString());
                    }
                    return 1;
                }
                // Same as ord 10 but for this event's own switches, with the selector in byte
                // param 0 and the value in byte param 1.
                case 11: {
                    switch (event.getCurrentOrd().getByte(0)) {
                        case 0: {
                            event.switchA = event.getCurrentOrd().getByte(1);
                            break;
                        }
                        case 1: {
                            event.switchB = event.getCurrentOrd().getByte(1);
                            break;
                        }
                        case 2: {
                            event.switchC = event.getCurrentOrd().getByte(1);
                            break;
                        }
                    }
                    return 1;
                }
                // No duplicate check: an event added twice is run twice per update.
                case 12: {
                    Event target = Event.findByEventId(event.getCurrentOrd().getInt(0));
                    if (target != null) {
                        EventManager.commonEvents.addElement(target);
                    }
                    else {
                        Display.log(new StringBuffer("EventManager.runEventOrd(添加某个事件到公共运行器中 时 没有找到 id为：[").append(event.getCurrentOrd().getInt(0)).append("]的事件").toString());
                    }
                    return 1;
                }
                // Vector.removeElement removes only the first occurrence, so an event added twice
                // needs two of these ords.
                case 13: {
                    Event target = Event.findByEventId(event.getCurrentOrd().getInt(0));
                    if (target != null) {
                        EventManager.commonEvents.removeElement(target);
                    }
                    else {
                        Display.log(new StringBuffer("EventManager.runEventOrd(删除公共运行器中某个事件 时 没有找到 id为：[").append(event.getCurrentOrd().getInt(0)).append("]的事件").toString());
                    }
                    return 1;
                }
                // Resets the common events but keeps them registered, so they restart from their
                // first ords.
                case 14: {
                    finishCommonEvents();
                    return 1;
                }
                // Presses the key mapped from byte param 0 using the same table as condition 202.
                // Code 19 does nothing and unknown codes print a message. Returning 3 makes the
                // next ord wait one frame.
                case 15: {
                    byte key = event.getCurrentOrd().getByte(0);
                    switch (key) {
                        case 0: {
                            KeyFlags.pressFlag(KeyFlags.BIT_5);
                            break;
                        }
                        case 1: {
                            KeyFlags.pressFlag(KeyFlags.BIT_6);
                            break;
                        }
                        case 2: {
                            KeyFlags.pressFlag(KeyFlags.BIT_4);
                            break;
                        }
                        case 3: {
                            KeyFlags.pressFlag(KeyFlags.BIT_2);
                            break;
                        }
                        case 4: {
                            KeyFlags.pressFlag(KeyFlags.BIT_3);
                            break;
                        }
                        case 5: {
                            KeyFlags.pressFlag(KeyFlags.BIT_0);
                            break;
                        }
                        case 6: {
                            KeyFlags.pressFlag(KeyFlags.BIT_1);
                            break;
                        }
                        case 7: {
                            KeyFlags.pressFlag(KeyFlags.NUM_1);
                            break;
                        }
                        case 8: {
                            KeyFlags.pressFlag(KeyFlags.NUM_2);
                            break;
                        }
                        case 9: {
                            KeyFlags.pressFlag(KeyFlags.NUM_3);
                            break;
                        }
                        case 10: {
                            KeyFlags.pressFlag(KeyFlags.NUM_4);
                            break;
                        }
                        case 11: {
                            KeyFlags.pressFlag(KeyFlags.NUM_5);
                            break;
                        }
                        case 12: {
                            KeyFlags.pressFlag(KeyFlags.NUM_6);
                            break;
                        }
                        case 13: {
                            KeyFlags.pressFlag(KeyFlags.NUM_7);
                            break;
                        }
                        case 14: {
                            KeyFlags.pressFlag(KeyFlags.NUM_8);
                            break;
                        }
                        case 15: {
                            KeyFlags.pressFlag(KeyFlags.NUM_9);
                            break;
                        }
                        case 16: {
                            KeyFlags.pressFlag(KeyFlags.NUM_0);
                            break;
                        }
                        case 17: {
                            KeyFlags.pressFlag(KeyFlags.STAR);
                            break;
                        }
                        case 18: {
                            KeyFlags.pressFlag(KeyFlags.POUND);
                            break;
                        }
                        case 19: {
                            break;
                        }
                        case 20: {
                            KeyFlags.pressFlag(KeyFlags.NUM_4 | KeyFlags.BIT_2);
                            break;
                        }
                        case 21: {
                            KeyFlags.pressFlag(KeyFlags.NUM_6 | KeyFlags.BIT_3);
                            break;
                        }
                        case 22: {
                            KeyFlags.pressFlag(KeyFlags.NUM_2 | KeyFlags.BIT_0);
                            break;
                        }
                        case 23: {
                            KeyFlags.pressFlag(KeyFlags.NUM_8 | KeyFlags.BIT_1);
                            break;
                        }
                        case 24: {
                            KeyFlags.pressFlag(KeyFlags.NUM_5 | KeyFlags.BIT_4);
                            break;
                        }
                        default: {
                            System.out.println("EventManager.eventInputKey(执行按键精灵时没有找到  对应的 键值)");
                            break;
                        }
                    }
                    return 3;
                }
                // Ord 16 turns input on. Ord 17 turns it on when byte param 0 is 0 and off for any
                // other value.
                case 16: {
                    GameCanvas.inputEnabled = true;
                    return 1;
                }
                case 17: {
                    if (event.getCurrentOrd().getByte(0) == 0) {
                        GameCanvas.inputEnabled = true;
                    }
                    else {
                        GameCanvas.inputEnabled = false;
                    }
                    return 1;
                }
                // Resets the text position, opens a type 0 dialog anchored by byte param 1 and
                // returns 3, so the event resumes at the next ord once the box closes.
                case 500: {
                    TextRenderer.charIndex = 0;
                    this.messageBox.setDialog(event.getCurrentOrd().getString(0), (byte) 0, (byte) -1, (byte) 0, 0, (byte) 0, null, null);
                    this.messageBox.setAnchor(event.getCurrentOrd().getByte(1));
                    this.messageBox.focus = true;
                    return 3;
                }
                // A type 3 dialog whose two extra bytes come from params 1 and 2. No anchor is set
                // here.
                case 501: {
                    TextRenderer.charIndex = 0;
                    this.messageBox.setDialog(event.getCurrentOrd().getString(0), (byte) 3, event.getCurrentOrd().getByte(1), event.getCurrentOrd().getByte(2), 0, (byte) 0, null, null);
                    this.messageBox.focus = true;
                    return 3;
                }
                // A type 4 dialog that takes int param 1. The text position is not reset for this
                // type.
                case 502: {
                    this.messageBox.setDialog(event.getCurrentOrd().getString(0), (byte) 4, (byte) -1, (byte) 0, event.getCurrentOrd().getInt(1), (byte) 0, null, null);
                    this.messageBox.focus = true;
                    return 3;
                }
                // A type 5 dialog with empty text, taking int param 0 and byte param 1.
                case 503: {
                    this.messageBox.setDialog("", (byte) 5, (byte) -1, (byte) 0, event.getCurrentOrd().getInt(0), event.getCurrentOrd().getByte(1), null, null);
                    this.messageBox.focus = true;
                    return 3;
                }
                // Loads the curtain effect before opening a type 2 dialog.
                case 504: {
                    ScreenEffects.loadCurtain();
                    this.messageBox.setDialog(event.getCurrentOrd().getString(0), (byte) 2, (byte) -1, (byte) 0, 0, (byte) 0, null, null);
                    this.messageBox.focus = true;
                    return 3;
                }
                // Byte param 0 of 0 shows the box content and any other value hides it. Code 1
                // lets the next ord run in the same frame.
                case 505: {
                    if (event.getCurrentOrd().getByte(0) == 0) {
                        this.messageBox.showContent = true;
                    }
                    else {
                        this.messageBox.showContent = false;
                    }
                    return 1;
                }
                // The bounds are set before setDialog, from int params 1 to 4, and then a type 6
                // dialog opens.
                case 506: {
                    this.messageBox.setBounds(event.getCurrentOrd().getInt(1), event.getCurrentOrd().getInt(2), event.getCurrentOrd().getInt(3), event.getCurrentOrd().getInt(4));
                    this.messageBox.setDialog(event.getCurrentOrd().getString(0), (byte) 6, (byte) -1, (byte) 0, 0, (byte) 0, null, null);
                    this.messageBox.focus = true;
                    return 3;
                }
                // Ord 507 sets the box effect and ord 508 loads a cached image from two strings.
                // Neither opens the box, so the event goes straight on.
                case 507: {
                    this.messageBox.setEffect(event.getCurrentOrd().getByte(0), event.getCurrentOrd().getByte(1));
                    return 1;
                }
                case 508: {
                    DialogPanel.loadCachedImage(event.getCurrentOrd().getString(0), event.getCurrentOrd().getString(1));
                    return 1;
                }
                // The digit image is loaded once and reused. Then the value index and draw
                // position are stored for paint.
                case 509: {
                    if (this.numberImage == null) {
                        try {
                            this.numberImage = Image.createImage("/engine/systemimg/numXXX.png");
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    EventManager.numberShown = true;
                    this.numberValueIndex = event.getCurrentOrd().getByte(0);
                    this.drawX = event.getCurrentOrd().getShort(1);
                    this.drawY = event.getCurrentOrd().getShort(2);
                    return 1;
                }
                case 510: {
                    EventManager.numberShown = false;
                    return 1;
                }
                // The speaker name from npcNames, chosen by byte param 1, is put before the text
                // with the markup shown. Byte param 2 anchors the box, and TextRenderer.dirty is
                // set so the new text is laid out again.
                case 511: {
                    TextRenderer.charIndex = 0;
                    String text = new StringBuffer("$c02").append(EventManager.npcNames[event.getCurrentOrd().getByte(1)]).append(":$c00$n").append(event.getCurrentOrd().getString(0)).toString();
                    this.messageBox.setDialog(text, (byte) 0, (byte) -1, (byte) 0, 0, (byte) 0, null, null);
                    this.messageBox.setAnchor(event.getCurrentOrd().getByte(2));
                    TextRenderer.dirty = true;
                    this.messageBox.focus = true;
                    return 3;
                }
                // The same as ord 511, but the name index is byte param 3 and the dialog is type 3
                // with extra bytes from params 1 and 2.
                case 512: {
                    TextRenderer.charIndex = 0;
                    String text = new StringBuffer("$c02").append(EventManager.npcNames[event.getCurrentOrd().getByte(3)]).append(":$c00$n").append(event.getCurrentOrd().getString(0)).toString();
                    this.messageBox.setDialog(text, (byte) 3, event.getCurrentOrd().getByte(1), event.getCurrentOrd().getByte(2), 0, (byte) 0, null, null);
                    TextRenderer.dirty = true;
                    this.messageBox.focus = true;
                    return 3;
                }
                // Byte param 0 of 1 loads the curtain and shows the overlay. Any other value
                // releases the curtain and clears both overlay flags.
                case 513: {
                    if (event.getCurrentOrd().getByte(0) == 1) {
                        ScreenEffects.loadCurtain();
                        DialogPanel.showOverlay = true;
                    }
                    else {
                        ScreenEffects.releaseCurtain();
                        DialogPanel.showOverlay = false;
                        DialogPanel.fillScreen = false;
                    }
                    return 1;
                }
                // scrollDone is set, the slot index comes from byte param 1, and a type 9 dialog
                // is opened with two extra strings from params 2 and 3.
                case 514: {
                    TextRenderer.scrollDone = true;
                    this.messageBox.slotIndex = event.getCurrentOrd().getByte(1);
                    this.messageBox.setDialog(event.getCurrentOrd().getString(0), (byte) 9, (byte) -1, (byte) 0, 0, (byte) 0, event.getCurrentOrd().getString(2), event.getCurrentOrd().getString(3));
                    this.messageBox.focus = true;
                    return 3;
                }
                case 515: {
                    DialogPanel.setTextMode(event.getCurrentOrd().getByte(0));
                    return 1;
                }
                // Any positive flag turns auto mode on. The delay byte is passed in both cases.
                case 516: {
                    byte autoFlag = event.getCurrentOrd().getByte(0);
                    byte delay = event.getCurrentOrd().getByte(1);
                    if (autoFlag > 0) {
                        DialogPanel.setAutoMode(true, delay);
                    }
                    else {
                        DialogPanel.setAutoMode(false, delay);
                    }
                    return 1;
                }
                // The chat image number is stored on the panel before loadChatImage reads it.
                case 517: {
                    this.messageBox.setDialog(event.getCurrentOrd().getString(0), (byte) 10, (byte) -1, (byte) 0, 0, (byte) 0, null, null);
                    this.messageBox.chatImageNumber = event.getCurrentOrd().getByte(1);
                    DialogPanel.loadChatImage(this.messageBox.chatImageNumber);
                    this.messageBox.focus = true;
                    return 3;
                }
                case 518: {
                    if (event.getCurrentOrd().getByte(0) == 1) {
                        DialogPanel.fillScreen = true;
                    }
                    else {
                        DialogPanel.fillScreen = false;
                    }
                    return 1;
                }
                // The spawn point swaps the parameter order: spawnX comes from int param 2 and
                // spawnY from int param 1, each times 24. Example: params 3 and 5 give spawnX 120
                // and spawnY 72. reset then clears the running events, and code 2 stops without
                // advancing.
                case 700: {
                    GameMap.currentMapName = event.getCurrentOrd().getString(0);
                    GameMap.spawnX = event.getCurrentOrd().getInt(2) * 24;
                    GameMap.spawnY = event.getCurrentOrd().getInt(1) * 24;
                    GameMap.spawnAction = event.getCurrentOrd().getByte(3);
                    EventManager.gameCanvas.startLoading(2);
                    reset();
                    return 2;
                }
                // Ords 701 to 704 and 706 start a transition or move the view and then continue in
                // the same frame.
                case 701: {
                    ScreenTransition.start(event.getCurrentOrd().getByte(0), false);
                    return 1;
                }
                case 702: {
                    GameMap.instance.setViewPoint(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getInt(1));
                    return 1;
                }
                case 703: {
                    GameMap.instance.moveViewToSprite(event.getCurrentOrd().getInt(0));
                    return 1;
                }
                case 704: {
                    GameMap.instance.focusSpriteById(event.getCurrentOrd().getInt(0));
                    return 1;
                }
                // Code 3 moves past this ord, and update holds every event until the map reports
                // scrollOk.
                case 705: {
                    GameMap.instance.waitForScroll = true;
                    GameMap.scrollOk = false;
                    return 3;
                }
                case 706: {
                    GameMap.instance.focusMainRole();
                    return 1;
                }
                // The first argument is true for any byte param 0 other than 1. Ord 708 uses != 0
                // instead, so the two ords invert the byte differently.
                case 707: {
                    TileLayer.setBlockFlag(event.getCurrentOrd().getByte(0) != 1, event.getCurrentOrd().getInt(1), event.getCurrentOrd().getInt(2), event.getCurrentOrd().getInt(3), event.getCurrentOrd().getInt(4), event.getCurrentOrd().getByte(5));
                    return 1;
                }
                // After flipping, layer 1 is reset so that its view is redrawn.
                case 708: {
                    TileLayer.flipBlockSign(event.getCurrentOrd().getByte(0) != 0, event.getCurrentOrd().getInt(1), event.getCurrentOrd().getInt(2), event.getCurrentOrd().getInt(3), event.getCurrentOrd().getInt(4), event.getCurrentOrd().getByte(5));
                    ((TileLayer) GameMap.instance.getTileLayer((byte) 1)).resetView();
                    return 1;
                }
                // Any nonzero byte stores 1. Ords 710 and 711 return 3, so the next ord waits a
                // frame.
                case 709: {
                    GameMenu.inputMode = ((event.getCurrentOrd().getByte(0) == 0) ? 0 : 1);
                    return 1;
                }
                case 710: {
                    GameMenu.combatEnabled = ((event.getCurrentOrd().getByte(0) == 0) ? 0 : 1);
                    return 3;
                }
                case 711: {
                    GameMenu.gameActive = event.getCurrentOrd().getByte(0);
                    return 3;
                }
                // The static setTileSign runs only when layer 1 exists.
                case 712: {
                    TileLayer tileLayer = (TileLayer) GameMap.instance.getTileLayer((byte) 1);
                    if (tileLayer != null) {
                        TileLayer.setTileSign(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getInt(1), event.getCurrentOrd().getByte(2));
                    }
                    return 1;
                }
                // The tile value is written only when the layer with id byte param 0 has layerType
                // 1. Otherwise a log line is written and the event continues.
                case 713: {
                    Layer layer = GameMap.instance.getLayerById(event.getCurrentOrd().getByte(0));
                    if (layer != null) {
                        if (layer.layerType == 1) {
                            TileLayer.setTileValue(event.getCurrentOrd().getInt(1), event.getCurrentOrd().getInt(2), event.getCurrentOrd().getByte(3));
                        }
                        else {
                            Display.log("EventManager.runEventOrd(！！！！！！！！！！你输入的   id   不是 格子层)");
                        }
                    }
                    return 1;
                }
                case 1000: {
                    Actor actor = Battle.findSprite(event.getCurrentOrd().getShort(0));
                    if (actor != null) {
                        StatusFlags status = actor.getStatus();
                        // Parameter 1 is expected to hold a route. Locking it is what makes
                        // ord 1001 wait until the route completes.
                        status.route = (ShortPairData) event.getCurrentOrd().params[1];
                        status.route.locked = true;
                        status.route.running = true;
                    }
                    return 1;
                }
                // Ord 1000 must have locked the route of the same sprite first. Otherwise update
                // ends this wait on the next poll.
                case 1001: {
                    EventManager.moveWaitPending = true;
                    EventManager.moveWaitId = event.getCurrentOrd().getInt(0);
                    return 3;
                }
                // Each sprite ord from here to 1016 passes sprite id int param 0 to Battle and
                // returns 1, so a run of them completes in a single frame.
                case 1002: {
                    Battle.removeSprite(event.getCurrentOrd().getInt(0));
                    return 1;
                }
                case 1004: {
                    RotatingStar image = new RotatingStar();
                    image.active = false;
                    // The arguments are the id in int param 0, a string in param 1 and two ints in
                    // params 2 and 3, passed on as read.
                    Battle.addSprite(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getString(1), event.getCurrentOrd().getInt(2), event.getCurrentOrd().getInt(3));
                    return 1;
                }
                case 1005: {
                    Battle.hideSprite(event.getCurrentOrd().getInt(0));
                    return 1;
                }
                case 1006: {
                    Battle.showSprite(event.getCurrentOrd().getInt(0));
                    return 1;
                }
                case 1007: {
                    Battle.selectSprite(event.getCurrentOrd().getInt(0));
                    return 1;
                }
                case 1008: {
                    Battle.setSpriteState(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getByte(1));
                    return 1;
                }
                case 1009: {
                    Battle.turnSprite(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getByte(1));
                    return 1;
                }
                case 1010: {
                    Battle.setSpriteFrame(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getByte(1));
                    return 1;
                }
                case 1011: {
                    Battle.moveSprite(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getInt(1), event.getCurrentOrd().getInt(2));
                    return 1;
                }
                case 1012: {
                    Battle.setSpriteActive(event.getCurrentOrd().getInt(0), event.getCurrentOrd().isFalse(1));
                    return 1;
                }
                case 1013: {
                    Battle.playSpriteAnim(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getString(1));
                    return 1;
                }
                // Removes a map entry by id. The entry then no longer takes part in the touch
                // scans or in runWaitingEvents.
                case 1014: {
                    EntryList.removeById(event.getCurrentOrd().getInt(0));
                    return 1;
                }
                case 1015: {
                    Battle.nextSpriteAction(event.getCurrentOrd().getInt(0));
                    return 1;
                }
                case 1016: {
                    Battle.prevSpriteAction(event.getCurrentOrd().getInt(0));
                    return 1;
                }
                // Parameters 1 and 2 count as true only when they equal 1. For the sprite with id
                // -100 while listFocus is set, the HUD and minimap are shifted back, undoing what
                // condition 207 shifts.
                case 1017: {
                    int actorId = event.getCurrentOrd().getInt(0);
                    boolean firstFlag = event.getCurrentOrd().getInt(1) == 1;
                    boolean secondFlag = event.getCurrentOrd().getInt(2) == 1;
                    int firstValue = event.getCurrentOrd().getInt(3);
                    int secondValue = event.getCurrentOrd().getInt(4);
                    Actor actor = null;
                    for (int i = 0; i < Battle.sprites.size(); i++) {
                        if (((Actor) Battle.sprites.elementAt(i)).spriteId == actorId) {
                            actor = (Actor) Battle.sprites.elementAt(i);
                            break;
                        }
                    }

                    if (actor != null) {
                        actor.setProperty(firstFlag, secondFlag, firstValue, secondValue);
                        if (actor.spriteId == -100 && EventManager.gameCanvas.mainScene.listFocus) {
                            EventManager.gameCanvas.mainScene.shiftHud(false);
                            EventManager.gameCanvas.mainScene.shiftMinimap(false);
                        }
                    }
                    return 3;
                }
                // Looks for the sprite by a linear scan of Battle.sprites. A missing sprite only
                // logs.
                case 1018: {
                    int actorId = event.getCurrentOrd().getInt(0);
                    int itemId = event.getCurrentOrd().getInt(1);
                    Actor actor = null;
                    for (int i = 0; i < Battle.sprites.size(); i++) {
                        if (((Actor) Battle.sprites.elementAt(i)).spriteId == actorId) {
                            actor = (Actor) Battle.sprites.elementAt(i);
                            break;
                        }
                    }

                    if (actor != null) {
                        actor.equipItem(itemId);
                    }
                    else {
                        Display.log(new StringBuffer("EVENT_给精灵装备物品:").append(actorId).append("号精灵未找到！").toString());
                    }
                    return 1;
                }
                // Properties 0 and 1 are read with the flag set to true and all others with false,
                // and the result is stored in systemValues at int param 2.
                case 1019: {
                    int actorId = event.getCurrentOrd().getInt(0);
                    int property = event.getCurrentOrd().getInt(1);
                    int valueIndex = event.getCurrentOrd().getInt(2);
                    Actor actor = null;
                    for (int i = 0; i < Battle.sprites.size(); i++) {
                        if (((Actor) Battle.sprites.elementAt(i)).spriteId == actorId) {
                            actor = (Actor) Battle.sprites.elementAt(i);
                            break;
                        }
                    }

                    if (actor != null) {
                        if ((property == 0) || (property == 1)) {
                            EventManager.systemValues[valueIndex] = actor.getProperty(property, true);
                        }
                        else {
                            EventManager.systemValues[valueIndex] = actor.getProperty(property, false);
                        }

                        Display.log(new StringBuffer("systemIntValues[").append(valueIndex).append("]=").append(EventManager.systemValues[valueIndex]).toString());
                    }
                    else {
                        Display.log(new StringBuffer("EVENT_得到精灵属性:").append(actorId).append("号精灵未找到！").toString());
                    }
                    return 1;
                }
                // Writes the skill into the first slot holding -1. With no free slot nothing
                // changes, and a skill already known is added again if a slot is free.
                case 1020: {
                    int actorId = event.getCurrentOrd().getInt(0);
                    int skillId = event.getCurrentOrd().getInt(1);
                    Actor actor = null;
                    for (int i = 0; i < Battle.sprites.size(); i++) {
                        if (((Actor) Battle.sprites.elementAt(i)).spriteId == actorId) {
                            actor = (Actor) Battle.sprites.elementAt(i);
                            break;
                        }
                    }

                    if (actor != null) {
                        for (int i = 0; i < actor.skillData.length; i++) {
                            if (actor.skillData[i] == -1) {
                                actor.skillData[i] = (short) skillId;
                                break;
                            }
                        }
                    }
                    else {
                        Display.log(new StringBuffer("EVENT_设置精灵魔法:").append(actorId).append("号精灵未找到！").toString());
                    }

                    return 3;
                }
                // A skill id of -1 empties every slot. Otherwise the matching slot is removed and
                // the rest shift left. Example: [4,7,9,-1] with 7 gives [4,9,-1,-1]. If the skill
                // is not found, the array is unchanged.
                case 1021: {
                    int actorId = event.getCurrentOrd().getInt(0);
                    int skillId = event.getCurrentOrd().getInt(1);
                    Actor actor = null;
                    for (int i = 0; i < Battle.sprites.size(); i++) {
                        if (((Actor) Battle.sprites.elementAt(i)).spriteId == actorId) {
                            actor = (Actor) Battle.sprites.elementAt(i);
                            break;
                        }
                    }

                    if (actor != null) {
                        if (skillId == -1) {
                            for (int i = 0; i < actor.skillData.length; i++) {
                                actor.skillData[i] = -1;
                            }
                        }
                        else {
                            boolean found = false;
                            for (int i = 0; i < actor.skillData.length; i++) {
                                if (actor.skillData[i] == skillId) {
                                    found = true;
                                    actor.skillData[i] = -1;
                                }

                                // shift the following skills down one slot; the last slot is left empty
                                if (found && i < actor.skillData.length - 1) {
                                    actor.skillData[i] = actor.skillData[i + 1];
                                }
                                else if (found) {
                                    actor.skillData[i] = -1;
                                }

                                // skillId indexes magicSlots directly, so it must be within
                                // that array.
                                Battle.player.magicSlots[skillId] = -1;
                            }

                            // Afterwards the menu's magic page is refilled with 1, 2, 3 and so on,
                            // whatever it held before.
                            for (int i = 0; i < GameMenu.activeMagic.length; i++) {
                                GameMenu.activeMagic[i] = (short) (i + 1);
                            }
                        }
                    }
                    else {
                        Display.log(new StringBuffer("EVENT_遗忘精灵魔法:").append(actorId).append("号精灵未找到！").toString());
                    }

                    return 3;
                }
                case 1022: {
                    // magicId must not end in 0, because its last digit less one gives the page
                    // index, so 20 would give -1. When there is no player, magicSlots is skipped
                    // but the page is still written.
                    int slot = event.getCurrentOrd().getInt(0);
                    int magicId = event.getCurrentOrd().getInt(1);
                    if (Battle.player != null) {
                        Battle.player.magicSlots[slot] = (byte) magicId;
                    }

                    // The page cell is the id's last decimal digit less one: 23 goes to cell 2. The value
                    // stored in magicSlots is cut to a byte.
                    GameMenu.activeMagic[magicId % 10 - 1] = (short) magicId;
                    return 3;
                }
                // Passes effect id int param 0 and value int param 1 to the player's addItem with
                // true, and skips when there is no player.
                case 1023: {
                    int effectId = event.getCurrentOrd().getInt(0);
                    int effectValue = event.getCurrentOrd().getInt(1);
                    if (Battle.player != null) {
                        Battle.player.addItem(effectId, effectValue, true);
                    }

                    return 3;
                }
                case 1024: {
                    // All entries become -1 before the comma list is copied in. The list must not
                    // have more entries than shopStock, and each entry must parse as a short.
                    for (int i = 0; i < GameMenu.shopStock.length; i++) {
                        GameMenu.shopStock[i] = -1;
                    }

                    String[] parts = AniData.split(event.getCurrentOrd().getString(0), ',');
                    for (int i = 0; i < parts.length; i++) {
                        GameMenu.shopStock[i] = Short.parseShort(parts[i]);
                    }

                    return 3;
                }
                // The same parse as ord 1024 but into npcShopStock, after which the menu switches
                // to mode 14.
                case 1025: {
                    for (int i = 0; i < GameMenu.npcShopStock.length; i++) {
                        GameMenu.npcShopStock[i] = -1;
                    }

                    String[] parts = AniData.split(event.getCurrentOrd().getString(0), ',');
                    for (int i = 0; i < parts.length; i++) {
                        GameMenu.npcShopStock[i] = Short.parseShort(parts[i]);
                    }

                    GameMenu.setMode((byte) 14);
                    return 1;
                }
                // Appends with none of the checks in addActiveEvent: there is no pending ord test,
                // no duplicate check, and triggered and running are left as they are.
                case 1026: {
                    Event target = Event.findByEventId(event.getCurrentOrd().getInt(0));
                    if (target != null) {
                        EventManager.activeEvents.addElement(target);
                    }
                    else {
                        Display.log(new StringBuffer("EventManager.runEventOrd(EVENT_添加某个事件到运行中   时       没有找到 id为：[").append(event.getCurrentOrd().getInt(0)).append("]的事件").toString());
                    }
                    return 1;
                }
                // Code 3 moves on, and update holds every event until the sprite's animation
                // reports finished.
                case 1027: {
                    EventManager.animationWaitPending = true;
                    EventManager.animationWaitId = event.getCurrentOrd().getInt(0);
                    return 3;
                }
                // Sets the sprite's loop start frame from short param 1. A missing sprite only
                // logs.
                case 1028: {
                    Actor actor = Battle.findSprite(event.getCurrentOrd().getInt(0));
                    if (actor != null) {
                        actor.sprite.setLoopFrame(event.getCurrentOrd().getShort(1));
                    }
                    else {
                        Display.log(new StringBuffer("EventManager.runEventOrd(设置某个精灵帧开始循环偏移量   时  没有找到  精灵 id为：[").append(event.getCurrentOrd().getInt(0)).append("]的精灵").toString());
                    }
                    return 1;
                }
                // The count is stored only while the sprite with id -100 exists. Otherwise the
                // variable keeps its old value.
                case 1029: {
                    int goodsIndex = event.getCurrentOrd().getInt(0);
                    int valueIndex = event.getCurrentOrd().getInt(1);
                    Actor mainRole = null;
                    for (int i = 0; i < Battle.sprites.size(); i++) {
                        if (((Actor) Battle.sprites.elementAt(i)).spriteId == -100) {
                            mainRole = (Actor) Battle.sprites.elementAt(i);
                            break;
                        }
                    }

                    if (mainRole != null) {
                        EventManager.systemValues[valueIndex] = ActionTable.countOf(goodsIndex);
                    }

                    return 3;
                }
                case 1030: {
                    GameMenu.resetOnExit = (event.getCurrentOrd().getByte(0) == 1);
                    return 3;
                }
                case 1031: {
                    int actorId = event.getCurrentOrd().getInt(0);
                    int level = event.getCurrentOrd().getInt(1);
                    Actor actor = null;
                    for (int i = 0; i < Battle.sprites.size(); i++) {
                        if (((Actor) Battle.sprites.elementAt(i)).spriteId == actorId) {
                            actor = (Actor) Battle.sprites.elementAt(i);
                            break;
                        }
                    }

                    // An actor with this spriteId is expected to exist; there is no not-found branch
                    // here.
                    actor.status.speed = level;
                    return 3;
                }
                // Starts loading with mode 1, ends every common event, hides the number overlay
                // and sets resetOnExit.
                case 1032: {
                    EventManager.gameCanvas.startLoading(1);
                    EventManager.INSTANCE.finishCommonEvents();
                    numberShown = false;
                    GameMenu.resetOnExit = true;
                    return 3;
                }
                // A value of 1 sets locked and keeps inputBlocked. A value of 0 clears both. Any
                // other value clears locked and keeps inputBlocked. The cast expects the sprite
                // with id -100 to be a PlayerActor.
                case 1034: {
                    Actor mainRole = null;
                    for (int i = 0; i < Battle.sprites.size(); i++) {
                        if (((Actor) Battle.sprites.elementAt(i)).spriteId == -100) {
                            mainRole = (Actor) Battle.sprites.elementAt(i);
                            break;
                        }
                    }

                    if (mainRole != null) {
                        ((PlayerActor) mainRole).locked = (event.getCurrentOrd().getInt(0) == 1);
                        ((PlayerActor) mainRole).inputBlocked = event.getCurrentOrd().getInt(0) == 0 ? false : ((PlayerActor) mainRole).inputBlocked;
                    }

                    return 3;
                }
                // Ords 1035 and 1036 write kind and subKind on the sprite, and do nothing when it
                // is missing.
                case 1035: {
                    int actorId = event.getCurrentOrd().getInt(0);
                    int kind = event.getCurrentOrd().getInt(1);
                    Actor actor = Battle.findSprite(actorId);
                    if (actor != null) {
                        actor.kind = (short) kind;
                    }
                    return 1;
                }
                case 1036: {
                    Actor actor = Battle.findSprite(event.getCurrentOrd().getInt(0));
                    if (actor != null) {
                        actor.subKind = event.getCurrentOrd().getShort(1);
                    }
                    return 1;
                }
                case 1037: {
                    applyCostumes(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getInt(1), event.getCurrentOrd().getInt(2), event.getCurrentOrd().getInt(3), event.getCurrentOrd().getInt(4));
                    return 1;
                }
                case 1038: {
                    Battle.setSpriteFacing(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getByte(1));
                    return 1;
                }
                // Clears the ActionTable counts and the player's item ids together, so later goods
                // counts read from ActionTable fall to whatever its cleared state gives.
                case 1039: {
                    if (Battle.player != null) {
                        ActionTable.clear();
                        Battle.player.itemIds.removeAllElements();
                        System.out.println("背包已清空");
                    }

                    return 3;
                }
                case 1040: {
                    EventManager.clearSlots();
                    return 3;
                }
                // Code 3 then advances the index, so the event resumes at index 1 on the next
                // frame rather than at 0.
                case 2000: {
                    event.currentIndex = 0;
                    return 3;
                }
                // Ord 2001 ends this event. Ord 2002 finishes the event whose id is given, and
                // then ends this event as well.
                case 2001: {
                    return 5;
                }
                case 2002: {
                    Event target = Event.findByEventId(event.getCurrentOrd().getInt(0));
                    if (target != null) {
                        EventManager.finishEvent(target);
                    }
                    else {
                        Display.log(new StringBuffer("EventManager.runEventOrd(根据id跳出整个事件指令时    没有找到 id为：)[").append(event.getCurrentOrd().getInt(0)).append("]的事件").toString());
                    }
                    return 5;
                }
                // One is subtracted because code 1 adds one back. Example: param 6 becomes 5, then
                // 6. Params 0 and 1 both clamp to 0 and land on index 1.
                case 2003: {
                    int index = event.getCurrentOrd().getShort(0) - 1;
                    if (index <= 0) {
                        index = 0;
                    }
                    event.currentIndex = index;
                    return 1;
                }
                // Sets the other event's index directly, with no subtraction, and negative values
                // clamp to 0. This event goes on at its next ord.
                case 2004: {
                    int targetId = event.getCurrentOrd().getInt(0);
                    Event target = Event.findByEventId(targetId);
                    if (target != null) {
                        short index = event.getCurrentOrd().getShort(1);
                        if (index <= 0) {
                            index = 0;
                        }

                        target.currentIndex = index;
                    }
                    else {
                        Display.log(new StringBuffer("运行     某个事件指令跳转      时       没有找到id 为：").append(targetId).append("的事件").toString());
                    }
                    return 1;
                }
                // Ord 3001 plays music byte param 0 with loop byte param 1. Ord 3002 releases the
                // player, and a MediaException is only printed.
                case 3001: {
                    byte music = event.getCurrentOrd().getByte(0);
                    byte loop = event.getCurrentOrd().getByte(1);
                    EventManager.gameCanvas.musicPlayer.play(music, loop);
                    return 1;
                }
                case 3002: {
                    try {
                        EventManager.gameCanvas.musicPlayer.release();
                    }
                    catch (MediaException e) {
                        e.printStackTrace();
                    }
                    return 1;
                }
                // Mode 0 creates a new ScreenEffects from the two ints and marks it active. Any
                // other mode drops it.
                case 4001: {
                    int mode = event.getCurrentOrd().getInt(0);
                    int first = event.getCurrentOrd().getInt(1);
                    int second = event.getCurrentOrd().getInt(2);
                    if (mode == 0) {
                        ScreenEffects.instance = new ScreenEffects(first, second);
                        ScreenEffects.active = true;
                    }
                    else {
                        ScreenEffects.instance = null;
                        ScreenEffects.active = false;
                    }
                    return 1;
                }
                // Ords 4002 to 4005 start a flash, shake, wave or blur with their parameters and
                // continue.
                case 4002: {
                    ScreenEffects.startFlash(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getInt(1), event.getCurrentOrd().getInt(2));
                    return 1;
                }
                case 4003: {
                    ScreenEffects.startShake(event.getCurrentOrd().getShort(0));
                    return 1;
                }
                case 4004: {
                    ScreenEffects.startWave(event.getCurrentOrd().getInt(0));
                    return 1;
                }
                case 4005: {
                    ScreenEffects.startBlur(event.getCurrentOrd().getInt(0));
                    return 1;
                }
                // Mode 0 loads the overlay image once and shows it. Any other mode hides it and
                // drops the image before asking for garbage collection.
                case 4006: {
                    int mode = event.getCurrentOrd().getInt(0);
                    if (mode == 0) {
                        if (ScreenEffects.guangImage == null) {
                            ScreenEffects.guangImage = Display.loadImage("/engine/systemimg/guang.png");
                        }

                        ScreenEffects.overlayVisible = true;
                    }
                    else {
                        ScreenEffects.overlayVisible = false;
                        ScreenEffects.guangImage = null;
                        System.gc();
                    }
                    return 1;
                }
                // The cloud area is set up in map coordinates by adding Layer.offsetX and offsetY
                // to the stored origin. Turning it off moves the origin to -100 and the size to 0.
                case 4007: {
                    int mode = event.getCurrentOrd().getInt(0);
                    if (mode == 0) {
                        ScreenEffects.originX = event.getCurrentOrd().getInt(1);
                        ScreenEffects.originY = event.getCurrentOrd().getInt(2);
                        ScreenEffects.areaWidth = event.getCurrentOrd().getInt(3);
                        ScreenEffects.areaHeight = event.getCurrentOrd().getInt(4);
                        ScreenEffects.initClouds(ScreenEffects.originX + Layer.offsetX, ScreenEffects.originY + Layer.offsetY, ScreenEffects.areaWidth, ScreenEffects.areaHeight);
                        ScreenEffects.particlesActive = true;
                    }
                    else {
                        ScreenEffects.particlesActive = false;
                        ScreenEffects.originX = -100;
                        ScreenEffects.originY = -100;
                        ScreenEffects.areaWidth = 0;
                        ScreenEffects.areaHeight = 0;
                    }
                    return 1;
                }
                // Passes three ints to Task.setState and continues.
                case 5000: {
                    Task.setState(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getInt(1), event.getCurrentOrd().getInt(2));
                    return 1;
                }
                case 5002: {
                    int actorId = event.getCurrentOrd().getInt(0);
                    int aimRow = event.getCurrentOrd().getInt(1);
                    int aimCol = event.getCurrentOrd().getInt(2);
                    int speed = event.getCurrentOrd().getInt(3);
                    Actor actor = Battle.findSprite(actorId);
                    // A new path is started only while none is pending. Ord 5003 can then wait on
                    // pathPending.
                    if (!actor.pathPending) {
                        actor.targetRow = aimRow;
                        actor.targetColumn = aimCol;
                        actor.moveSpeed = (byte) speed;
                        // Pixel position to tile: an x of 100 with 16 pixel tiles gives column
                        // 6.
                        int curCol = actor.sprite.x / TileLayer.getTileW();
                        int curRow = actor.sprite.y / TileLayer.getTileH();
                        actor.pathFinder.startX = curCol;
                        actor.pathFinder.startY = curRow;
                        actor.pathFinder.targetX = aimCol;
                        actor.pathFinder.targetY = aimRow;
                        Display.log(new StringBuffer("curCol===").append(curCol).toString());
                        Display.log(new StringBuffer("curRow===").append(curRow).toString());
                        Display.log(new StringBuffer("aimCol===").append(aimCol).toString());
                        Display.log(new StringBuffer("aimRow===").append(aimRow).toString());
                        actor.pathTiles = actor.pathFinder.findPath();
                        // targetColumn is nudged one tile toward the actor's current column after
                        // the path is found, so it does not match aimCol.
                        if (actor.sprite.x / TileLayer.getTileW() > actor.targetColumn) {
                            actor.targetColumn++;
                        }
                        else {
                            actor.targetColumn--;
                        }

                        Display.log(new StringBuffer("moveTrack.length===============").append(actor.pathTiles.length).toString());
                        // Path following starts from the first tile, and pathPending is the flag
                        // that the wait in update polls.
                        actor.pathIndex = 0;
                        actor.pathPending = true;
                    }
                    return 1;
                }
                // Code 3 moves on, and update holds every event until the sprite's pathPending
                // clears.
                case 5003: {
                    EventManager.pathWaitPending = true;
                    EventManager.pathWaitId = event.getCurrentOrd().getInt(0);
                    return 3;
                }
                // Switches the menu to mode 25 and sets the background action to 18.
                case 5004: {
                    GameMenu.setMode((byte) 25);
                    GameMenu.background.setAction(18, 0);
                    return 1;
                }
                // Three comma lists give labels, target ids and required counts. The counts loop
                // reads labels[i] and targetIds[i], so those lists need at least as many entries
                // as the counts. The task is appended to activeTasks with no duplicate check.
                case 5005: {
                    Task task = Task.findTask(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getByte(1));
                    if (task != null) {
                        task.labels = AniData.split(event.getCurrentOrd().getString(2), ',');
                        String[] typeParts = AniData.split(event.getCurrentOrd().getString(3), ',');
                        String[] countParts = AniData.split(event.getCurrentOrd().getString(4), ',');
                        task.targetIds = new int[typeParts.length];
                        task.requiredCounts = new int[countParts.length];
                        task.progress = new int[countParts.length];
                        for (int i = 0; i < typeParts.length; i++) {
                            task.targetIds[i] = Integer.parseInt(typeParts[i]);
                        }

                        for (int i = 0; i < countParts.length; i++) {
                            task.requiredCounts[i] = Integer.parseInt(countParts[i]);
                            System.out.println(new StringBuffer("EventManager.runEventOrd(enemyName)").append(task.labels[i]).toString());
                            System.out.println(new StringBuffer("EventManager.runEventOrd(enemyType)").append(task.targetIds[i]).toString());
                            System.out.println(new StringBuffer("EventManager.runEventOrd(enemyNum)").append(task.requiredCounts[i]).toString());
                        }

                        task.active = true;
                        Task.activeTasks.addElement(task);
                    }
                    else {
                        System.out.println(new StringBuffer("EventManager.runEventOrd(激活杀怪收集任务 时 没有找到 任务id为：【").append(event.getCurrentOrd().getInt(0)).append("】的任务").toString());
                    }
                    return 1;
                }
                // Calls abandon on the task found by id and byte. A missing task only prints a
                // message.
                case 5006: {
                    Task task = Task.findTask(event.getCurrentOrd().getInt(0), event.getCurrentOrd().getByte(1));
                    if (task != null) {
                        task.abandon();
                    }
                    else {
                        System.out.println(new StringBuffer("EventManager.runEventOrd(清理怪物收集任务 时 没有找到 任务id为：【").append(event.getCurrentOrd().getInt(0)).append("】的任务").toString());
                    }
                    return 1;
                }
                // Returns 0. processEvents logs this and moves on as it would for code 1.
                default: {
                    Display.log(new StringBuffer("EventManager.processEventParameter(没有执行到事件id为：)[").append(event.eventId).append("]的      指令id为：[").append(event.getCurrentOrd().opcode).append("]").toString());
                    return 0;
                }
            }
    }

    // ===== 静态工具方法 =====

    public static void loadEvents() {
        // The file holds a short count, then for each event a short id, a byte state and the ords
        // read by loadOrds. When the resource is missing, a log line is written and nothing is
        // loaded. On an IOException the events already read stay in the vector.
        InputStream input = new Object().getClass().getResourceAsStream("/engine/mapGameData/event.GG");
        if (input == null) {
            Display.log("公共事件为空");
            return;
        }

        DataInputStream stream = new DataInputStream(input);
        try {
            short count = stream.readShort();
            for (int i = 0; i < count; i++) {
                Event event = new Event();
                event.eventId = stream.readShort();
                event.state = stream.readByte();
                event.loadOrds(stream);
                EventManager.events.addElement(event);
            }

            stream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadTasks() {
        // Reads a short count, then lets each Task read its own fields before it is registered.
        InputStream input = new Object().getClass().getResourceAsStream("/engine/mapGameData/task.TK");
        if (input == null) {
            Display.log("加载任务为空");
            return;
        }

        DataInputStream stream = new DataInputStream(input);
        try {
            short count = stream.readShort();
            for (int i = 0; i < count; i++) {
                Task task = new Task();
                task.readFields(stream);
                Task.register(task);
            }

            stream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadNpcNames() {
        // The array is sized from the short count before any name is read. If a read fails
        // partway, the later slots stay null.
        InputStream input = new Object().getClass().getResourceAsStream("/engine/mapGameData/NpcDialogueName.name");
        if (input == null) {
            Display.log("加载对话npc名字为空");
            return;
        }

        DataInputStream stream = new DataInputStream(input);
        try {
            short count = stream.readShort();
            EventManager.npcNames = new String[count];
            for (int i = 0; i < count; i++) {
                EventManager.npcNames[i] = stream.readUTF();
            }

            stream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ===== 绘制 =====

    public final void paint(Graphics g) {
        if (EventManager.numberShown) {
            // Draws the chosen variable divided by 14: a value of 280 draws 20. numberValueIndex must
            // be a valid systemValues index.
            Display.drawNumber(g, this.numberImage, EventManager.systemValues[this.numberValueIndex] / 14, this.drawX, this.drawY, this.numberImage.getWidth() / 11, this.numberImage.getHeight(), 1);
        }
    }

    /**
     * Writes the 200 variables as ints, then the number of common events, then their ids. load
     * reads the same order, so changing one requires changing the other.
     */
    public static void save(DataOutputStream stream) throws IOException {
        int size = systemValues.length;
        for (int i = 0; i < size; i++) {
            stream.writeInt(EventManager.systemValues[i]);
        }
        int count = commonEvents.size();
        stream.writeInt(count);
        for (int i = 0; i < count; i++) {
            Event event = (Event) commonEvents.elementAt(i);
            stream.writeInt(event.eventId);
        }
    }

    /**
     * Reads the same layout that save writes. Ids with no matching event are logged and dropped,
     * so commonEvents can come back shorter than it was saved.
     */
    public static void load(DataInputStream stream) throws IOException {
        int size = systemValues.length;
        for (int i = 0; i < size; i++) {
            systemValues[i] = stream.readInt();
        }
        EventManager.commonEvents.removeAllElements();
        int count = stream.readInt();
        for (int i = 0; i < count; i++) {
            int eventId = stream.readInt();
            Event event = Event.findByEventId(eventId);
            if (event != null) {
                EventManager.commonEvents.addElement(event);
            } else {
                System.out.println(new StringBuffer("EventManager.readEvents(rms读取事件 添加到公共运行其中时 没找到id:[").append(eventId).append("]的事件").toString());
            }
        }
    }

    /**
     * Returns 1 only when the main role, spriteId -100, is present and the count is at least the
     * required amount; an exact match counts.
     */
    private static byte checkGoodsEnough(int type, int count) {
        Actor found = null;
        for (int i = 0; i < Battle.sprites.size(); i++) {
            Actor a = (Actor) Battle.sprites.elementAt(i);
            if (a.spriteId == -100) {
                found = a;
                break;
            }
        }
        if (found != null && ActionTable.countOf(type) >= count) {
            return 1;
        }
        return 0;
    }

    /**
     * The four slots, weapon, body, wing and foot, use columns 1 and 2 of the costume row for a
     * positive id, or fixed part indexes 2, 1, 0 and 3 with 0 otherwise. Each change is applied to
     * both the player sprite and the menu preview.
     */
    private static void applyCostumes(int weapon, int body, int wing, int foot, int element) {
        if (Battle.player == null) {
            return;
        }
        if (weapon > 0) {
            AniData.changeSuit(Battle.player.sprite.data, (byte) CostumeData.findCostume(weapon)[1], (byte) CostumeData.findCostume(weapon)[2], (byte) 0);
            AniData.changeSuit(GameMenu.heroPreview.data, (byte) CostumeData.findCostume(weapon)[1], (byte) CostumeData.findCostume(weapon)[2], (byte) 0);
        } else {
            AniData.changeSuit(Battle.player.sprite.data, 2, 0, (byte) 0);
            AniData.changeSuit(GameMenu.heroPreview.data, 2, 0, (byte) 0);
        }
        if (body > 0) {
            AniData.changeSuit(Battle.player.sprite.data, (byte) CostumeData.findCostume(body)[1], (byte) CostumeData.findCostume(body)[2], (byte) 0);
            AniData.changeSuit(GameMenu.heroPreview.data, (byte) CostumeData.findCostume(body)[1], (byte) CostumeData.findCostume(body)[2], (byte) 0);
        } else {
            AniData.changeSuit(Battle.player.sprite.data, 1, 0, (byte) 0);
            AniData.changeSuit(GameMenu.heroPreview.data, 1, 0, (byte) 0);
        }
        if (wing > 0) {
            AniData.changeSuit(Battle.player.sprite.data, (byte) CostumeData.findCostume(wing)[1], (byte) CostumeData.findCostume(wing)[2], (byte) 0);
            AniData.changeSuit(GameMenu.heroPreview.data, (byte) CostumeData.findCostume(wing)[1], (byte) CostumeData.findCostume(wing)[2], (byte) 0);
        } else {
            AniData.changeSuit(Battle.player.sprite.data, 0, 0, (byte) 0);
            AniData.changeSuit(GameMenu.heroPreview.data, 0, 0, (byte) 0);
        }
        if (foot > 0) {
            AniData.changeSuit(Battle.player.sprite.data, (byte) CostumeData.findCostume(foot)[1], (byte) CostumeData.findCostume(foot)[2], (byte) 0);
            AniData.changeSuit(GameMenu.heroPreview.data, (byte) CostumeData.findCostume(foot)[1], (byte) CostumeData.findCostume(foot)[2], (byte) 0);
        } else {
            AniData.changeSuit(Battle.player.sprite.data, 3, 0, (byte) 0);
            AniData.changeSuit(GameMenu.heroPreview.data, 3, 0, (byte) 0);
        }
        if (element > 0) {
            // Element codes 1 to 4 give effect ids 16, 15, 17 and 247, and any other positive code
            // gives 0. The effect id is written to column 16 of the weapon's row, and then
            // costumes effectId and effectId + 900 are applied.
            int effectId = 0;
            switch (element) {
                case 1:
                    effectId = 16;
                    break;
                case 2:
                    effectId = 15;
                    break;
                case 3:
                    effectId = 17;
                    break;
                case 4:
                    effectId = 247;
                    break;
            }
            GameMenu.wuQiTable[GameMenu.findWuQiIndex(weapon)][16] = (short) effectId;
            AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(effectId)[1], CostumeData.findCostume(effectId)[2], (byte) 0);
            AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(effectId + 900)[1], CostumeData.findCostume(effectId + 900)[2], (byte) 0);
            AniData.changeSuit(GameMenu.heroPreview.data, CostumeData.findCostume(effectId)[1], CostumeData.findCostume(effectId)[2], (byte) 0);
            AniData.changeSuit(GameMenu.heroPreview.data, CostumeData.findCostume(effectId + 900)[1], CostumeData.findCostume(effectId + 900)[2], (byte) 0);
        } else {
            // With no element, costume 1000 is applied to both sprites instead.
            AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(1000)[1], CostumeData.findCostume(1000)[2], (byte) 0);
            AniData.changeSuit(GameMenu.heroPreview.data, CostumeData.findCostume(1000)[1], CostumeData.findCostume(1000)[2], (byte) 0);
        }
    }

    /**
     * Every row except the last has columns 13 to 16 set to -1 and columns 1 to 10 set to 0.
     * Column 16 is the one applyCostumes writes the element effect into.
     */
    private static void clearSlots() {
        for (int i = 0; i < GameMenu.wuQiTable.length - 1; i++) {
            for (int j = 0; j < 4; j++) {
                GameMenu.wuQiTable[i][j + 13] = -1;
            }
            for (int j = 0; j < 10; j++) {
                GameMenu.wuQiTable[i][j + 1] = 0;
            }
        }
    }
}
