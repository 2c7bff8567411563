/*
 * Lifecycle contract for resources loaded on the GL side through a GLCommon and on the software
 * side, plus an active flag; Impl gives flag-based defaults that report to HWResourceManager.
 */
package com.doodlemobile.basket.interfaces;

import com.doodlemobile.basket.HWResourceManager;
import com.doodlemobile.basket.opengl.GLCommon;

public interface HWResource {
	void load(GLCommon gl);
	void unload(GLCommon gl);
	boolean isLoaded();
	void setUnloaded();
	boolean isActived();
	void active();
	void onDeactive();
	void loadSoftwareResource();
	void unloadSoftwareResource();
	boolean isSoftwareLoaded();
	
	/**
	 * Overriding load without calling super leaves mLoaded false and skips registration with
	 * HWResourceManager.
	 */
	public static class Impl implements HWResource {
		protected boolean mLoaded = false;
		protected boolean mActived = false;
		
		@Override
		public boolean isLoaded() {
			return mLoaded;
		}

		@Override
		public void setUnloaded() {
			mLoaded = false;
		}
		
		public boolean isActived() {
			return mActived;
		}
		
		/**
		 * The flag is set before the manager call, so isActived is already true inside it.
		 */
		public void active() {
			mActived = true;
			HWResourceManager.activeResource(this);
		}
		
		public void onDeactive() {
			mActived = false;
		}

		@Override
		public void load(GLCommon gl) {
			mLoaded = true;
			HWResourceManager.registerLoadedResource(this);
		}

		@Override
		public void unload(GLCommon gl) {
			mLoaded = false;
		}

		/**
		 * Always true, matching the empty software load and unload below.
		 */
		@Override
		public boolean isSoftwareLoaded() {
			return true;
		}

		@Override
		public void loadSoftwareResource() {
		}

		@Override
		public void unloadSoftwareResource() {
		}
		
	}
}
