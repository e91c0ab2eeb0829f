package com.torberio.dragdrop;

import android.os.Handler;

/**
 * Posted by a DroppableGrid while a drag hovers; when it runs, the grid resets its indication and,
 * if the drag is still hovering (state 1), adds a new stage.
 */
public class GridClearTask implements Runnable {
	private final DroppableGrid grid;

	public GridClearTask(DroppableGrid grid, Handler handler) {
		this.grid= grid;
	}

	@Override
	public void run() {
		grid.onResetDone(grid.hovering? 1: 0);
	}
}
