package com.solrovia.playfi.widget;

/** Why a list load runs: the first load, a following page, or a reload that replaces the rows. */
public enum TaskType {
    TASK_TYPE_INITIAL, TASK_TYPE_PAGE, TASK_TYPE_RELOAD
}
