/*
 * Loads and unloads hardware resources in two stages across a background thread and the render
 * thread. Activated resources collect in activeResources. A LoadingThread drains that list, does
 * the software half of each unloaded resource itself, and queues it in softwareloaded. Then it
 * waits until onDrawFrame, on the render thread, polls the queue and calls load(gl). The lock
 * guards activeResources and the stop handshake with loadingThread. Unloading inactive resources
 * is likewise deferred to the next frame.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.interfaces.HWResource;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.Debug;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HWResourceManager {
	private static volatile LoadingThread loadingThread;
	
	protected static ArrayList<HWResource> resources = new ArrayList();
	protected static ArrayList<HWResource> activeResources = new ArrayList();
	
	private static Object lock = new Object();
	public static void registerLoadedResource(HWResource resource) {
		resources.add(resource);
	}
	
	public static void activeResource(HWResource resource) {
		synchronized (lock) {
			activeResources.add(resource);
		}
	}

	/**
	 * Signals a running loader to stop without waiting for it, then marks every registered
	 * resource unloaded and forgets them.
	 */
	public static void onDeviceLost() {
		synchronized (lock) {
			if(loadingThread != null) {
				loadingThread.notifyStop();
			}
			
			for(int i=resources.size()-1;i>=0;i--) {
				resources.get(i).setUnloaded();
			}
			resources.clear();
		}

	}

	/**
	 * The list is copied and cleared under the lock, so onDeactive callbacks run without holding
	 * it.
	 */
	public static void clearActive() {
		HWResource[] reses;
		synchronized (lock) {
			reses = new HWResource[activeResources.size()];
			reses = activeResources.toArray(reses);
			activeResources.clear();
		}
		
		for(int i=0;i<reses.length;i++) {
			reses[i].onDeactive();
			
		}
	}
	
	public static boolean bNeedUnload = false;

	

	/**
	 * Only sets a flag; the GL-side unload happens in the next onDrawFrame.
	 */
	public static void unloadInactive() {
		bNeedUnload = true;
	}
	
	/**
	 * Compacts in place: for [A active, B inactive, C active], B is unloaded, C moves to index 1,
	 * j ends at 2 and index 2 is removed, giving [A, C].
	 */
	public static void unloadInactive(GLCommon gl) {
		int i,j;
		for(i=0,j=0;i<resources.size();i++) {
			HWResource res = resources.get(i);
			if(!res.isActived()) {
				res.unload(gl);
				resources.set(i ,null);
				
			} else {
				if(j!= i) {
					resources.set(j, res);
				}
				
				j++;
			}
		}
		
		if(j < i) {
			for(i = i -1; i>=j;i--) {
				resources.remove(i);
			}
		}
		
		System.gc();
	}
	
	
	public static long loadingTime = 0;
	public static void setMinumLoadingTime(long time) {
		loadingTime = time;
	}
	
	public static void startLoading() {
		synchronized (lock) {
			// A thread starts only when none is running and there is work or a minimum loading
			// time to honour.
			if((activeResources.size() != 0 || loadingTime != 0) && loadingThread == null) {
				loadingThread = new LoadingThread();
				loadingThread.start();
			}
		}
		
	}
	
	public static void stopLoading() {

		synchronized (lock) {
			if(loadingThread != null) {
				loadingThread.notifyStop();
				
				while(loadingThread != null) {
					try {
						// wait releases the lock, letting the loader finish its locked scan and
						// null loadingThread on exit.
						lock.wait(10);
					} catch (InterruptedException e) {
					}
				}
			}
			// Dropping queued resources keeps onDrawFrame from loading anything after a stop.
			softwareloaded.clear();
		}
	}
	
	public static boolean isLoading() {
		return loadingThread != null;
	}
	
	/**
	 * Progress counters written by the loading thread: batch size and entries not yet counted as
	 * done.
	 */
	static int totalsize;
	static int restcount;
	static class LoadingThread extends Thread {
		public void notifyStop() {
			bExit = true;
		}
		
		volatile boolean bExit = false;
		public void run() {
			
			long timeStart = System.currentTimeMillis();
			
			while(true) {
				
				HWResource[] reses;
				synchronized(lock) {
					reses = new HWResource[activeResources.size()];
					reses = activeResources.toArray(reses);
					activeResources.clear();
				}
				totalsize = reses.length;
				if(reses.length == 0) break;
				
				restcount = totalsize;

				int i;
				// rescan the same batch until every entry has been loaded
				do {
					HWResource res = null;
					synchronized(lock) {
						// Counts already-loaded entries, re-queues ones with only their software
						// half done, and stops at the first needing software loading.
						for(i=0;i<reses.length;i++) {
							res = reses[i];
							
							if(!res.isLoaded()) {
								if(res.isSoftwareLoaded()) {
									softwareloaded.add(res);
								}							
								else 
									break;
							}
							restcount--;
							if(bExit) break;
						}
					}
										
					// One resource is prepared at a time; the thread then polls every 16 ms until
					// the render thread has emptied the queue.
					if(i< reses.length) {
						res.loadSoftwareResource();
						
						softwareloaded.add(res);
						restcount--;

						while(softwareloaded.size() > 0) {
							try {
								Thread.sleep(16);
							} catch (InterruptedException e) {
								
							}
							
							// A stop request abandons the batch and clears loadingThread so
							// stopLoading can return.
							if(bExit) {
								softwareloaded.clear();
								System.gc();
								loadingThread = null;
								return;
							}
						}
					}
				} while(i < reses.length);
				
			}
			
			// keep the loading phase running for at least loadingTime
			while(true) {
				long time = System.currentTimeMillis();
				if(time - timeStart > loadingTime) break;
				try {
					sleep(16);
				} catch (InterruptedException e) {
					
				}
			}
			
			// Repeats the batch loop to catch resources activated during the minimum-time wait.
			while(true) {
				
				HWResource[] reses;
				synchronized(lock) {
					reses = new HWResource[activeResources.size()];
					reses = activeResources.toArray(reses);
					activeResources.clear();
				}
				totalsize = reses.length;
				if(reses.length == 0) break;
				restcount = totalsize;

				int i;
				do {
					HWResource res = null;
					synchronized(lock) {
						for(i=0;i<reses.length;i++) {
							res = reses[i];
							
							if(!res.isLoaded()) {
								if(res.isSoftwareLoaded()) {
									softwareloaded.add(res);
								}
								else 
									break;
							}
							restcount--;
							if(bExit) break;
						}
					}
										
					if(i< reses.length) {
						res.loadSoftwareResource();
						
						softwareloaded.add(res);
						restcount--;

						while(softwareloaded.size() > 0) {
							try {
								Thread.sleep(16);
							} catch (InterruptedException e) {
								
							}
							
							if(bExit) {
								softwareloaded.clear();
								System.gc();
								loadingThread = null;

								return;
							}
						}
					}
				} while(i < reses.length);
				
			}
			
			// Clearing this makes isLoading false and lets startLoading launch a new thread.
			loadingThread = null;
			Debug.d("Basket", "#--Loading complete.--#");
		}
	}
	
	private static ConcurrentLinkedQueue<HWResource> softwareloaded = new ConcurrentLinkedQueue<HWResource>();

	/**
	 * Must run on the GL thread each frame: first any pending unload, then load(gl) for every
	 * queued resource.
	 */
	public static void onDrawFrame(GLCommon gl) {
		
		
		if(bNeedUnload) {
			bNeedUnload = false;
			unloadInactive(gl);
		}
		
		while(true) {
			HWResource resource = softwareloaded.poll();
			
			if(resource == null) break;
			
			resource.load(gl);

		}
	}
	
	
}
