package io.dcloud.core;

/** Turns one item into another, for {@link io.dcloud.core.util.CollectionsUtil#map}. */
public interface IMap<S, T> {

	T map(S item);
}
