/*
 * Implements every Task.AsyncCallback hook as a no-op, with onLoad returning null, so a subclass
 * overrides only the steps it needs.
 */
package com.fb.iwidget.custom;

import com.fb.iwidget.companion.Task;

public class SimpleTaskCallback<Params,Result> implements Task.AsyncCallback<Params,Result>{

	@Override
	public void onPreExecute() {
		
	}

	@Override
	public Result onLoad(Params params) {
		return null;
	}

	@Override
	public void onFinish(Result result) {
		
	}

	@Override
	public void onError(Exception e) {
		
	}

	@Override
	public void onCancelled() {
		
	}

}
