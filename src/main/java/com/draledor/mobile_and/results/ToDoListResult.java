package com.draledor.mobile_and.results;

import com.draledor.mobile_and.models.ToDoListItem;

import java.util.List;

/**
 * Bus event with the to-do items of one user; name is that user's uid.
 */
public class ToDoListResult {

    public final List<ToDoListItem> items;
    public final String name;

    public ToDoListResult(List<ToDoListItem> items, String uid) {
        this.items = items;
        this.name = uid;
    }
}
