/*
 * Keeps a group of bodies as a linked chain that hangs from a sentinel head, with tail marking the
 * last child and size counting the children, and tracks the group's combined mass and its
 * mass-weighted position and velocity. A node whose active flag is set is treated as a nested
 * group and cast to CompositeBody, so groups form a tree. append folds each new child into this
 * group's totals, and replaceAndMerge folds into the group it returns. remove, flatten and the
 * reordering methods leave the totals alone until recomputeCentroid or recomputeAll rebuilds them
 * from the children. Emptied groups go back to the CompositePool this group was built with, and
 * replaceAndMerge takes new groups from that same pool.
 */
package syvidor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class CompositeBody extends Node {
    /**
     * Source of the groups that replaceAndMerge creates and destination of the groups this class
     * releases; groups made by acquire carry the same pool.
     */
    private CompositePool pool;
    /**
     * Number of children linked after head, not counting the sentinel; sort relies on it matching
     * the chain length.
     */
    public int size;
    /**
     * Sentinel that is never a real child, so the first child always has a non-null parent and
     * unlinking at the front needs no special case.
     */
    public final Node head;
    /**
     * Last child, or head when the group is empty; every mutator sets tail.child to null so that
     * traversals stop there.
     */
    public Node tail;

    public CompositeBody() { this(new CompositePool()); }

    CompositeBody(CompositePool pool) {
        this.pool = pool;
        size = 0;
        head = new LeafNode();
        tail = head;
        // Set because callers treat active nodes as groups and cast them to CompositeBody.
        active = true;
    }

    @Override
    public final String toString() {
        // Prints the children as (a, b, c); nested groups print their own parentheses through the
        // same toString.
        StringBuilder s = new StringBuilder();
        s.append('(');
        for (Node node = head.child; node != null; node = node.child) {
            s.append(node);
            if (node != tail) s.append(", ");
        }
        s.append(')');
        return s.toString();
    }

    public final boolean hasSubgroup() {
        for (Node node = head.child; node != null; node = node.child)
            if (node.active) return true;
        return false;
    }

    /**
     * True when some child group itself has a child group, so the tree reaches at least two group
     * levels below this one.
     */
    public final boolean hasNestedSubgroup() {
        for (Node node = head.child; node != null; node = node.child)
            if (node.active && ((CompositeBody)node).hasSubgroup())
                return true;
        return false;
    }

    @Override
    public final void reset() {
        super.reset();
        // Set again after super.reset(), so the node stays marked as a group whatever the base
        // reset does.
        active = true;
        size = 0;
        tail = head;
        // Cutting head.child detaches the old children without releasing any of them.
        tail.child = null;
    }

    public final void append(Node b) {
        ++size;
        link(tail, b);
        tail = b;
        // b may still point at a node from an earlier chain, so its child link is cleared before
        // it becomes tail.
        tail.child = null;
        // Folds b into the running mass and centroid; see accumulate.
        accumulate(b);
    }

    /**
     * Removes chosen from this chain and merges it with crashed, which must also be a child here,
     * then returns the group that now holds both. If crashed is a group, chosen is appended to it,
     * or chosen's children are if chosen is a group. Otherwise crashed is wrapped in a group that
     * takes crashed's place in this chain, with crashed placed first; the wrapper is chosen itself
     * if it is a group, else a new pooled group.
     */
    public final CompositeBody replaceAndMerge(Node crashed,
                                               Node chosen) {
        // chosen is unlinked before crashed is touched, so when the two are neighbours, crashed's
        // links and tail already reflect the removal.
        --size;
        if (tail == chosen) {
            tail = chosen.parent;
            tail.child = null;
        } else {
            link(chosen.parent, chosen.child);
        }
        CompositeBody crashedGroup;
        if (crashed.active) {
            crashedGroup = (CompositeBody)crashed;
            if (chosen.active) {
                CompositeBody chosenGroup = (CompositeBody)chosen;
                // An empty chosen group adds nothing and is only returned to the pool.
                if (chosenGroup.size == 0) {
                    chosenGroup.releaseToPool();
                } else {
                    crashedGroup.size += chosenGroup.size;
                    // Splices chosen's whole chain after crashed's tail before chosen is released,
                    // because releasing resets chosen's head link.
                    link(crashedGroup.tail, chosenGroup.head.child);
                    crashedGroup.tail = chosenGroup.tail;
                    crashedGroup.tail.child = null;
                    // accumulate with a group node uses its stored mass and centroid, so the merge
                    // needs no walk over the moved children.
                    crashedGroup.accumulate(chosenGroup);
                    chosenGroup.releaseToPool();
                }
            } else {
                crashedGroup.append(chosen);
            }
        } else {
            if (chosen.active) {
                // chosen is already unlinked, so reusing it as the wrapper puts it back into this
                // chain at crashed's position.
                crashedGroup = (CompositeBody)chosen;
            } else {
                crashedGroup = pool.acquire();
                crashedGroup.append(chosen);
            }
            if (tail == crashed) {
                link(crashed.parent, crashedGroup);
                tail = crashedGroup;
                tail.child = null;
            } else {
                insertBetween(crashed.parent, crashedGroup, crashed.child);
            }
            // crashed is counted in the wrapper's size; this chain's count changed only by losing
            // chosen, since the wrapper replaces crashed one for one.
            ++crashedGroup.size;
            // crashed goes in front of any existing children, so a chosen group (c1, c2) becomes
            // (crashed, c1, c2), or crashed becomes the only child of an empty new group.
            if (crashedGroup.tail == crashedGroup.head) {
                link(crashedGroup.tail, crashed);
                crashedGroup.tail = crashed;
                crashedGroup.tail.child = null;
            }
            else {
                insertBetween(crashedGroup.head, crashed,
                              crashedGroup.head.child);
            }
            crashedGroup.accumulate(crashed);
        }
        return crashedGroup;
    }

    /**
     * Unlinks b, which must be a child of this group; the group's mass and centroid stay as they
     * were.
     */
    public final void remove(Node b) {
        --size;
        if (tail == b) {
            tail = b.parent;
            tail.child = null;
        } else {
            link(b.parent, b.child);
        }
    }

    /**
     * Replaces each child group by its children in place and returns the group to the pool. node
     * only advances past leaves, so the first spliced child is examined next and groups nested at
     * any depth are flattened too. Example: (a, (b, (c)), d) becomes (a, b, c, d) with size 4. The
     * totals are not recomputed.
     */
    public final void flatten() {
        Node node = head;
        while (node != tail) {
            Node n = node.child;
            if (n.active) {
                CompositeBody g = (CompositeBody)n;
                if (g.size == 0) {
                    --size;
                    if (tail == g) {
                        tail = node;
                        tail.child = null;
                    } else {
                        link(node, g.child);
                    }
                } else {
                    // A group of k children replaces one node, so size grows by k - 1.
                    size += (g.size - 1);
                    link(node, g.head.child);
                    if (tail == g) {
                        tail = g.tail;
                        tail.child = null;
                    } else {
                        link(g.tail, g.child);
                    }
                }
                // Released only after its links were read, because reset clears g.head.child.
                g.releaseToPool();
            } else {
                node = n;
            }
        }
    }

    public final boolean containsChild(LeafNode leaf) {
        for (Node node = head.child; node != null; node = node.child)
            if (node == leaf) return true;
        return false;
    }

    /**
     * True when no group follows a leaf, which is the order sortGroupsFirst produces; an empty or
     * all-group chain returns true.
     */
    public final boolean groupsFirst() {
        Node leaf = null;
        for (Node node = head.child; node != null; node = node.child)
            if (!node.active) {
                leaf = node;
                break;
            }
        for (Node node = leaf; node != null; node = node.child)
            if (node.active) return false;
        return true;
    }

    /**
     * Stable partition that moves every group ahead of every leaf, keeps the relative order within
     * each kind and returns the number of groups. Example: (G1, L1, G2, L2) becomes (G1, G2, L1,
     * L2) and returns 2. size is unchanged.
     */
    public final int sortGroupsFirst() {
        int count = 0;
        Node leaf = null;
        for (Node node = head.child; node != null; node = node.child)
            if (!node.active) {
                leaf = node;
                break;
            } else {
                ++count;
            }
        if (leaf == null) return count;
        boolean inLeafRun = false;
        Node leafEnd = null;
        // groupEnd is the last group already in its final place (head if none); leafEnd is the
        // last leaf before the current run of groups.
        Node groupEnd = leaf.parent;
        // link never changes node's own child link, so the loop walks the original order even
        // while runs are respliced.
        for (Node node = leaf; node != null; node = node.child)
            if (node.active) {
                if (!inLeafRun) {
                    inLeafRun = true;
                    leafEnd = node.parent;
                    link(groupEnd, node);
                }
                ++count;
            } else {
                if (inLeafRun) {
                    inLeafRun = false;
                    // Read from node.parent before link rewrites that parent.
                    groupEnd = node.parent;
                    link(leafEnd, node);
                }
            }
        // Whichever kind ends the chain still has its last run open, so tail closes it; then the
        // group chain is joined to the first leaf and the last leaf becomes tail.
        if (tail.active) {
            groupEnd = tail;
        } else {
            leafEnd = tail;
        }
        link(groupEnd, leaf);
        tail = leafEnd;
        tail.child = null;
        return count;
    }

    /**
     * Same test as groupsFirst, with mass above the threshold taking the place of being a group.
     */
    public final boolean heavyFirst(double mass) {
        Node leaf = null;
        for (Node node = head.child; node != null; node = node.child)
            if (node.mass <= mass) {
                leaf = node;
                break;
            }
        for (Node node = leaf; node != null; node = node.child)
            if (node.mass > mass) return false;
        return true;
    }

    /**
     * Same stable relinking as sortGroupsFirst: nodes heavier than mass move ahead of the rest,
     * and their count is returned. Because the test is written as not-greater, a NaN mass counts
     * as light. Example with threshold 1: masses (0.5, 2, 0.1, 3) become (2, 3, 0.5, 0.1) and 2 is
     * returned.
     */
    public final int partitionByThreshold(double mass) {
        int count = 0;
        Node aboveB = null;
        for (Node aboveA = head.child; aboveA != null;
             aboveA = aboveA.child) {
            if (!(aboveA.mass > mass)) {
                aboveB = aboveA;
                break;
            }
            ++count;
        }
        if (aboveB == null) { return count; }
        boolean inLeafRun = false;
        Node groupEnd = aboveB.parent;
        Node prevTail = null;
        for (Node node = aboveB; node != null; node = node.child)
            if (node.mass > mass) {
                if (!inLeafRun) {
                    inLeafRun = true;
                    prevTail = node.parent;
                    link(groupEnd, node);
                }
                ++count;
            } else {
                if (inLeafRun) {
                    inLeafRun = false;
                    groupEnd = node.parent;
                    link(prevTail, node);
                }
            }
        if (tail.mass > mass) {
            groupEnd = tail;
        } else {
            prevTail = tail;
        }
        link(groupEnd, aboveB);
        tail = prevTail;
        tail.child = null;
        return count;
    }

    /**
     * Reorders the children by the comparator, reusing list as scratch when one is given; a null
     * list gets a new one that the caller never sees. Collections.sort is stable, so equal nodes
     * keep their order.
     */
    public final void sort(Comparator c, ArrayList list) {
        // size must equal the chain length, since the relink indexes list from 0 to size - 1.
        if (size == 0) return;
        if (list == null) {
            list = new ArrayList(size);
        } else {
            list.clear();
            list.ensureCapacity(size);
        }
        for (Node node = head.child; node != null; node = node.child)
            list.add(node);
        Collections.sort(list, c);
        link(head, (Node)list.get(0));
        for (int i = 1; i < size; ++i)
            link((Node)list.get(i - 1), (Node)list.get(i));
        tail = (Node)list.get(size - 1);
        tail.child = null;
    }

    @Override
    public final double getCrossSection() {
        // Sum over the direct children; nested groups contribute their own sums through the same
        // override, and getDensityFactor works the same way.
        double sum = 0.0;
        for (Node node = head.child; node != null; node = node.child)
            sum += node.getCrossSection();
        return sum;
    }

    @Override
    public final double getDensityFactor() {
        double sum = 0.0;
        for (Node node = head.child; node != null; node = node.child)
            sum += node.getDensityFactor();
        return sum;
    }

    /**
     * Rebuilds mass and the mass-weighted mean position and velocity from the children. Example:
     * mass 1 at x=0 and mass 3 at x=4 give mass 4 and x = 12/4 = 3.
     */
    public final void recomputeCentroid() {
        double m = 0.0, xSum = 0.0, ySum = 0.0, zSum = 0.0;
        double vxSum = 0.0, vySum = 0.0, vzSum = 0.0;
        for (Node node = head.child; node != null; node = node.child) {
            double nodeMass = node.mass;
            m += nodeMass;
            xSum += nodeMass * node.state.positionX;
            ySum += nodeMass * node.state.positionY;
            zSum += nodeMass * node.state.positionZ;
            vxSum += nodeMass * node.state.velocityX;
            vySum += nodeMass * node.state.velocityY;
            vzSum += nodeMass * node.state.velocityZ;
        }
        // When the masses sum to zero, the sums gain each child's plain values and mass becomes
        // the child count, so three massless children give mass 3 and their plain mean. With no
        // children, m stays 0 and each coordinate becomes 0 times infinity, which is NaN.
        if (m == 0.0) {
            for (Node node = head.child; node != null; node = node.child) {
                ++m;
                xSum += node.state.positionX;
                ySum += node.state.positionY;
                zSum += node.state.positionZ;
                vxSum += node.state.velocityX;
                vySum += node.state.velocityY;
                vzSum += node.state.velocityZ;
            }
        }
        mass = m;
        double denom = 1.0 / m;
        setX(xSum * denom);
        setY(ySum * denom);
        setZ(zSum * denom);
        setVx(vxSum * denom);
        setVy(vySum * denom);
        setVz(vzSum * denom);
    }

    public final void recomputeAll() {
        // Post-order: child groups are rebuilt first, so this group's centroid uses their fresh
        // mass and state.
        for (Node node = head.child; node != null; node = node.child)
            if (node.active) ((CompositeBody)node).recomputeAll();
        recomputeCentroid();
    }

    private void releaseToPool() {
        pool.release(this);
    }

    /**
     * Folds b into the running totals as a mass-weighted average. While mass is 0, b is copied
     * outright; after that, a b with non-positive mass is ignored. Example: mass 2 at x=0 plus b
     * of mass 1 at x=3 gives m1 = 2/3, m2 = 1/3, x = 1 and mass 3.
     */
    private void accumulate(Node b) {
        if (mass == 0.0) {
            mass = b.mass;
            setX(b.state.positionX);
            setY(b.state.positionY);
            setZ(b.state.positionZ);
            setVx(b.state.velocityX);
            setVy(b.state.velocityY);
            setVz(b.state.velocityZ);
        } else if (b.mass > 0.0) {
            double inv = 1.0 / (mass + b.mass);
            double m1 = mass * inv;
            double m2 = b.mass * inv;
            mass += b.mass;
            setX(m1 * state.positionX + m2 * b.state.positionX);
            setY(m1 * state.positionY + m2 * b.state.positionY);
            setZ(m1 * state.positionZ + m2 * b.state.positionZ);
            setVx(m1 * state.velocityX + m2 * b.state.velocityX);
            setVy(m1 * state.velocityY + m2 * b.state.velocityY);
            setVz(m1 * state.velocityZ + m2 * b.state.velocityZ);
        }
    }

    /**
     * Sets only the two links between parent and child; child's own child link is left as it was.
     */
    private static void link(Node parent, Node child) {
        parent.child = child;
        child.parent = parent;
    }

    /**
     * Splices node between two neighbours and overwrites all four links.
     */
    private static void insertBetween(Node parent, Node node,
                                      Node child) {
        parent.child = node;
        node.parent = parent;
        node.child = child;
        child.parent = node;
    }
}
