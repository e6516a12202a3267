package com.fb.iwidget.companion;

import android.os.AsyncTask;

/**
 * Loads off the main thread and reports back on it. An exception from onLoad goes to onError, and
 * a cancelled task calls onCancelled instead of onFinish.
 */
public class Task<Params, Result> {

	private final Params params;
	private final AsyncCallback<Params, Result> callback;
	private AsyncTask<Object, Void, Result> task;

	public interface AsyncCallback<Params, Result> {
		void onPreExecute();

		Result onLoad(Params params);

		void onFinish(Result result);

		void onError(Exception e);

		void onCancelled();
	}

	public Task(Params params, AsyncCallback<Params, Result> callback) {
		this.params = params;
		this.callback = callback;
	}

	/**
	 * @param parallel true runs on the thread pool, false after the other serial tasks
	 */
	public Task<Params, Result> run(boolean parallel) {
		task = new AsyncTask<Object, Void, Result>() {
			private Exception error;

			@Override
			protected void onPreExecute() {
				callback.onPreExecute();
			}

			@Override
			protected Result doInBackground(Object... objects) {
				try {
					return callback.onLoad(params);
				} catch (Exception e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Result result) {
				if (error != null) callback.onError(error);
				else callback.onFinish(result);
			}

			@Override
			protected void onCancelled() {
				callback.onCancelled();
			}
		};
		if (parallel) App.executeTaskAsync(task);
		else task.execute();
		return this;
	}

	public void cancel(boolean mayInterruptIfRunning) {
		if (task != null) task.cancel(mayInterruptIfRunning);
	}
}
