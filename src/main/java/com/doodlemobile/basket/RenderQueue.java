package com.doodlemobile.basket;

import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

/**
 * RenderQueue is used to pass rendering commands/any other messages from update thread to render thread.
 */
public final class RenderQueue {

	/**
	 * Interface used for sending render message to render thread asynchronously.
	 */
	public interface RenderMessageHandler {
		/**
		 * Handler, executing in rendering thread.
		 * @param what
		 * @param arg1
		 * @param obj
		 */
		void handleRenderMessage(int what, int arg1, Object obj);
	}

	/**
	 * invoke passes arg1 as the handler's what and arg2 as its arg1.
	 */
	final class Message {
		RenderMessageHandler target;
		int arg1;
		int arg2;
		Object obj;
		Message next;

		public void invoke() {
			target.handleRenderMessage(arg1, arg2, obj);
		}
	}

	/**
	 * Static timing totals shared by all queues. Only render adds to them, and they reset after
	 * 1001 frames.
	 */
	static long waitTime, swapTime, messageTime, handBackTime, drawTime;
	static int count = 0;

	/**
	 * Method executing in update thread.
	 * @param target
	 * @param arg1
	 * @param arg2
	 * @param obj
	 */
	public void postMessage(RenderMessageHandler target,
			int arg1, int arg2, Object obj) {
		// Reuses a message from recycle, which clear refills with messages the render thread has
		// handed back.
		Message msg;
		if (recycle != null) {
			msg = recycle;
			recycle = recycle.next;
			msg.next = null;
		} else {
			msg = new Message();
		}

		msg.target = target;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;

		if (committail != null) {
			committail.next = msg;
		} else {
			commithead = msg;
		}
		committail = msg;
	}

	/**
	 * Method executing in update thread.
	 * Appends a snapshot to the list being committed.
	 * @param drawable
	 */
	public void add(Snapshot drawable) {
		// There is no bound check. More than MAX_QUEUE_COUNT (8192) adds between clears throws
		// ArrayIndexOutOfBoundsException.
		commitlist[commitlistCount] = drawable;
		commitlistCount++;
	}

	/**
	 * Method executing in update thread.
	 * Clear and recycle snapshots in previous frame.
	 */
	public void clear() {
		// After ready(), commitlist holds a buffer the render thread no longer uses: either one it
		// has drawn or a frame it never took. So its snapshots can be released here. Call this
		// before adding the next frame.
		for (int i = 0; i < commitlistCount; ++i) {
			commitlist[i].release();
			commitlist[i] = null;
		}

		commitlistCount = 0;

		synchronized (this) {
			if (renderedtail != null) {
				// Splices the whole rendered chain onto recycle in one step.
				renderedtail.next = recycle;
				recycle = renderedhead;
				renderedhead = null;
				renderedtail = null;
			}
		}

	}

	/**
	 * Method executing in update thread.
	 * Hands the committed snapshots and messages over to the render thread.
	 */
	public void ready() {
		synchronized (this) {
			// Buffers are swapped, not copied. The update thread gets back the buffer it will
			// clear next.
			Snapshot[] tmp = readylist;
			readylist = commitlist;
			commitlist = tmp;

			int tmpc = readyCount;
			readyCount = commitlistCount;
			commitlistCount = tmpc;

			// Messages are appended, not replaced. If render hasn't taken the previous frame, that
			// frame's snapshots are swapped back and dropped, but its messages still run with this
			// one.
			if (readytail == null) {
				readyhead = commithead;
				readytail = committail;
			} else {
				readytail.next = commithead;
				if (committail != null) {
					readytail = committail;
				}
			}
			bReady = true;
			notifyAll();
		}
		// Only the update thread touches the commit chain, so it is reset outside the lock.
		commithead = null;
		committail = null;
	}

	/**
	 * Method executing in render thread.
	 * Waits for a ready frame, runs its messages and renders its snapshots.
	 * @param gl The GL interface to render.
	 * @param ms
	 */
	public void render(GLCommon gl, MatrixStack ms) {
		long t = System.currentTimeMillis();
		long start = t;

		Message renderinghead;
		Message renderingtail;

		synchronized (this) {
			// Returns without drawing while paused. Interrupts are ignored and the wait resumes.
			while (!bReady) {
				if (bPaused)
					return;
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}

			t = System.currentTimeMillis();
			waitTime += t - start;
			start = t;

			bReady = false;
			Snapshot[] tmp = readylist;
			readylist = rendering;
			rendering = tmp;
			int tmpc = readyCount;
			readyCount = renderingCount;
			renderingCount = tmpc;

			renderinghead = readyhead;
			renderingtail = readytail;
			readyhead = null;
			readytail = null;
		}


		t = System.currentTimeMillis();
		swapTime += t - start;
		start = t;

		// Messages run outside the lock, before any snapshot is drawn, so the update thread can
		// keep posting meanwhile.
		if (renderinghead != null) {
			Message p = renderinghead;
			while (p != null) {
				p.invoke();

				p = p.next;
			}
		}

		t = System.currentTimeMillis();
		messageTime += t - start;
		start = t;

		// Hands executed messages back so clear() on the update thread can recycle them.
		synchronized (this) {
			if (renderedtail == null) {
				renderedhead = renderinghead;
				renderedtail = renderingtail;
			} else {
				renderedtail.next = renderinghead;

				if (renderingtail != null) {
					renderedtail = renderingtail;
				}
			}
		}

		t = System.currentTimeMillis();
		handBackTime += t - start;
		start = t;

		for (int i = 0; i < renderingCount; ++i) {
			rendering[i].render(gl, ms);
		}

		t = System.currentTimeMillis();
		drawTime += t - start;

		if (++count > 1000) {
			waitTime = swapTime = messageTime = handBackTime = drawTime = 0;
			count = 0;
		}
	}

	/**
	 * Method executing in render thread.
	 * Tells this queue to stop waiting.
	 */
	public void pause() {
		// Wakes a waiting render() or skip() so it re-checks the flag and returns. notify wakes
		// only one waiter.
		bPaused = true;

		synchronized (this) {
			notify();
		}
	}

	/**
	 * Method executing in render thread.
	 * Clears the paused state and wakes a waiting thread.
	 */
	public void resume() {
		bPaused = false;

		synchronized (this) {
			notify();
		}
	}

	/**
	 * Method executing in render thread.
	 * Skip a frame.
	 */
	public void skip() {
		// Like render(), but draws nothing and records no timing. The frame's messages still run
		// and are handed back.
		Message renderinghead;
		Message renderingtail;

		synchronized (this) {
			while (!bReady) {
				if (bPaused)
					return;
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
			bReady = false;

			Snapshot[] tmp = readylist;
			readylist = rendering;
			rendering = tmp;

			int tmpc = readyCount;
			readyCount = renderingCount;
			renderingCount = tmpc;

			renderinghead = readyhead;
			renderingtail = readytail;
			readyhead = null;
			readytail = null;
		}

		if (renderinghead != null) {
			Message p = renderinghead;
			while (p != null) {
				p.invoke();

				p = p.next;
			}
		}

		synchronized (this) {
			if (renderedtail == null) {
				renderedhead = renderinghead;
				renderedtail = renderingtail;
			} else {
				renderedtail.next = renderinghead;

				if (renderingtail != null) {
					renderedtail = renderingtail;
				}
			}
		}
	}

	private boolean bReady = false;
	private boolean bPaused = false;
	private static final int MAX_QUEUE_COUNT = 8192;
	
	private Snapshot[] commitlist = new Snapshot[MAX_QUEUE_COUNT];
	private Snapshot[] readylist = new Snapshot[MAX_QUEUE_COUNT];
	private Snapshot[] rendering = new Snapshot[MAX_QUEUE_COUNT];

	private int commitlistCount = 0;
	private int readyCount = 0;
	private int renderingCount = 0;

	private Message commithead;
	private Message committail;
	private Message recycle;
	private Message readyhead;
	private Message readytail;
	private Message renderedhead;
	private Message renderedtail;
}
