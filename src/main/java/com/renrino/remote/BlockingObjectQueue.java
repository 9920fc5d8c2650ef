package com.renrino.remote;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Holds at most 4096 items. put blocks when full, and put and take retry after interrupts instead
 * of returning early.
 */
public class BlockingObjectQueue 
{
	ArrayBlockingQueue queue = new ArrayBlockingQueue(4096);
	
	/**
	 * Returns null on timeout or interrupt.
	 */
	public Object pollWithTimeout(int timeout)
	{
		try {
			return queue.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}
	
	public void clear()
	{		
		queue.clear();
	}
	
	public void put(Object object)
	{				
		while(true) {
			try {
				queue.put(object);
				break;
			} catch (InterruptedException e) {
				Logger.log("Error putting");
			}
		}
	}
	
	public Object take()
	{
		Object object = null;
		while(true) {
			try {
				object = queue.take();
				break;
			} catch (InterruptedException e) {
				Logger.log("Error taking");
			}
		}
		
		return object;
	}

	public int size() {
		return queue.size();
	}

	public Object poll() {
		return queue.poll();
	}
}
