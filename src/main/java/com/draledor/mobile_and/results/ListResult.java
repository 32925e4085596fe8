package com.draledor.mobile_and.results;

import java.util.List;

/**
 * Bus event carrying a list of items (or a single data object), tagged with a name and a value
 * (usually the uid the result belongs to).
 */
public class ListResult<T> {

    public List<T> items;
    public T data;
    public final String name;
    public final String value;

    public ListResult(List<T> items, String name, String value) {
        this.items = items;
        this.name = name;
        this.value = value;
    }

    public ListResult(T data, String name, String value) {
        this.data = data;
        this.name = name;
        this.value = value;
    }

    public ListResult(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
