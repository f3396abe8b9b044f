/*
 * Builds a two-item options menu for a BaseShell. Settings starts the given shell class with the
 * extra "where" set to "menu", and Exit shows a recite-specific confirmation dialog before
 * AppModule exits the app. addOptionsMenuHackerInflaterFactory installs a LayoutInflater factory
 * that creates the system IconMenuItemView reflectively and paints it red. The reflected class and
 * constructor sit in static fields, so the lookup happens once and all instances share it.
 */
package com.iflytek.elpmobile.app.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.iflytek.elpmobile.app.common_ui.R;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseMenu;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReciteDefaultMenuHandle implements IBaseMenu{
    /**
     * Filled on the first matching inflation and reused afterwards by every instance.
     */
    static Class IconMenuItemView_class = null;
    static Constructor IconMenuItemView_constructor = null;
	/**
	 * Matches the (Context, AttributeSet) constructor that the inflater uses for views.
	 */
	private static final Class<?>[] standard_inflater_constructor_signature =
		new Class<?>[] { Context.class, AttributeSet.class };
	
	private Class<?> mShellClass = null;
	private BaseShell mBaseShell = null;
	
	public ReciteDefaultMenuHandle(BaseShell baseShell,Class<?> shellClass){
		mBaseShell = baseShell;
		mShellClass = shellClass;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids FIRST+1 and FIRST+2 must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "设置").setIcon(R.drawable.icon_setting);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, "退出").setIcon(R.drawable.icon_exit);
		
		return true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case Menu.FIRST + 1:
				jumpShell();
				break;
			case Menu.FIRST + 2:
				showExitAlertDialog();
				break;
		}
		
		// Returns false even after handling an item.
		return false;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		
		
	}
	
	private void jumpShell(){
		// Skips the launch if either the shell or the target class is missing.
		if(mBaseShell != null && mShellClass != null){
			Intent intent = new Intent();
			// The extra tells the started screen that it was opened from the menu.
			intent.putExtra("where","menu");
			intent.setClass(mBaseShell, mShellClass);
			mBaseShell.startActivity(intent);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	public void showExitAlertDialog() {
		
		if (mBaseShell != null) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mBaseShell.getContext());
			
			// Uses the recite prompt and message strings; the button labels are shared app-wide
			// resources.
			builder.setTitle(R.string.recite_app_prompt);
			builder.setMessage(R.string.recite_app_exit);
			
			builder.setPositiveButton(R.string.app_exit_sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Dismisses the dialog first, then exits the whole app through AppModule with
					// a null argument.
					AppModule.instace().exitApp(null);
				}
			});
			builder.setNegativeButton(R.string.app_exit_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			
			dialog.show();
		}
	}

	/**
	 * 通过反射创建系统菜单项视图，并将其背景设为红色
	 */
	protected void addOptionsMenuHackerInflaterFactory() {
		LayoutInflater inflater = mBaseShell.getLayoutInflater();
		
		LayoutInflater.Factory factory = new LayoutInflater.Factory(){

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				// Returning null for any other tag leaves creation of that view to the inflater.
				if (!name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) { 
                    return null;
                }
				// Loaded once; if the class cannot be found, null hands creation back to the
				// inflater.
				if( IconMenuItemView_class == null) {
					try {
						IconMenuItemView_class = mBaseShell.getClassLoader().loadClass(name);
					} catch (ClassNotFoundException e) {
						return null;
					}
				}
				if (IconMenuItemView_class == null) { 
                return null;
            }
				// A missing or inaccessible constructor makes the factory step aside by returning
				// null.
				if( IconMenuItemView_constructor == null ) {
					try {
						IconMenuItemView_constructor = IconMenuItemView_class.getConstructor(
							standard_inflater_constructor_signature);
					}  catch (SecurityException e){
						return null;
					}catch (NoSuchMethodException nsme) {
						return null;
					}
				}
				if( IconMenuItemView_constructor == null ){
					return null;
				}
				
				View result = null;
				try {
					Object[] constructorArgs = new Object[] {
						context,
						attrs
					};
					// Constructs the view with the context and attributes passed into the factory.
					result = (View) IconMenuItemView_constructor.newInstance(constructorArgs);
					 if (result == null) { 
         					 return null;
   						 }
				} catch (IllegalArgumentException e) {
					// result is still null here, so every reflection failure falls back to default
					// inflation.
					return result;
				} catch (InstantiationException e) {
					return result;
				} catch (IllegalAccessException e) {
					return result;
				} catch (InvocationTargetException e) {
					return result;
				}
				 final View v = result;
				    // Posted to a Handler on the current thread, so the red background is applied
				    // after the view has been returned.
				    new Handler().post(new Runnable() {
			    		@Override
			    		public void run() {
			    			try {
			    				v.setBackgroundColor(Color.RED);
			    			} catch (ClassCastException e) {
			    			}
			    		}
				    });
				 return result;
			}
			
		};
		
		// An inflater accepts only one setFactory call; a second call throws
		// IllegalStateException.
		inflater.setFactory(factory);
		
	}
}
