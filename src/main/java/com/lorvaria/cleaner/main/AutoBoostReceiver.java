/*
 * Runs a background boost when the screen turns off. A screen-off broadcast, if enabled in
 * settings, starts a BoostEngine scan. The scan result arrives on the Handler registered in the
 * constructor, which drops ignored apps and boosts the rest. screenOffPending links the two steps,
 * so scan results the receiver did not ask for are skipped and each screen-off boosts at most
 * once. boostReady is cleared at screen-off and set again when BoostEngine reports the boost
 * finished, and screen-on acts only while it is set.
 */
package com.lorvaria.cleaner.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvaria.cleaner.boost.BoostManager;
import com.lorvaria.cleaner.boost.BoostEngine;
import com.lorvaria.cleaner.boost.model.BoostItem;
import com.lorvaria.cleaner.tracking.EventTracker;
import com.lorvaria.cleaner.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 锁屏监听类
 * 
 */
public class AutoBoostReceiver extends BroadcastReceiver
{
	private Context context;
	private long lastBoostTime;
	private Handler handler;

	String screenOnAction = Intent.ACTION_SCREEN_ON;
	String screenOffAction = Intent.ACTION_SCREEN_OFF;
	
	private boolean screenOffPending = false;
	private boolean boostReady = false;
	
	public AutoBoostReceiver(Context context)
	{
		super();
		this.context = context;

		// Built with no Looper argument, so it is bound to the thread that constructs the
		// receiver.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				// 扫描结果：过滤后执行加速
				case BoostEngine.MSG_SCAN_FINISHED:
					if (screenOffPending && msg.obj != null)
					{
						ArrayList<BoostItem> items = (ArrayList<BoostItem>) msg.obj;
						// Removes through the iterator, because removing from the list while the
						// loop walks it would throw ConcurrentModificationException. The list from
						// msg.obj is changed in place.
						for (Iterator<BoostItem> ite = items.iterator(); ite.hasNext();)
						{
							BoostItem item = ite.next();
							
							if (item.isIgnored())
							{
								ite.remove();
							}
						}
						
						BoostManager.getInstance(context).setLaunchSource(-1);
						BoostEngine.getInstance(context).boostApps(items, false);
						
						screenOffPending = false;
					}
					break;
					
				case BoostEngine.MSG_BOOST_FINISHED:
					boostReady = true;
					break;
					
				case BoostEngine.MSG_BOOST_TIME:
					if (msg.obj != null)
					{
						lastBoostTime = (Long) msg.obj;
					}
					break;
				}
			}
		};
		
		BoostEngine.getInstance(context).registerHandler(BoostEngine.MSG_SCAN_FINISHED, handler);
		BoostEngine.getInstance(context).registerHandler(BoostEngine.MSG_BOOST_FINISHED, handler);
		BoostEngine.getInstance(context).registerHandler(BoostEngine.MSG_BOOST_TIME, handler);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if (action.equals(screenOnAction) && SettingsUtils.isScreenOnBoostEnabled(context))
		{
			if (boostReady)
			{
				performAutoBoost();
			}
		}
		
		if (action.equals(screenOffAction))
		{
			if (SettingsUtils.isScreenOffBoostEnabled(context))
			{
				screenOffPending = true;
				boostReady = false;
				
				BoostEngine.getInstance(context).startScan();
				
				EventTracker.track("screen_auto_boost");
			}
		}
	}

	// 目前不做任何处理
	private void performAutoBoost()
	{
	}

}
