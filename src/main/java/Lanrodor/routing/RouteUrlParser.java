package Lanrodor.routing;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import Lanrodor.route.RoutePoint;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.pocketGulliver.App;
import com.torberio.pocketGulliver.MultiTurnBase;
import com.torberio.pocketGulliver.Route;
import com.torberio.pocketGulliver.RoutesList;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple parser for Google Maps URLs.
 * Handed over URLs are split in parts and the route name and all stage
 * points including coordinates are extracted. Those data is later
 * saved into the database as new route. 
 */
public class RouteUrlParser extends AsyncTask
{	
	/**
	 * Static, so every listener receives results from every parser instance.
	 */
	public static ArrayList listeners = new java.util.ArrayList();
	
	private final String logTag = RouteUrlParser.class.getSimpleName();
	private static Pattern coordinatePattern;
	private static Pattern waypointPattern;
    private String url;
    private RouteDatabase dbHelper;
    private String source;
    
    /**
     * Save route to the database together with its stage points.
     * @param routeName name of the route
     * @param data extracted stage points
     * @return true if the stage points were saved
     */
    private Boolean saveRoute(String routeName, ArrayList data)
    {
    	dbHelper = RouteDatabase.getInstance(App.getContext());  
    	SQLiteDatabase db;
		// Refuses to write when the version callbacks flagged the database as incompatible.
		if (dbHelper.isCompatible() == false)
		{
			return false; 		
		}

		db = dbHelper.getWritableDatabase();

		Route.insertRoute(new Route(routeName, ""), db);
		RoutesList routesList = new RoutesList(dbHelper);			
		// Looked up by name after insertion, so duplicate route names can match an earlier route.
		Route route = routesList.findRoute(routeName);
		if (route == null) return false; // Did not find a route with the specified name in the database
		else return (MultiTurnBase.insertStagePoints(route.getId(), routeName, db, data));
    }

    /**
     * Rebuild the Google Maps URL containing all stage points.
     * @param routeName name of the route
     * @param data extracted stage point strings
     * @param prefix Url structure - the first part.
     * @return the rebuilt URL, or null if the route could not be saved
     */
    private String buildUrl(String routeName, ArrayList data, String prefix)
    {		    		    	   				
		String places = "";
		String routeUrl = "";	  			    				
		ArrayList<RoutePoint> points = new ArrayList<RoutePoint>();		

		for (int i = 0; i < data.size(); i++) // Create a new route URL containing all stage points and special info
		{			    					   
			String u = (String)data.get(i);					   
			RoutePoint point = new RoutePoint(u);
		
			// Entries without a place are dropped from both the URL and the saved points.
			if (point.getPlace() != null)
			{				
				places += point.getPlace() + "/";
				routeUrl += u;
 		   
				points.add(point); // Save the extracted point for later use
			}													
		}
		
		// The prefix contains one %s, which receives all the places joined by '/', e.g. "a/b/";
		// the raw point strings are appended after "data=".
		if (saveRoute(routeName, points) == false) return null; // Save route with the new name to the database
		else return String.format(prefix, places) + routeUrl;	
    }
    
    /**
     * Init patterns for the URL parser.
     */
    private static void compilePatterns()
    {
  	   if (coordinatePattern == null)
  	   {
   		   // Matches "lat,lng" pairs with a required fractional part, e.g. "48.1,11.5".
   		   coordinatePattern = Pattern.compile("([.]?[-+]?(\\d+)(\\.\\d+)|90(\\.0+)?),([-+]?(\\d+)(\\.\\d+)|90(\\.0+)?)");
   		   // Matches two numbers joined by "!", a single char and "d", the form found in the data=
   		   // segment.
   		   waypointPattern = Pattern.compile("([.]?[-+]?(\\d+)(\\.\\d+)|90(\\.0+)?)!(.)d([-+]?(\\d+)(\\.\\d+)|90(\\.0+)?)");
   	   }
   	}
    
	protected String parseUrl(Void ... params) 
	{	   		
	   String res = null;
	   
	   String u = this.source;

	   if (this.url != null)
	   {
	  	  String parts[];
	  	  
		  // Only the first "data=" is used as the split point; a URL without one yields a single
		  // part and is rejected.
		  parts = Uri.decode(this.url).split("data=");				  
		  
		  if (parts.length == 1) // not a valid google maps URL
		  {
			  Logger.error(logTag, "No data found: " + parts[0]);
		  }
		  else
		  {
			  String s;
			  Matcher m;
			  String part1 = parts[0];			
			  String prefix = "https://www.google.com/maps/dir/";		
			  // A link no longer than the prefix holds no places to strip.
			  if (part1.length() <= prefix.length())
			  {
				  Logger.error(logTag, "No directions found: " + part1);
				  return res;
			  }
			  // Strips the prefix's length and the '/' assumed at the end of part1.
			  String routeName = part1.substring(prefix.length(), part1.length() - 1); 							
			  routeName = Uri.decode(routeName).replace('+', ' ');
			  String name = routeName; // route name without the direction coordinates
							
			  ArrayList<String> data = new ArrayList<String>(5); // Save all extracted points for later use
							
			  m = coordinatePattern.matcher(routeName);

			  // Group 0 is the whole match, so the first non-null group holds the comma and is
			  // taken; the loop then breaks.
			  while (m.find())
			  {
				  for (int i = 0; i < m.groupCount(); i++)
				  {
					   s = m.group(i);
					   if (s == null) continue;
					   if (s.contains(","))
					   {
						   Logger.info(logTag, "Route direction found: " + s);
						   data.add(s);
							  
						   // Only the last matched pair is removed from the name, because replace
						   // always starts from the full routeName.
						   name = routeName.replace(s, "");							  
						   break;								  
					   }
				   }		
				}
				
				s = parts[1];					

				m = waypointPattern.matcher(s);

				while (m.find())
				{
					// groupCount excludes the last group, but group 0 already holds the full match
					// with the "d".
					for (int i = 0; i < m.groupCount(); i++)
					{
						s = m.group(i);
						if (s == null) continue;
						if (s.contains("d")) // Special format
						{
							Logger.info(logTag, "Waypoint found: " + s);
							data.add(s);
						}
					}
				}
			  
			  res = buildUrl(name, data, prefix + "%sdata=");
		  }	  
	  }
		  
	  return res;
   } 
	
	protected void notifyListeners(String s)
	{
		// This is AsyncTask's no-op base callback; the real delivery happens through the
		// listeners.
		super.onPostExecute(s);
		
		if (this.listeners != null)
			// A copy, as a listener may stop listening when told.
			for (Object obj : new ArrayList(this.listeners))
			{
				((ResultListener)obj).onResult(s);
			}
	} 

	public void startParsing(String u)
	{
		this.url = u;
		
		try
		{
			this.execute(new Void[0]);
		}
		catch (IllegalStateException ex)
		{
			Logger.error(logTag, ex.getMessage());
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) 
	{
		return parseUrl((Void[])params);
	}
	
	/**
	 * Process task output
	 */
	@Override
	protected void onPostExecute(Object result)
	{
		notifyListeners((String)result);
	}
	
	/**
	 * Setup phase	
	 */
	@Override
    protected void onPreExecute() 
	{	      	 
		super.onPreExecute();
		
		// Static patterns are compiled once, on the UI thread, before parseUrl uses them.
		compilePatterns();
	} 


}
