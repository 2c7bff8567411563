/*
 * Records RenderScope enter and leave calls as snapshot commands on a RenderQueue. Each commit
 * takes a command from a static free list, sets its scope and kind, and adds it to the queue. When
 * rendered, the command calls enterScope or leaveScope. Releasing the command puts it back on the
 * list, which has no locking.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

public class RenderCommands {

	private static final int SCOPE_CMD_ENTER = 1;
	private static final int SCOPE_CMD_LEAVE = 2;

	public interface RenderScope {
		void enterScope(GLCommon gl, MatrixStack ms);

		void leaveScope(GLCommon gl, MatrixStack ms);
	}

	private static class RenderScopeCommand implements Snapshot {
		RenderScope rs;
		RenderScopeCommand next;
		int cmd;

		@Override
		public void render(GLCommon gl, MatrixStack ms) {
			switch (cmd) {
			case SCOPE_CMD_ENTER:
				rs.enterScope(gl, ms);
				break;
			case SCOPE_CMD_LEAVE:
				rs.leaveScope(gl, ms);
				break;
			}
		}

		@Override
		public void release() {
			RenderCommands.release(this);
		}
	}

	/**
	 * Head of the free list of commands, linked through next.
	 */
	static RenderScopeCommand rsc_pool = null;

	private static RenderScopeCommand allocRenderScopeCommand() {
		RenderScopeCommand ret;

		if (rsc_pool == null) {
			ret = new RenderScopeCommand();
		} else {
			ret = rsc_pool;
			rsc_pool = rsc_pool.next;
			// Detaches the taken command from the rest of the pool chain.
			ret.next = null;
		}

		return ret;
	}

	private static void release(RenderScopeCommand ss) {
		// Drops the scope so a pooled command does not keep it reachable. cmd is left as is,
		// because the next commit overwrites it.
		ss.rs = null;

		ss.next = rsc_pool;
		rsc_pool = ss;
	}

	public static void commitEnterScope(RenderQueue rqm, RenderScope scope) {
		RenderScopeCommand rsc = allocRenderScopeCommand();
		rsc.rs = scope;
		rsc.cmd = SCOPE_CMD_ENTER;
		rqm.add(rsc);
	}

	public static void commitLeaveScope(RenderQueue rqm, RenderScope scope) {
		RenderScopeCommand rsc = allocRenderScopeCommand();
		rsc.rs = scope;
		rsc.cmd = SCOPE_CMD_LEAVE;
		rqm.add(rsc);
	}

}
