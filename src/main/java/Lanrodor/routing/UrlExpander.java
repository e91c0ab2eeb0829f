package Lanrodor.routing;

import android.os.AsyncTask;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Unrolls URLs that contain URL parameters that are not human readable.
 * */
public class UrlExpander extends AsyncTask 
{	
	final String logTag = UrlExpander.class.getSimpleName();
	public ExpansionListener callback = null;
    /**
     * Static and shared by all tasks, so cookies persist across expansions within the process.
     */
    private static OkHttpClient httpClient = null; // set up in onPreExecute
    private static CookieManager cookieManager = null; // set up in onPreExecute

	private String url = "";
	
	/**
	 * Resolves shortened URLs to their expanded form.
	 * @return the expanded URL, the response body if the request failed, or null
	 */
	protected String resolveUrl(Void ... params)
	{
		String res = null;

		try
		{
			// A malformed URL throws here and is caught below, leaving the result null.
			URL urlObj = new URL(this.url);

        	Request request = new Request.Builder().url(urlObj).addHeader("Content-Type", "application/json").build();
		    Response response = httpClient.newCall(request).execute();      

		    if (response.isSuccessful())
		    {
				// After redirects, the prior response's request carries the last URL before the
				// final hop, the maps site's own page; without a redirect the URL is its own
				// expansion.
				Response last = response.priorResponse() != null ? response.priorResponse() : response;
				res = last.request().urlString();
				response.body().close();
		    }
		    else
		    {
		    	// Return the response body instead
		        InputStream inStream = response.body().byteStream();
				if (inStream != null)
				{						
					// Lines are joined without separators, so line breaks in the body are lost.
					BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
					StringBuffer strBuff = new StringBuffer();
	
					String inputLine;
					
					while ((inputLine = reader.readLine()) != null)
						strBuff.append(inputLine);
					reader.close();
					res = strBuff.toString();
				}
		    }			
		}
		catch (Exception ex)
		{
			Logger.error(logTag, ex.getMessage());
		} 
		
		return res;
	}
	
	protected void deliverResult(String res)
	{
		if (res != null)
		{
			// Logged only for a non-null result, but the callback always fires, including with
			// null.
			super.onPostExecute(res);
			Logger.info(logTag, "URL EXP:" + res);		
		}
		
		this.callback.decodeLink(res);
	}
	
	public void expandUrl(String u)
	{
		this.url = u;
		
		try
		{
			// An AsyncTask runs only once; a second call throws IllegalStateException, which is
			// logged and ignored.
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
		return resolveUrl((Void[])params);
	} 
	
	@Override
	protected void onPostExecute(Object result)
	{
		deliverResult((String)result);
	}
	
	  @Override
      protected void onPreExecute() 
	  {
		   super.onPreExecute();
   		   // First-use setup, run on the UI thread before the background work, so the client
   		   // exists when resolveUrl runs.
   		   if (cookieManager == null) // Set up the shared client with cookies and redirects
		   {
			  httpClient = new OkHttpClient(); 
			  
		      cookieManager = new CookieManager();
		      cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		      httpClient.setFollowRedirects(true);
		      httpClient.setCookieHandler(cookieManager);
		      httpClient.setReadTimeout(40000, TimeUnit.MILLISECONDS);
			  httpClient.setConnectTimeout(40000, TimeUnit.MILLISECONDS);
		   }
      }
}
