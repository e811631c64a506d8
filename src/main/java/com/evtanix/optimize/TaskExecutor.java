/*
 * One shared executor over a cached thread pool. Each task starts at once on an idle or new
 * thread, so tasks may run in parallel and finish in any order.
 */
package com.evtanix.optimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务执行器：任务在 UI 线程之外运行
 */
public class TaskExecutor {

	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static final TaskExecutor instance = new TaskExecutor();

	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static TaskExecutor getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
