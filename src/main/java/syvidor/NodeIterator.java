/*
 * Walks a CompositeBody's members with one level of expansion. Inactive members are returned as
 * they are, while an active member is entered and its members are returned in its place. The walk
 * then continues with that group's next sibling, and getContainer reports the group or root
 * holding the current node.
 */
package syvidor;

public final class NodeIterator {
	CompositeBody root;
	Node current;
	CompositeBody parent;

	protected final void finalize() throws Throwable {
		super.finalize();
	}

	public final Node start(final CompositeBody start) {
		assert start.groupsFirst() : start;

		root = start;

		current = start.head.child;
		if (current == null) {
			parent = null;

			return null;
		} else if (current.active) {
			parent = (CompositeBody)current;
			current = parent.head;

			return advance();
		} else {
			parent = null;

			return current;
		}
	}

	/**
	 * Starts after another iterator's place; if that one is inside a group, it jumps to the
	 * group's tail so the rest of that group is skipped.
	 */
	public final Node startFrom(final NodeIterator state) {
		root = state.root;
		if (state.parent == null) {
			current = state.current;
		} else {
			current = state.parent.tail;
		}
		parent = state.parent;

		return advance();
	}

	public final Node advance() {
		for (;;) {
			current = current.child;
			if (current == null) {
				if (parent == null) {
					return null;
				} else {
					current = parent.child;

					if (current == null) {
						return null;
					} else if (!current.active) {
						parent = null;

						return current;
					} else {
						parent = (CompositeBody)current;
						current = parent.head;
					}
				}
			} else {
				return current;
			}
		}
	}

	public final Node getContainer() {
		return parent == null ? root : parent;
	}
}
