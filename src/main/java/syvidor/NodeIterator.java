package syvidor;

/**
 * Walks a group's members, descending one level into active members; from the first inactive
 * top-level member on, the rest come back without descending.
 */
public final class NodeIterator {
	CompositeBody root;
	Body2 current;
	CompositeBody parent;

	protected final void finalize() throws Throwable {
		super.finalize();
	}

	public final Body2 start(final CompositeBody start) {
		assert start.groupsFirst() : start;

		root = start;

		current = start.head.child;
		if (current == null) {
			parent = null;

			return null;
		} else if (((Body2)current).active) {
			parent = (CompositeBody)current;
			current = parent.head;

			return advance();
		} else {
			parent = null;

			return current;
		}
	}

	public final Body2 startFrom(final NodeIterator state) {
		root = state.root;
		if (state.parent == null) {
			current = state.current;
		} else {
			// Inside a group, starting at its tail makes advance skip that group's remaining
			// members.
			current = state.parent.tail;
		}
		parent = state.parent;

		return advance();
	}

	public final Body2 advance() {
		for (;;) {
			current = current.child;
			if (current == null) {
				if (parent == null) {
					return null;
				} else {
					current = parent.child;

					if (current == null) {
						return null;
					} else if (!((Body2)current).active) {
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

	public final Body2 getContainer() {
		return parent == null ? root : (Body2)parent;
	}
}
