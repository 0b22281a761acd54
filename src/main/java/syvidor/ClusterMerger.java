/*
 * Finds members of a CompositeBody that pass a mass-scaled distance test and merges them through
 * the body's replaceAndMerge. merge and canMerge first set limit from scale and timeStep, and
 * isOverlapping and contactDistance then read limit and threshold. Bodies under
 * MERGE_SORT_THRESHOLD members test every later pair. Larger ones sort members by distance from
 * the body's position and test only neighbours inside a window. The pairwise path also folds
 * members into existing groups and ends with sortGroupsFirst.
 */
package syvidor;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Merges overlapping members of a CompositeBody. With sorted set, one overlap collapses the whole
 * group into a single body; otherwise only overlapping pairs are merged.
 */
public final class ClusterMerger {
	// groups with at least this many members are tested after sorting by distance
	private static final int MERGE_SORT_THRESHOLD = 150;

	private boolean sorted;
	private double scale; // scaling applied to physical-size test
	private double threshold; // skip test for groups below this mass
	/**
	 * Scratch list handed to body.sort together with comparator.
	 */
	private ArrayList<Node> nodes;

	/**
	 * Square of scale times timeStep, set by merge and canMerge before isOverlapping or
	 * contactDistance read it; scale 100 and timeStep 0.01 give 1.
	 */
	private double limit;

	/**
	 * Defaults: pairwise merging, scale 100, threshold 0.
	 */
	public ClusterMerger() {
		this(false, 100, 0);
	}

	private ClusterMerger(
		boolean sorted, double scale, double threshold
	) {
		comparator = new BodyComparator();
		nodes = new ArrayList<>();

		configure(sorted, scale, threshold);
	}

	protected final void finalize() throws Throwable {
		super.finalize();
	}

	public final String toString() {
		return getClass().getName();
	}

	public final void configure(boolean sort, double s, double t) {
		sorted = sort;
		scale = s;
		threshold = t;
	}

	public final boolean merge(
		final CompositeBody body, double timeStep
	) {
		limit = scale * timeStep;
		limit *= limit;

		assert !body.hasSubgroup() : body;

		if (sorted) {
			if (body.mass < threshold) {
				// too light to be worth testing
			} else if (body.size < MERGE_SORT_THRESHOLD) {
				// node starts at head, so node.child covers every member up to tail and is tested
				// against each later one. One overlapping pair collapses the whole body, and the
				// labelled break stops at once because the list has changed.
				compare:
				for (
					Node node = body.head;
					node != body.tail;
					node = node.child
				) {
					for (Node neighbor = node.child.child; neighbor != null; neighbor = neighbor.child) {
						if (isOverlapping(node.child, neighbor)) {
							collapse(body);
							break compare;
						}
					}
				}
			} else {
				// sortKey is a member's distance from the body's position. Two members whose keys
				// differ by more than d are at least d apart, so after sorting only members within
				// contactDistance of a key need the full test.
				final double cx = body.state.positionX;
				final double cy = body.state.positionY;
				final double cz = body.state.positionZ;
				Node node;

				for (node = body.head.child; node != null; node = node.child) {
					double dx, dy, dz;
					dx = node.state.positionX - cx;
					dy = node.state.positionY - cy;
					dz = node.state.positionZ - cz;

					node.sortKey = Math.sqrt(dx*dx + dy*dy + dz*dz);
				}

				body.sort(comparator, nodes);

				compare:
				for (node = body.head.child; node != null; node = node.child) {
					double maxDist = contactDistance(node, node);
					double lowerKey = node.sortKey - maxDist;

					// Keys are sorted, so once one falls below the window every earlier one does
					// too.
					for (Node previous = node.parent; previous != body.head; previous = previous.parent) {
						if (previous.sortKey < lowerKey) {
							break;
						}
						if (isOverlapping(node, previous)) {
							collapse(body);
							break compare;
						}
					}

					double upperKey = node.sortKey + maxDist;

					for (Node next = node.child; next != null; next = next.child) {
						if (next.sortKey > upperKey) {
							break;
						}
						if (isOverlapping(node, next)) {
							collapse(body);
							break compare;
						}
					}
				}
			}
		} else {
			boolean recheck;

			if (body.mass < threshold) {
				// too light to be worth testing
			} else if (body.size < MERGE_SORT_THRESHOLD) {
				// First pass merges each member with every later overlapping one; any records
				// whether anything merged, since only then are the group passes needed.
				boolean any = false;

				for (
					Node node = body.head;
					node != body.tail;
					node = node.child
				) {
					if (mergeNeighbors(body, node.child)) {
						any = true;
					}
				}
				if (any) {
					for (
						Node node = body.head;
						node != body.tail;
						node = node.child
					) {
						// Active members are the groups and are cast to CompositeBody. Each of a
						// group's members is tested against every later sibling, and a sibling
						// group counts as overlapping if any of its own members overlaps.
						if (!node.child.active) {
							continue;
						}

						final Node group = node.child;

						for (
							Node first = ((CompositeBody) group).head.child;
							first != null;
							first = first.child
						) {
							Node second = group.child;

							while (second != null) {
								boolean check;

								if (second.active) {
									check = false;

									for (
										Node bubble = ((CompositeBody) second).head.child;
										bubble != null;
										bubble = bubble.child
									) {
										if (isOverlapping(first, bubble)) {
											check = true;
											break;
										}
									}
								} else {
									check = isOverlapping(first, second);
								}
								if (check) {
									// The successor is saved before replaceAndMerge relinks
									// second, so the scan continues along the remaining list.
									Node temp = second.child;

									body.replaceAndMerge(group, second);
									second = temp;
								} else {
									second = second.child;
								}
							}
						}
					}

					// Groups now lead, so the repeated pass stops at the first inactive member and
					// merges only among groups until a full pass merges nothing.
					body.sortGroupsFirst();

					do {
						recheck = false;

						for (
							Node node = body.head;
							node != body.tail;
							node = node.child
						) {
							if (!node.child.active) {
								break;
							}
							if (mergeNeighbors(body, node.child)) {
								recheck = true;
							}
						}
					} while (recheck);
				}
			} else {
				boolean first = true;

				do {
					recheck = false;

					final double cx = body.state.positionX;
					final double cy = body.state.positionY;
					final double cz = body.state.positionZ;

					for (
						Node node = body.head.child;
						node != null;
						node = node.child
					) {
						// After the first round, keys are recomputed and windows scanned only for
						// active members; inactive ones keep their earlier keys.
						if (!first && !node.active) {
							continue;
						}

						double dx = node.state.positionX - cx;
						double dy = node.state.positionY - cy;
						double dz = node.state.positionZ - cz;

						node.sortKey = Math.sqrt(dx*dx + dy*dy + dz*dz);
					}

					body.sort(comparator, nodes);

					for (
						Node node = body.head.child;
						node != null;
						node = node.child
					) {
						if (!first && !node.active) {
							continue;
						}

						double maxDist = contactDistance(node, node);
						double lowerKey = node.sortKey - maxDist;

						for (
							Node previous = node.parent;
							previous != body.head;
							previous = previous.parent
						) {
							if (previous.sortKey < lowerKey) {
								break;
							}
							if (isOverlapping(node, previous)) {
								Node temp = previous.parent;
								double sortKey = node.sortKey;

								// The merged node keeps the old key so the sorted order stays
								// usable. previous is set to temp.child so the loop's parent step
								// lands on temp, the member before the absorbed one.
								node = body.replaceAndMerge(node, previous);
								node.sortKey = sortKey;
								previous = temp.child;
								recheck = true;
							}
						}

						double upperKey = node.sortKey + maxDist;

						for (Node next = node.child; next != null; next = next.child) {
							if (next.sortKey > upperKey) {
								break;
							}
							if (isOverlapping(node, next)) {
								Node temp = next.child;
								double sortKey = node.sortKey;

								node = body.replaceAndMerge(node, next);
								node.sortKey = sortKey;
								// Likewise the child step lands on temp; when the absorbed member
								// was last, temp is null and tail is used so the loop ends.
								next = temp != null ? temp.parent : body.tail;
								recheck = true;
							}
						}
					}

					// Sorting and scanning repeat while any merge happened, since a merged member
					// may now overlap members it missed.
					first = false;
				} while (recheck);

				body.sortGroupsFirst();
			}
		}

		assert body.groupsFirst();

		// With groups first, the first member is active exactly when the body holds a group.
		return body.head.child.active;
	}

	/**
	 * Sets limit from timeStep just as merge does, so later tests read this value.
	 */
	public final boolean canMerge(
		final Node first, final Node second, double timeStep
	) {
		limit = scale * timeStep;
		limit *= limit;

		return isOverlapping(first, second);
	}

	// Bodies overlap when their cubed distance is within the mass-scaled limit.
	private boolean isOverlapping(
		final Node first, final Node second
	) {
		final double mass;

		if ((mass = first.mass + second.mass) <= threshold) {
			return false;
		}

		double scaledLimit = mass * limit;
		double xDistance = Math.abs(first.state.positionX - second.state.positionX);

		// An axis distance never exceeds the full distance, so an axis whose cube already passes
		// scaledLimit rejects without the full sum.
		if (xDistance * xDistance * xDistance > scaledLimit) {
			return false;
		}

		double yDistance = Math.abs(first.state.positionY - second.state.positionY);

		if (yDistance * yDistance * yDistance > scaledLimit) {
			return false;
		}

		double zDistance = Math.abs(first.state.positionZ - second.state.positionZ);

		if (zDistance * zDistance * zDistance > scaledLimit) {
			return false;
		}

		double distanceSquared = xDistance * xDistance + yDistance * yDistance + zDistance * zDistance;

		// Squaring both sides of d cubed <= mass*limit avoids a square root. With limit 1 and
		// masses 4 and 4, distance 2 gives 8 <= 8 and overlaps, while 2.1 gives about 9.26 and
		// does not.
		return distanceSquared * distanceSquared * distanceSquared <= scaledLimit * scaledLimit;
	}

	/**
	 * Half-width of the sorted scan window, 0 when the pair mass is at or below threshold.
	 */
	private double contactDistance(
		final Node first, final Node second
	) {
		final double mass;

		if ((mass = first.mass + second.mass) <= threshold) {
			return 0;
		}

		return Trig.apply(mass * limit);
	}

	/**
	 * Merges the first two members repeatedly; the loop ends only if each replaceAndMerge lowers
	 * size by one.
	 */
	private static void collapse(final CompositeBody body) {
		while (body.size != 1) {
			body.replaceAndMerge(body.head.child, body.head.child.child);
		}
	}

	/**
	 * Continues with the node returned by replaceAndMerge, so later neighbours are tested against
	 * the merged result.
	 */
	private boolean mergeNeighbors(
		final CompositeBody group, Node node
	) {
		boolean merged = false;

		for (
			Node neighbor = node.child;
			neighbor != null;
		) {
			if (isOverlapping(node, neighbor)) {
				final Node temp = neighbor.child;

				node = group.replaceAndMerge(node, neighbor);
				neighbor = temp;

				merged = true;
			} else {
				neighbor = neighbor.child;
			}
		}

		return merged;
	}

	/**
	 * Passed to body.sort after sortKey values are set.
	 */
	private Comparator<Node> comparator;
}
