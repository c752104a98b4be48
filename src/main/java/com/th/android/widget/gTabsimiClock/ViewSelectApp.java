/*
 * Lists launchable apps so the caller can pick one, returning its label, package and class. On
 * each start a background thread queries launcher activities and configuration activities with a
 * custom category. It merges them, sorts them by label and hands the list to the UI thread, which
 * fills the adapter and closes the progress dialog. A tap on a row sets RESULT_OK with the chosen
 * app's extras and finishes; leaving any other way keeps the RESULT_CANCELED set in onCreate.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.th.android.widget.gTabsimiClock.classes.ResolveInfoDataAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本类为选择应用程序的列表界面
 * 本类逻辑是：
 * 首先查询所有已安装的、带有android.intent.action.MAIN动作和LAUNCHER类别的应用程序
 * 然后将这个APP列表显示在屏幕上。
 * 用户点击某一项后，把这个应用程序的名称、包名和类名返回给调用本activity的界面
 */
public class ViewSelectApp 
        extends ListActivity {

	/**
	 * Assigned in initDataView and dismissed by bindDataToAdapter once the lookup ends.
	 */
	private ProgressDialog progressDialog = null;
	
	private Runnable fetchData = new Runnable() {
		@Override
		public void run() {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);

			Intent mainIntentx = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE",null);
			mainIntentx.addCategory("android.intent.category.SiMiClockSettings");

			List<ResolveInfo> pkgAppsListC = getPackageManager().queryIntentActivities(mainIntentx, 0);


			for(int i=0;i<pkgAppsListC.size();i++)
			{
				// The later sort reorders the whole list, so inserting at the front does not
				// decide where these entries end up.
				pkgAppsList.add(0,pkgAppsListC.get(i));

			}

			sort(pkgAppsList);

			// The adapter is changed only on the UI thread. This post runs after onStart returns,
			// by which time progressDialog has been assigned.
			runOnUiThread(bindDataToAdapter);
		}
	};
	
	private Runnable bindDataToAdapter = new Runnable() {

		@Override
		public void run() {
			adapter.clear();
            
			// An empty result leaves the list empty but still closes the dialog.
			if(pkgAppsList != null && pkgAppsList.size() > 0) {
              
				adapter.notifyDataSetChanged();             
				for(int i=0;i<pkgAppsList.size();i++) 
                    adapter.add(pkgAppsList.get(i));
                
			}
            
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	};
		
	/**
	 * Written by the background thread and read on the UI thread after the post.
	 */
	private List<ResolveInfo> pkgAppsList; 
	
	private ListView viewList;
    
	private ResolveInfoDataAdapter adapter;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewselectapp);

		this.viewList = (ListView)findViewById(android.R.id.list);
		this.registerForContextMenu(viewList);

		/* Initialize custom adapter */
		adapter = new ResolveInfoDataAdapter(this, R.layout.listview_row);
		adapter.setRowLayoutResId(R.layout.listview_row);
		setListAdapter(adapter);
		
		//这里设置默认activity的运行结果为RESULT_CANCELED，也就是说如果用户按了back键
		//返回到主activity时，运行结果为RESULT_CANCELED，这并不是类里面的，而是一个int常量
		Intent cancelResultValue = new Intent();
		setResult(RESULT_CANCELED,cancelResultValue);
		
		initButtonListeners();
	}
	
	/**
	 * 在本activity被启动时，为了初始化列表，需要
	 * 在后台线程中查询所有已安装的、带有android.intent.action.MAIN动作的应用程序
	 * 然后将这个APP列表显示在屏幕上。
	 */
	@Override
	public void onStart() {			
		super.onStart();
		// onStart runs each time the activity becomes visible again, so the lookup and the dialog
		// repeat each time.
		initDataView();
	}

	/**
	 * The dialog's window goes with the activity, as when the device is turned; the lookup's later
	 * dismiss of the closed dialog does nothing.
	 */
	@Override
	public void onDestroy() {
		progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * 初始化消息侦听器，本方法是点击列表某一项时的事件处理
	 */
	private void initButtonListeners() {
		//在listView中选择一项之后，把所选应用程序的信息返回
		this.viewList.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			public void onItemClick( AdapterView<?> parent, View v, 
					int position, long id ) {
				//从adapter中直接取得被click的项对应的对象值
				ResolveInfo row = adapter.getItem(position);
	            
				String label = row.loadLabel(getPackageManager()).toString();

				// An empty label falls back to the activity's class name, the same rule the sort
				// uses.
				if(label.isEmpty())
				{	
					label = row.activityInfo.name;
				}
				
				Bundle extras = new Bundle();
				extras.putString("name", label);
				extras.putString("packagename", row.activityInfo.packageName);
				extras.putString("classname", row.activityInfo.name);
				
				
				Intent intent = new Intent();
				intent.putExtras(extras);
				
				//设置运行结果为RESULT_OK
				setResult(RESULT_OK, intent);
				
				finish();			
			} 
		} );
	}
	
	private void initDataView() {
		Thread thread = new Thread(null, fetchData);
		thread.start();

		progressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);


	}
	
	/**
	 * 自定义排序方法，按应用程序名称排序
	 */
	public void sort(List<ResolveInfo> list) {       
		
		Collections.sort(list, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo object1, ResolveInfo object2) {
				
				String title = object1.loadLabel(getPackageManager()).toString();	
				if(title.isEmpty())
				{		
	        		title = object1.activityInfo.name;
				}
				
				String compareLabel = object2.loadLabel(getPackageManager()).toString();	

				if(compareLabel.isEmpty())
				{		
	        		compareLabel = object2.activityInfo.name;
				}
				// String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
				return (title.compareTo(compareLabel));
			}

		});
	}	
	
}
