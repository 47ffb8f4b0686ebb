package io.dcloud.core;

/** Chooses the items that {@link io.dcloud.core.util.CollectionsUtil#filter} keeps. */
public interface IFilter<T> {

	/** True to keep the item. */
	boolean include(T item);
}
