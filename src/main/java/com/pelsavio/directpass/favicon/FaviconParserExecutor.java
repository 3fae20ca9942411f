/*
 * Runs favicon tasks on one shared thread pool whose work queue is a priority queue, so waiting
 * tasks run in the order FaviconParserTask.compareTo gives. Tasks go straight into that queue
 * rather than through execute, and a parallel list keeps them in the order they were added, so a
 * caller can re-prioritise a task by its position.
 */
package com.pelsavio.directpass.favicon;

import com.pelsavio.directpass.helper.FaviconParserHelper;

import java.util.ArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FaviconParserExecutor {
    private static FaviconParserExecutor sInstance = null;
    private ThreadPoolExecutor executor;
    private ArrayList<FaviconParserTask> mTaskArray ;
    private PriorityBlockingQueue<Runnable> mBlockingQueue = new PriorityBlockingQueue<Runnable>();

    public FaviconParserExecutor(){
        mTaskArray = new ArrayList<>();
        initExecutor();
    }
    public void initExecutor(){
        if (executor==null){
            executor = new ThreadPoolExecutor(
                                    FaviconParserHelper.THREAD_POOL_SIZE,
                                    FaviconParserHelper.THREAD_POOL_SIZE *2,
                                    FaviconParserHelper.THREAD_ALIVE_TIME,
                                    TimeUnit.SECONDS,mBlockingQueue);


            // Needed because addTask never calls execute, so only threads that are already running
            // would take tasks from the queue.
            executor.prestartAllCoreThreads();
        }
    }
    public static FaviconParserExecutor getInstance(){
        if (sInstance == null){
            sInstance = new FaviconParserExecutor();
        }
        return sInstance;
    }

    public void addTask(FaviconParserTask task){
        mBlockingQueue.add(task);
        mTaskArray.add(task);
    }
    public void setPriority(int index,int priority){
        if (index >=0 &&index < mTaskArray.size()) {
            FaviconParserTask task = mTaskArray.get(index);
            // The queue places an item only when it is inserted, so the task is removed and
            // re-added to move it; a task a thread already took is not re-added.
            boolean queued = mBlockingQueue.remove(task);
            task.setPriority(priority);
            if (queued)
                mBlockingQueue.add(task);
        }
    }
    public void clear(){
        mBlockingQueue.clear();
        mTaskArray.clear();
    }

    public void stopAll(){
        if (executor!=null)
            executor.shutdownNow();
        // Clearing the field lets initExecutor build a new pool later, one that reuses the same
        // queue.
        executor = null;
    }
}
