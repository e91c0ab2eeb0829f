package com.torberio.pocketGulliver;

import android.view.View;

import com.torberio.UI.ViewAnimator;

class ChildAnimationRunnable implements Runnable{

	final PreviewFragment owner;
	private final int i;
	
	ChildAnimationRunnable(PreviewFragment fragment, int i){
		owner = fragment;
		this.i = i;
	}

	@Override
	public void run() {
		View child = owner.stageGrid.getChildAt(i);
		// A missing child at index i is skipped, for example when the container shrank before this
		// ran.
		if(child != null){
			new ViewAnimator(child, 5F, 500);
		}
	}

	
}
