package com.torberio.pocketGulliver;

import android.content.Context;
import android.util.AttributeSet;

import com.torberio.dragdrop.Draggable;
import com.torberio.resolution.R;

/**
 * Export drop zone that remembers the chosen navigation app and shows it as an image level.
 */
public class Export extends ExportZone {
	
	/**
	 * These static fields are shared by every Export instance; the navigation constructor reuses
	 * the last inflated AttributeSet.
	 */
	private static String navigationPackageName;

	private Navigation navigation=Navigation.GoogleMaps;
	/**
	 * Level 21, one below the Google Maps level, is shown while nothing is dragged over the zone.
	 */
	private int currentExport=navigation.level - 1;
	private boolean noNavigationChoiceTaken=false;

	// Layout attributes reused by the constructor that takes a navigation
	private static AttributeSet attributeSet;
	
	public Export(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		attributeSet=attrs;
	    navigationPackageName=ctx.getString(R.string.mapIntent_setPackageGoogleMaps);
		navigation=loadSavedNavigation();
        updateImageLevel(navigation);
	}

	private String getPackageNameFor(Navigation navigation){
		String packageName=null;
        switch(navigation){
        case HereWeGo:
          	packageName=getContext().getString(R.string.mapIntent_setPackageHERE);
          	break;
        case GoogleMaps:
        	packageName=getContext().getString(R.string.mapIntent_setPackageGoogleMaps);
          	break;
        case Waze:
        	packageName=getContext().getString(R.string.mapIntent_setPackageWaze);
        	break;
        case Amigo:
            packageName=getContext().getString(R.string.mapIntent_setPackageAmigo);
        	break;
	    }
		return packageName;
	}
	
  private void persistNavigation(Navigation navigation) {
	// What to export, loaded again later
	LastNavigationStore lastNav = new LastNavigationStore(getContext());
  	lastNav.storeName(getPackageNameFor(navigation));
  }

  /**
   * Must run after an XML-inflated Export exists; otherwise attributeSet is still null.
   */
  public Export (Context ctx, Navigation navi){
	super(ctx,attributeSet);
	navigation=navi;
	persistNavigation(navi);
	navigationPackageName=getPackageNameFor(navi);
    updateImageLevel(navi);
  }
  
  private void updateImageLevel(Navigation navi) {
	  setCurrentExport(navi.level - 1);
	  setImageLevel(navi.level);
	  invalidate();
  }
  
	/**
	 * Restore the export icon from the persistent store.
	 */
	private Navigation loadSavedNavigation(){
		// Load stored navigation and adjust event chain
		LastNavigationStore lastNav =new LastNavigationStore(getContext());
		String intentPackageName=lastNav.getStoredName();
		Navigation navigation=Navigation.GoogleMaps;
		
		// This is a reference comparison with "", so it matches only when getStoredName returns
		// that same literal.
		if(intentPackageName=="") {
			// In this case open the cascading export clicks
			setNoNavigationChoiceTaken(true);
		} else if(intentPackageName.equalsIgnoreCase(getContext().getString(R.string.mapIntent_setPackageHERE)))
		{
			navigation =Navigation.HereWeGo;
		}else if(intentPackageName.equalsIgnoreCase(getContext().getString(R.string.mapIntent_setPackageWaze)))
		{
			navigation=Navigation.Waze;
		}else if(intentPackageName.equalsIgnoreCase(getContext().getString(R.string.mapIntent_setPackageAmigo)))
		{
			navigation=Navigation.Amigo;
		}

		// Get the export cascading and selected package name level right
		setCurrentExport	(navigation.level - 1);
		// The stored name is kept as read, even when no known app matches it and Google Maps is
		// used.
		navigationPackageName=intentPackageName;
		 
		return navigation;
	}
		
	private void setCurrentExport(int currentExport) {
		this.currentExport = currentExport;
	}

	private void setNoNavigationChoiceTaken(boolean noNavigationChoiceTaken) {
		this.noNavigationChoiceTaken = noNavigationChoiceTaken;
	}
	
	// Helper functions to improve readablity
	  public ExportHandler createHandler(About about){
		ExportHandler handler=null;
	    switch(navigation){
	     case HereWeGo:
		   handler=new HereExportHandler(about);
		   break;
	     case GoogleMaps:
		   handler=new GoogleMapsExportHandler(about);
		   break;
	     case Waze:
		   handler=new WazeExportHandler(about);
		   break;
	     case Amigo:
	       handler=new AmigoExportHandler(about);
		   break;
		}
		return handler;
	}

  public ExportHandler createHandler(PreviewFragment fragment){
	ExportHandler handler=null;
    switch(navigation){
      case HereWeGo:
	   handler=new HereExportHandler(fragment);
	   break;
 	  case GoogleMaps:
	   handler=new GoogleMapsExportHandler(fragment);
	   break;
 	  case Waze:
	   handler=new WazeExportHandler(fragment);
	   break;
 	  case Amigo:
	   handler=new AmigoExportHandler(fragment);
	   break;
}
return handler;
	}
  
  // Each drop on the trash switches to the next navigation application
  @Override
  protected void onDropCountChanged(int dropCount){
	// Cycle order: Google Maps, Amigo, HereWeGo, Waze, then back to Google Maps.
	switch(navigation){
		case HereWeGo:
		  navigation=Navigation.Waze;
		  break;
		case GoogleMaps:
		  navigation=Navigation.Amigo;
		  break;
		case Waze:
		  navigation=Navigation.GoogleMaps;
		  break;
		case Amigo:
		  navigation=Navigation.HereWeGo;
		  break;
		}
	// The new choice is persisted immediately so loadSavedNavigation finds it on the next start.
	persistNavigation(navigation);
	navigationPackageName=getPackageNameFor(navigation);
    updateImageLevel(navigation);
  }
	
	// Indicate at the view level that the item is going to be dropped here
	@Override
	public void onDragEnter(Draggable source) {
		if(this.isEnabled()){
			updateImageLevel(navigation);
		}
	}
	// Indicate at the view level what happens to the item ditched here
	@Override
	public void onDragOver(Draggable source) {
		if(this.isEnabled()){
		  setImageLevel(navigation.level);
		}
	}
	// Indicate at the view level what happens outside this item
	@Override
	public void onDragExit(Draggable source) {
		if(this.isEnabled()){
		  // The level shown outside the zone is currentExport, the idle icon of the navigation.
		  setImageLevel(currentExport);
		}
	}
	
	public boolean isNoNavigationChoiceTaken(){
		return noNavigationChoiceTaken;
	}
	
	public int getCurrentExport() {
		return currentExport;
	}

	public Navigation getCurrentNavigation(){
		return navigation;
	}	
	
	public String getCurrentNavigationPackageName(){
		return navigationPackageName;
	}

	public enum Navigation{
		/**
		 * Each level is the image level of the app icon; the level minus 1 is the idle icon for that
		 * app.
		 */
		HereWeGo(12), GoogleMaps(22), Waze(32), Amigo(42);
		
		public final int level;
		
		Navigation(int level){
			this.level=level;
		}
	}
}
