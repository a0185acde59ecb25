/*
 * Runs a polling loop that calls readData until stopMyThread sets a volatile flag and interrupts
 * the worker. The main method starts the loop and stops it after about two seconds.
 */
package com.utils.services;

public class MyThread implements Runnable {

	private Thread thread;

	private volatile boolean stopRequested;

	public void run() {
		// Records the running thread so that stopMyThread, called from another thread, can
		// interrupt its sleep.
		thread = Thread.currentThread();
		stopRequested = false;
		while (!stopRequested) {
			// Do Work
			readData();
		}
		System.out.println("stoped");
	}

	private void readData() {
		int count = 0;
		System.out.println("Running ... count=" + count);
		count++;
		try {
			Thread.sleep(300); // 用休眠来模拟等待read()的阻塞
		} catch (InterruptedException e) {
			// Restores the interrupt status that the catch swallowed. The loop then rechecks
			// stopRequested and exits when a stop was requested.
			Thread.currentThread().interrupt();
		}
	}

	public void stopMyThread() {
		// 设置停止标志，但不是立即停止
		stopRequested = true;
		if (thread != null) {
			thread.interrupt(); // 调用stopMyThread方法的线程中断本线程（本线程不一定是当前线程）
		}
	}

	/**
	 * 测试代码
	 */
	public static void main(String[] args) {
		MyThread as = new MyThread();
		Thread t = new Thread(as);
		t.start();
		try {
			Thread.sleep(2000); // 主线程休眠一段时间后再认为来中断t线程
		} catch (InterruptedException e) {
		}
		as.stopMyThread();
	}

}
