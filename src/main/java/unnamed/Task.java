/*
 * Keeps task records in two static lists by kind (0 or 1) and a third list of running tasks. Each
 * record is filled by readFields and added with register; findTask and setState look it up by id
 * and kind. refreshMarkers turns each task's state into an overlay and a minimap icon on the actor
 * it targets. checkProgress counts kills of matching sprites until every required count is met,
 * and saveTasks/loadTasks persist the running tasks. loadTasks resolves records through findTask,
 * so tasks must be registered before it runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Task{

	/**
	 * Works only on tasks whose sceneId equals the current map's mapVersion, and does nothing when
	 * there is no map. Kind 1 is applied before kind 0, so when both target one actor, the kind 0
	 * state wins unless it is 0 or out of range.
	 */
	public static void refreshMarkers() {
		for( int i=0; i<oneKindTasks.size(); i++ ) {
            Task task = (Task) oneKindTasks.elementAt(i);
            if (GameMap.instance == null || task.sceneId != GameMap.instance.mapVersion) continue;
            Actor actor = Battle.findSprite(task.targetId);
            if (actor != null) {
                Task.applyTaskMark("renwubiaoshi.ani", actor, task.state);
                Task.applyMapIcon("xiaoditubiaoshi.ani", actor, task.state);
            }
        }
		for( int i=0; i<zeroKindTasks.size(); i++ ){
            Task task = (Task) zeroKindTasks.elementAt(i);
			if( GameMap.instance==null || task.sceneId!=GameMap.instance.mapVersion ) continue;
			Actor actor=Battle.findSprite(task.targetId);
			if (actor !=null ) {
                Task.applyTaskMark("renwubiaoshi.ani", actor, task.state);
                Task.applyMapIcon("xiaoditubiaoshi.ani", actor, task.state);
            }
		}
	}

    /**
     * Maps a task state to the minimap icon held in actor.minimapIcon. State 0 leaves any existing icon
     * alone, 4 and 5 remove it, 1 to 3 show the action with the same number, and any other value
     * changes nothing.
     */
    private static void applyMapIcon(String aniName, Actor actor, int state) {
        switch (state) {
            case 0: {
                break;
            }
            case 5: {
                actor.minimapIcon = null;
                break;
            }
            case 1: {
                if (actor.minimapIcon == null) {
                    // The action is set only when it differs, so a refresh on every call does not
                    // reset an icon already showing the right action.
                    actor.minimapIcon = AniPlayer.create(aniName, (byte)1);
                }
                if (actor.minimapIcon.getActionId() != 1) {
                    actor.minimapIcon.setAction(1, 0);
                }
                break;
            }
            case 2: {
                if (actor.minimapIcon == null) {
                    actor.minimapIcon = AniPlayer.create(aniName, (byte)1);
                }
                if (actor.minimapIcon.getActionId() != 2) {
                    actor.minimapIcon.setAction(2, 0);
                }
                break;
            }
            case 3: {
                if (actor.minimapIcon == null) {
                    actor.minimapIcon = AniPlayer.create(aniName, (byte)1);
                }
                if (actor.minimapIcon.getActionId() != 3) {
                    actor.minimapIcon.setAction(3, 0);
                }
                break;
            }
            case 4: {
                actor.minimapIcon = null;
                break;
            }
        }
    }

    /**
     * Same state rules as applyMapIcon, applied to actor.overlay instead of the minimap icon.
     */
    private static void applyTaskMark(String aniName, Actor actor, int state) {
        switch (state) {
            case 0: {
                break;
            }
            case 5: {
                actor.overlay = null;
                break;
            }
            case 1: {
                if (actor.overlay == null) {
                    actor.overlay = AniPlayer.create(aniName, (byte)1);
                }
                if (actor.overlay.getActionId() != 1) {
                    actor.overlay.setAction(1, 0);
                }
                break;
            }
            case 2: {
                if (actor.overlay == null) {
                    actor.overlay = AniPlayer.create(aniName, (byte)1);
                }
                if (actor.overlay.getActionId() != 2) {
                    actor.overlay.setAction(2, 0);
                }
                break;
            }
            case 3: {
                if (actor.overlay == null) {
                    actor.overlay = AniPlayer.create(aniName, (byte)1);
                }
                if (actor.overlay.getActionId() != 3) {
                    actor.overlay.setAction(3, 0);
                }
                break;
            }
            case 4: {
                actor.overlay = null;
                break;
            }
        }
    }

    /**
     * State 0 leaves existing overlays and icons as they are, so marks already on actors stay
     * until a later state of 4 or 5 removes them.
     */
    public static void resetStates() {
        for (int i = 0; i < oneKindTasks.size(); ++i) {
            Task task = (Task) oneKindTasks.elementAt(i);
            task.state = 0;
        }
        for (int i = 0; i < zeroKindTasks.size(); ++i) {
            Task task = (Task) zeroKindTasks.elementAt(i);
            task.state = 0;
        }
    }

    /**
     * Record layout: int count, then per task a byte kind, int id, boolean active, and four
     * int-length-prefixed arrays (targetIds, requiredCounts, progress, labels as UTF). Writing
     * kind as a byte keeps only its low 8 bits. All four arrays must be non-null.
     */
    public static void saveTasks(DataOutputStream dos) throws IOException {
        int size = activeTasks.size();
        dos.writeInt(size);
        int i = 0;
        while (i < size) {
            Task task = (Task) activeTasks.elementAt(i);
            dos.writeByte(task.kind);
            dos.writeInt(task.taskId);
            dos.writeBoolean(task.active);
            dos.writeInt(task.targetIds.length);
            int k = 0;
            while (k < task.targetIds.length) {
                dos.writeInt(task.targetIds[k]);
                ++k;
            }
            dos.writeInt(task.requiredCounts.length);
            k = 0;
            while (k < task.requiredCounts.length) {
                dos.writeInt(task.requiredCounts[k]);
                ++k;
            }
            dos.writeInt(task.progress.length);
            k = 0;
            while (k < task.progress.length) {
                dos.writeInt(task.progress[k]);
                ++k;
            }
            dos.writeInt(task.labels.length);
            k = 0;
            while (k < task.labels.length) {
                dos.writeUTF(task.labels[k]);
                ++k;
            }
            ++i;
        }
    }

    /**
     * Reads the layout written by saveTasks. activeTasks is emptied first, and the arrays of each
     * registered task are replaced in place. An id and kind pair that was never registered makes
     * findTask return null, and the next line then throws NullPointerException.
     */
    public static void loadTasks(DataInputStream dis) throws IOException {
        int size;
        activeTasks.removeAllElements();
        int count = dis.readInt();
        int i = 0;
        while (i < count) {
            byte type = dis.readByte();
            int id = dis.readInt();
            Task task = Task.findTask(id, type);
            task.active = dis.readBoolean();
            task.targetIds = new int[size = dis.readInt()];
            int k = 0;
            while (k < size) {
                task.targetIds[k] = dis.readInt();
                ++k;
            }
            task.requiredCounts = new int[size = dis.readInt()];
            k = 0;
            while (k < size) {
                task.requiredCounts[k] = dis.readInt();
                ++k;
            }
            task.progress = new int[size = dis.readInt()];
            k = 0;
            while (k < size) {
                task.progress[k] = dis.readInt();
                ++k;
            }
            task.labels = new String[size = dis.readInt()];
            k = 0;
            while (k < task.labels.length) {
                task.labels[k] = dis.readUTF();
                ++k;
            }
            activeTasks.addElement(task);
            ++i;
        }
    }
    
	/**
	 * Any kind other than 0 or 1 gives -1.
	 */
	public static int countTasks(int kind) {
		if (kind == 0) { return zeroKindTasks.size(); }
		if (kind == 1) { return oneKindTasks.size(); }
		return -1;
	}
	
	/**
	 * Linear search that returns the first match; returns null for an unknown id or any kind other
	 * than 0 or 1.
	 */
	public static Task findTask(int id, int kind) {
		int i;
		if (kind==0) {
			for( i=0; i<zeroKindTasks.size(); i++ ){
				if( ((Task)zeroKindTasks.elementAt(i)).taskId==id ){
					return (Task)zeroKindTasks.elementAt(i);
				}
			}
		}
		if (kind==1) {
			for( i=0; i<oneKindTasks.size(); i++ ){
				if( ((Task)oneKindTasks.elementAt(i)).taskId==id ){
					return (Task)oneKindTasks.elementAt(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Every entry with the id is updated, not only the first. Markers change only on the next
	 * refreshMarkers call.
	 */
	public static void setState(int id, int kind, int state){
		int i;
		if( kind==0 ){
			for( i=0; i<zeroKindTasks.size(); i++ ){
				if( ((Task)zeroKindTasks.elementAt(i)).taskId==id ){ ((Task)zeroKindTasks.elementAt(i)).state=state; }
			}
		}
		if( kind==1 ){
			for( i=0; i<oneKindTasks.size(); i++ ){
				if( ((Task)oneKindTasks.elementAt(i)).taskId==id ){ ((Task)oneKindTasks.elementAt(i)).state=state; }
			}
		}
	}
	
	/**
	 * Must be called repeatedly, because only sprites currently in Battle.sprites are seen.
	 * killCounted is a latch: a living sprite clears it, and a dead one is counted once and sets
	 * it to 1. progress and requiredCounts must be at least as long as targetIds. Example:
	 * targetIds {7}, requiredCounts {3}: three different dead sprites of subKind 7 bring progress
	 * to 3 and complete the task.
	 */
	public void checkProgress(){
		if(active==false){ return;}
		int spriteCount = Battle.sprites.size();
		int targetCount=targetIds.length;
		for( int i=0; i<spriteCount; i++ ){
			Actor spr=(Actor)Battle.sprites.elementAt(i);
			for( int j=0; j<targetCount; j++ ){
				if( spr.subKind==targetIds[j] ){
					if( spr.dead==false ){
						spr.killCounted=0;
					}
					// count each matching sprite only once until it resets
					if( spr.dead == true && spr.killCounted==0 ){
						spr.killCounted++;
						// The latch is set on the first matching index, so a subKind listed twice
						// in targetIds only counts toward its first entry. Progress stops at the
						// required count.
						if( progress[j]<requiredCounts[j] ) progress[j]++;
					}
				}
			}
		}
		// With an empty targetIds array, done stays true and the task completes on the first call.
		boolean done=true;
		for( int j=0; j<targetCount; j++ ){
			if( progress[j]<requiredCounts[j] ){
				done=false;
			}
		}
		if( done==true ){
			System.out.println("spriteLayer.isEnemyTask(完成怪物收集任务)");
			active=false;
			activeTasks.removeElement(this);
		}
	}
	
	/**
	 * Progress arrays are left as they are; only the running flag and list membership change.
	 */
	public void abandon(){
		active=false;
		Task.activeTasks.removeElement(this);
	}
	
	/**
	 * Field order: int id, UTF name, UTF description, int kind, short sceneId, int targetId. An
	 * IOException is printed and swallowed, leaving the fields after the failure with their
	 * previous values.
	 */
	public final void readFields(DataInputStream dis){
		try {
			taskId=dis.readInt();
			name=dis.readUTF();
			description=dis.readUTF();
			kind=dis.readInt();
			sceneId=dis.readShort();
			targetId=dis.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A task of any other kind is not stored, and registering the same task twice adds it twice.
	 */
	public static void register(Task task) {
		if (task.kind==1){
			oneKindTasks.addElement(task);
			return;
		}
		if (task.kind==0) {
			zeroKindTasks.addElement(task);
		}
	}
	
	private int taskId;
	public String name;
	public String description;
	private int kind;
	private short sceneId;
	private int targetId;
	public static Vector zeroKindTasks = new Vector();
	public static Vector oneKindTasks = new Vector();
	public static Vector activeTasks = new Vector();
	public boolean active;
	public int[] targetIds;
	public int[] requiredCounts;
	public int[] progress;
	public String[] labels;
	/**
	 * Read by applyTaskMark and applyMapIcon: 1 to 3 select an animation action, 4 and 5 remove
	 * the marks, and 0 keeps them.
	 */
	public int state = 0;
}
