package com.dalvivia.web;

/**
 * Invoked by HttpAsyncTask from its onPostExecute, on the main thread, once the GET finishes.
 */
public interface AsyncTaskCallback {

	/**
	 * After post execute of asynchronous web service task
	 * caller will receive the string variable from it.
	 * 
	 * @param result string variable data from web service
	 */
	public void onPostExecute(String result);
}
