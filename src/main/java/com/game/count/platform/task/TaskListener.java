/*
 * Base listener that tracks HttpRequestTask instances by request id. setTask stores them in a map
 * created on first use. onPostExecute takes out the entry for result.what and removes it as an
 * observer of the platform taskManager. The other callbacks are empty.
 */
package com.game.count.platform.task;

import com.game.count.platform.GameCountPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * HttpRequest call listener.
 * 
 */
public class TaskListener {
    public String getName() {
        return "TaskListner";
    }

    public void onPostExecute(TaskResult result) {
    	try {
    		// If no task was stored under that id, remove returns null and that null is passed on;
    		// any exception is only printed.
    		GameCountPlatform.getInstance().taskManager.deleteObserver(mapHttpRequestTask.remove(result.what));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public void onPreExecute(GenericTask task) {
    }

    public void onProgressUpdate(GenericTask task, Object param) {
    }

    public void onCancelled(GenericTask task) {
    }

    private  Map<Integer, HttpRequestTask> mapHttpRequestTask;
    
    public void setTask(int what, HttpRequestTask httpRequestTask){
    	if(mapHttpRequestTask == null){
    		mapHttpRequestTask = new HashMap<Integer, HttpRequestTask>();
    	}
    	// A second task with the same id replaces the first, whose entry is then lost.
    	mapHttpRequestTask.put(what, httpRequestTask);
    }
}
