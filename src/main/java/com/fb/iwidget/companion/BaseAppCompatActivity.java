/*
 * Base activity whose action-bar helpers ignore any failure, such as a missing support action bar;
 * the home button finishes the activity only after setHomeAsUp has succeeded.
 */
package com.fb.iwidget.companion;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public abstract class BaseAppCompatActivity extends AppCompatActivity {
	private boolean homeAsUp=false;
	public void setHomeAsUp(){
		try{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		homeAsUp=true;
		}catch(Exception ex){}
	}
	@Override
	public void setTitle(int title) {
		try{
		getSupportActionBar().setTitle(title);
		}catch(Exception ex){}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			if(homeAsUp)
				finish();
		}
		// Every item reports as handled, including items not matched above.
		return true;
	}
}
