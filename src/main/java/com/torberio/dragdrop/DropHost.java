/*
 * Holder of droppable views that is told when a delayed reset has run and when the indication
 * level changes.
 */
package com.torberio.dragdrop;

public interface DropHost {
	void onResetDone(int state);
	void onLevelChanged(int level);
}
