/*
 * Fills a list screen with app entries fetched from a server. getList first checks connectivity,
 * then a background thread posts query parameters and parses the tab-separated reply line by line
 * into DaoApp objects, dropping Android apps whose package is already installed. Parsed entries
 * collect in itemList, which that thread clears and refills while holding the activity's monitor.
 * A snapshot is then handed to the UI thread, which replaces the adapter's contents or shows an
 * error dialog. getView inflates a row layout found through Const and lets each DaoApp fill it.
 */
package net.cyvenor.sdk;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cyvenor.util.ErrorDialog;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.message.BasicNameValuePair;

public class AppArrayAdapter extends ArrayAdapter<DaoApp>{
	
	private ListActivity parentActivity;
	/**
	 * A value of 11 makes getList request the daily list URL instead of the regular one.
	 */
	private int listType = 0;
	private int minimumPoints = 0;
	private AppInformation appInformation;
	/**
	 * Scratch list filled by the worker thread, kept apart from the adapter's own backing list; it
	 * starts as a copy of the constructor's list.
	 */
	private List<DaoApp> itemList = null;

	public AppArrayAdapter(Context context, int textViewResourceId, 
			final ListActivity activity, 
			final AppInformation _appInformation,
			final int _listType,
			final int _minimumPoints,
			final boolean _isDirectMarket,
			final List<DaoApp> resultlist
			) {
		super(context, textViewResourceId, resultlist);
		itemList = new ArrayList<DaoApp>(resultlist);
		parentActivity = activity;
		appInformation = _appInformation;
		minimumPoints = _minimumPoints;
		listType = _listType;
		
		WindowManager wManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = wManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View rowView = convertView;
		DaoApp daoApp = getItem(position);
		
		// Inflates only when no recycled view is passed in; if the layout lookup or inflation
		// throws, the method returns null instead of a row.
		if(rowView == null){
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			try{
				int rowLayoutId = Const.getProperLayoutId("cyvenor_row");
				rowView = inflater.inflate(rowLayoutId, null);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		// A null item leaves a recycled view showing whatever it held before.
		if(daoApp != null) {
			
			daoApp.setRowViewData(rowView);
		}
		return rowView;
		
	}

    
	public void getList(){
		
		ConnectivityManager cm = (ConnectivityManager)parentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		final ErrorDialog dlg = new ErrorDialog(parentActivity, "no available connection!");
		// A missing network and a present but unconnected one both show the same dialog, and no
		// request is started.
		if(netInfo == null){
			//show no connection error
			
			this.endProcess(dlg);
			
		}else{
			if(!netInfo.isConnected()){
				//show no connection error
				
				this.endProcess(dlg);
				
			}else{
								
				final ArrayAdapter<DaoApp> adapter = this;
				
				Thread thread = new Thread(new Runnable() {
				
					public void run() {
						
						// Locking on parentActivity makes loads that share this activity run one
						// after another, so two workers cannot clear and refill itemList at the
						// same time.
						synchronized (parentActivity) {

							itemList.clear();
							
							AppRequest appRequest = new AppRequest(appInformation);
							List<NameValuePair> paramList = new ArrayList<NameValuePair>();
							paramList.add(new BasicNameValuePair("minp", String.valueOf(minimumPoints)));
				    		paramList.add(new BasicNameValuePair("cuid", appInformation.getEndUserId()));
				    		paramList.add(new BasicNameValuePair("lcl", Locale.getDefault().toString()));
				    		String _targetListUrl = Const.getUrl("list");
				    		// 11: daily list
				    		if(listType == 11) {
				    			_targetListUrl = Const.getUrl("listdaily");
				    		}
				    		
				    		//get installed applications
				    		PackageManager pm = parentActivity.getPackageManager();
				    		List<ApplicationInfo> iAppList = pm.getInstalledApplications(0);
				    		List<ApplicationInfo> unAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				    		//launch request
				    		String result = "";
				    		String errMesg = null;
				    		
				    		try{
				    			result = appRequest.post(_targetListUrl, paramList);
				    			// An empty reply adds nothing, so the finally block ends up
				    			// showing the default message.
				    			if(!"".equals(result)){
				    				
				    				String[] resultRow = result.split("\n");
				    					    				
				    				for(int index = 0;index < resultRow.length;index++){
				    					// Stops parsing as soon as the activity is finishing,
				    					// keeping whatever rows were parsed up to then.
				    					if(parentActivity.isFinishing()) break;
				    					if(resultRow[index] == null) continue;
				    					
				    					String[] row = resultRow[index].split("\t");
					    				    	
				    					DaoApp _daoApp = new DaoApp();
				    					// Rows with fewer than eight tab-separated fields are
				    					// skipped. A non-numeric value in column 2, 5 or 6 makes
				    					// populateList throw NumberFormatException, which ends the
				    					// whole loop. The generic catch keeps its message, while
				    					// items parsed before that row stay in itemList.
				    					if(row != null && row.length >= 8){
				    						
				    						populateList(_daoApp, row, iAppList, unAppList);
				    						
				    					}
				    					
				    				}//End of for
				    				
				    			}
				    			
				    		}catch (ConnectionPoolTimeoutException e) {
								errMesg = e.getMessage();
								e.printStackTrace();
							
							}catch (ConnectTimeoutException e) {
								errMesg = e.getMessage();
								
								e.printStackTrace();
							
							}catch (InterruptedIOException e) {
								errMesg = e.getMessage();
								
								e.printStackTrace();
							
							}catch(IOException e){
								errMesg = e.getMessage();
								
								e.printStackTrace();
								
							} catch (Exception e) {
								errMesg = e.getMessage();
								e.printStackTrace();
								
							}finally {
								//activate ui
								if(errMesg == null)	errMesg = "No items for you now. Retry later!";
								
								final String s = errMesg;
								// The update gets its own copy, as a later load may clear itemList first.
								final List<DaoApp> items = new ArrayList<DaoApp>(itemList);
								parentActivity.runOnUiThread(new Runnable() {
									
									public void run() {
										MLog.d("load list finished.");
										if(!parentActivity.isFinishing()){
											// Runs on the UI thread. The adapter is always emptied
											// first and refreshed afterwards, so stale rows never
											// remain beside new ones.
											removeAllFromArrayAdapterList();
											if(items.size() == 0) {
												adapter.notifyDataSetChanged();
												ErrorDialog dlg = new ErrorDialog(parentActivity, s);
												dlg.show();
											}else {
												addAllToArrayAdapterList(items);
												parentActivity.setListAdapter(adapter);
												adapter.notifyDataSetChanged();
											}
										}
									}
								});
								
							}
						}
					} //end of run
				});
				thread.start();
			}//End of if(!netInfo.isConnected())
			
		}
		
	}
	
	/**
	 * Adds items one at a time through ArrayAdapter.add; a null or empty list changes nothing.
	 */
	private void addAllToArrayAdapterList(List<DaoApp> list){
		
		if(list == null || list.isEmpty()) return;
		
		for(int i=0;i<list.size();i++) this.add(list.get(i));
	}
	
	private void removeAllFromArrayAdapterList(){
		
		if(this.getCount() <= 0) return;
		
		// Walks from the last index down to 0, so getItem(i) stays in range as the count shrinks
		// with each removal.
		for(int i=this.getCount()-1;i>-1;i--) this.remove(this.getItem(i));
	}
	
	private void populateList(DaoApp daoApp,
			String[] row, 
			List<ApplicationInfo> iAppList,
			List<ApplicationInfo> uAppList)
	{

		// Column layout: 0 is the id, 1 the name, 2 the points (used for both point and reward
		// point), 3 the price, 4 the summary, 5 the max count, 6 the download count, and 7 a URL
		// used as both the download and the Android URL. For example, id "42" gives the icon URL
		// image-base + "42/icon.png".
		daoApp.setAppId(row[0]);
		daoApp.setAppName(row[1]);
		daoApp.setPoint(Integer.parseInt(row[2]));
		daoApp.setRewardPoint(Integer.parseInt(row[2]));
		daoApp.setPrice(row[3]);
		daoApp.setSummary(row[4]);
		daoApp.setMaxcount(Integer.parseInt(row[5]));
		daoApp.setDlcount(Integer.parseInt(row[6]));
		daoApp.setDlurl(row[7]);
		daoApp.setAndroidUrl(row[7]);
		daoApp.setImg(Const.getUrl("image") + (row[0]) + "/icon.png");
		
		// The optional trailing columns are 8, the iPhone URL; 9, the reward currency; 10, the app
		// type; and 11, the outcome condition.
		if(row.length >= 9){
			daoApp.setIphoneUrl(row[8]);
		}
		
		if(row.length >= 10){
			daoApp.setRewardCurrency(row[9]);
		}
		
		if(row.length >= 11) {
			try{
				// An unparsable type falls back to 1, so the entry is treated as an Android app in
				// the installed check below.
				daoApp.setAppType(Integer.parseInt(row[10]));
			} catch (Exception e) {
				daoApp.setAppType(1);
					MLog.d(daoApp.getAppId() + " " + daoApp.getAppName());
			}
		}
		
		if(row.length >= 12) {
			try{
				daoApp.setOutcomeCondition(row[11]);
			} catch (Exception e) {
				daoApp.setOutcomeCondition("");
					MLog.d("AppArrayActivity",
			e.getClass().getName() + " " +
			e.getMessage());
			}
		}
		      	              	        	              	
		//check if this application-app is already installed or not
		boolean isInstalled = false;
		// 1: Android app
		if((1 == daoApp.getAppType())) {
			for(ApplicationInfo _ai : iAppList) {
				if(_ai.packageName.equalsIgnoreCase(daoApp.getPackageName())) {
					isInstalled = true;
					break;
				}
			}
		}
		
		if(!isInstalled) {
			itemList.add(daoApp);
		}
		
	}
	
	/**
	 * Starts a thread whose only job is to post dlg.show() onto the UI thread.
	 */
	private void endProcess(final ErrorDialog dlg){
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				
				parentActivity.runOnUiThread(new Runnable() {
					
					public void run() {
						dlg.show();
						
					}
				});
			}
		});
		thread.start();

	}

}
