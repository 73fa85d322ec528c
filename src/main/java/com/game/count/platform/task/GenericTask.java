package com.game.count.platform.task;

import android.os.AsyncTask;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the request tasks: runs _doInBackground off the main thread and forwards every stage to
 * its TaskListener. As an Observer of the TaskManager, an update cancels a cancelable task.
 */
public abstract class GenericTask extends AsyncTask<Object, Object, TaskResult>
		implements Observer {

	/**
	 * The listener is optional, so every stage checks it for null.
	 */
	private TaskListener mListener = null;
	private boolean isCancelable = true;

	protected abstract TaskResult _doInBackground(Object... params);

	public void setListener(TaskListener taskListener) {
		mListener = taskListener;
	}

	public void setCancelable(boolean flag) {
		isCancelable = flag;
	}

	@Override
	protected TaskResult doInBackground(Object... params) {
		// Runs off the main thread, so _doInBackground must not touch views.
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (mListener != null) {
			// Only the first progress value is passed on; no values at all give null.
			mListener.onProgressUpdate(this,
					values != null && values.length > 0 ? values[0] : null);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (mListener != null) {
			mListener.onPostExecute(result);
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any notification cancels the task, whatever the observable or its data; cancel(true)
		// also interrupts the running work.
		if (isCancelable) {
			cancel(true);
		}
	}
}
