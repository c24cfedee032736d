package com.fenneLin.model;

/** Another name of com.fenneLin.bean.TaskInfo, so a task made here is the one the ad page reads. */
public class TaskInfo extends com.fenneLin.bean.TaskInfo {
}
