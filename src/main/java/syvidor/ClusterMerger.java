package syvidor;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Merges overlapping members of a BodyGroup. With sorted set, one overlap collapses the whole
 * group into a single body; otherwise only overlapping pairs are merged.
 */
public final class ClusterMerger {
	// groups with at least this many members are tested after sorting by distance
	private static final int MERGE_SORT_THRESHOLD = 150;

	private boolean sorted;
	private double scale; // scaling applied to physical-size test
	private double threshold; // skip test for groups below this mass
	private ArrayList<Body> nodes;

	/**
	 * Square of scale times radius, set by merge and canMerge before isOverlapping or
	 * contactDistance read it; scale 100 and radius 0.01 give 1.
	 */
	private double limit;

	public ClusterMerger() {
		// Defaults: pairwise merging, scale 100, threshold 0, so only pairs with positive combined
		// mass can overlap.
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
		final BodyGroup body, double radius
	) {
		limit = scale * radius;
		limit *= limit;

		assert !body.hasSubgroup() : body;

		if (sorted) {
			if (body.mass < threshold) {
				// too light to be worth testing
			} else if (body.size < MERGE_SORT_THRESHOLD) {
				compare:
				for (
					Body node = body.head;
					node != body.tail;
					node = node.child
				) {
					// node.child visits every member and neighbor every later one, so each pair is
					// tested once.
					for (Body neighbor = node.child.child; neighbor != null; neighbor = neighbor.child) {
						if (isOverlapping(node.child, neighbor)) {
							collapse(body);
							break compare;
						}
					}
				}
			} else {
				final double cx = ((Body) body).state.x;
				final double cy = ((Body) body).state.y;
				final double cz = ((Body) body).state.z;
				Body node;

				for (node = body.head.child; node != null; node = node.child) {
					double dx, dy, dz;
					dx = node.state.x - cx;
					dy = node.state.y - cy;
					dz = node.state.z - cz;

					// Key is distance from the group's own position. Members whose keys differ by
					// more than maxDist are at least that far apart, so the scans below stop at
					// the first key outside the window; that needs sort to leave keys ascending.
					node.sortKey = Math.sqrt(dx*dx + dy*dy + dz*dz);
				}

				body.sort(comparator, nodes);

				compare:
				for (node = body.head.child; node != null; node = node.child) {
					double maxDist = contactDistance(node, node);
					double lowerKey = node.sortKey - maxDist;

					for (Body previous = node.parent; previous != body.head; previous = previous.parent) {
						if (previous.sortKey < lowerKey) {
							break;
						}
						if (isOverlapping(node, previous)) {
							collapse(body);
							break compare;
						}
					}

					double upperKey = node.sortKey + maxDist;

					for (Body next = node.child; next != null; next = next.child) {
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
				boolean any = false;

				for (
					Body node = body.head;
					node != body.tail;
					node = node.child
				) {
					if (mergeNeighbors(body, node.child)) {
						any = true;
					}
				}
				if (any) {
					for (
						Body node = body.head;
						node != body.tail;
						node = node.child
					) {
						// Only active members are groups. Each of their members is tested against
						// every later top-level member, one level deep inside later active ones.
						if (!node.child.active) {
							continue;
						}

						final Body group = node.child;

						for (
							Body first = ((BodyGroup) group).head.child;
							first != null;
							first = first.child
						) {
							Body second = group.child;

							while (second != null) {
								boolean check;

								if (second.active) {
									check = false;

									for (
										Body bubble = ((BodyGroup) second).head.child;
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
									Body temp = second.child;

									body.replaceAndMerge(group, second);
									second = temp;
								} else {
									second = second.child;
								}
							}
						}
					}

					// The pass below stops at the first inactive member, so active members must
					// come first.
					body.sortLeavesFirst();

					do {
						recheck = false;

						for (
							Body node = body.head;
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

					final double cx = ((Body) body).state.x;
					final double cy = ((Body) body).state.y;
					final double cz = ((Body) body).state.z;

					for (
						Body node = body.head.child;
						node != null;
						node = node.child
					) {
						// After the first pass only active members get fresh keys and act as
						// sources; the others keep their earlier keys.
						if (!first && !node.active) {
							continue;
						}

						double dx = node.state.x - cx;
						double dy = node.state.y - cy;
						double dz = node.state.z - cz;

						node.sortKey = Math.sqrt(dx*dx + dy*dy + dz*dz);
					}

					body.sort(comparator, nodes);

					for (
						Body node = body.head.child;
						node != null;
						node = node.child
					) {
						if (!first && !node.active) {
							continue;
						}

						double maxDist = contactDistance(node, node);
						double lowerKey = node.sortKey - maxDist;

						for (
							Body previous = node.parent;
							previous != body.head;
							previous = previous.parent
						) {
							if (previous.sortKey < lowerKey) {
								break;
							}
							if (isOverlapping(node, previous)) {
								Body temp = previous.parent;
								double sortKey = node.sortKey;

								// The merged body takes node's key so the window stays put;
								// previous is reset so the loop update steps back to temp.
								node = body.replaceAndMerge(node, previous);
								node.sortKey = sortKey;
								previous = temp.child;
								recheck = true;
							}
						}

						double upperKey = node.sortKey + maxDist;

						for (Body next = node.child; next != null; next = next.child) {
							if (next.sortKey > upperKey) {
								break;
							}
							if (isOverlapping(node, next)) {
								Body temp = next.child;
								double sortKey = node.sortKey;

								node = body.replaceAndMerge(node, next);
								node.sortKey = sortKey;
								// The loop update then reaches temp; with temp null it steps past
								// body.tail and the scan ends.
								next = temp != null ? temp.parent : body.tail;
								recheck = true;
							}
						}
					}

					first = false;
				} while (recheck);

				body.sortLeavesFirst();
			}
		}

		assert body.hasGroupAfterLeaf();

		// With active members ordered first, true when any group remains among the members.
		return body.head.child.active;
	}

	public final boolean canMerge(
		final Body first, final Body second, double radius
	) {
		limit = scale * radius;
		limit *= limit;

		return isOverlapping(first, second);
	}

	// Bodies overlap when their cubed distance is within the mass-scaled limit.
	private boolean isOverlapping(
		final Body first, final Body second
	) {
		final double mass;

		if ((mass = first.mass + second.mass) <= threshold) {
			return false;
		}

		// Per-axis checks reject early, since no axis distance exceeds the full distance.
		double scaledLimit = mass * limit;
		double xDistance = Math.abs(first.state.x - second.state.x);

		if (xDistance * xDistance * xDistance > scaledLimit) {
			return false;
		}

		double yDistance = Math.abs(first.state.y - second.state.y);

		if (yDistance * yDistance * yDistance > scaledLimit) {
			return false;
		}

		double zDistance = Math.abs(first.state.z - second.state.z);

		if (zDistance * zDistance * zDistance > scaledLimit) {
			return false;
		}

		// This holds the squared distance; cubing it against scaledLimit squared tests d^3 <=
		// mass*limit without a root. Mass 2, limit 1, d 1.2: 1.44 cubed is 2.99, under 4, so they
		// overlap.
		double distanceCubed = xDistance * xDistance + yDistance * yDistance + zDistance * zDistance;

		return distanceCubed * distanceCubed * distanceCubed <= scaledLimit * scaledLimit;
	}

	private double contactDistance(
		final Body first, final Body second
	) {
		final double mass;

		// Matches isOverlapping, which rejects every pair at or below threshold.
		if ((mass = first.mass + second.mass) <= threshold) {
			return 0;
		}

		return Trig.apply(mass * limit);
	}

	private static void collapse(final BodyGroup body) {
		// Merges the first two members until one remains; the loop ends only when size is exactly
		// 1.
		while (body.size != 1) {
			body.replaceAndMerge(body.head.child, body.head.child.child);
		}
	}

	private boolean mergeNeighbors(
		final BodyGroup group, Body node
	) {
		boolean merged = false;

		for (
			Body neighbor = node.child;
			neighbor != null;
		) {
			if (isOverlapping(node, neighbor)) {
				final Body temp = neighbor.child;

				node = group.replaceAndMerge(node, neighbor);
				neighbor = temp;

				merged = true;
			} else {
				neighbor = neighbor.child;
			}
		}

		return merged;
	}

	private Comparator<Body> comparator;
}
