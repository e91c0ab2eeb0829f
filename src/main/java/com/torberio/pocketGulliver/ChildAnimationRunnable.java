package com.torberio.pocketGulliver;

import android.view.View;

import com.torberio.UI.ViewAnimator;

class ChildAnimationRunnable implements Runnable{

	final PreviewFragment owner;
	private final int index;
	
	ChildAnimationRunnable(PreviewFragment fragment, int index){
		owner = fragment;
		this.index = index;
	}

	@Override
	public void run() {
		View child = owner.stageGrid.getChildAt(index);
		// A missing child at that index is skipped, for example when the container shrank before this
		// ran.
		if(child != null){
			new ViewAnimator(child, 5F, 500);
		}
	}

	
}
