/*
 * Recycles CompositeBody groups through a free list threaded on their child links, counting how
 * many were ever created and how many are waiting. acquire pops a released group or builds a new
 * one bound to this pool, and release resets a group before pushing it. Every method holds the
 * pool's lock.
 */
package syvidor;

final class CompositePool {
    private CompositeBody freeList;
    private int createdCount;
    private int pooledCount;

    public CompositePool() { }

    @Override
    protected final void finalize() throws Throwable { super.finalize(); }

    @Override
    public final synchronized String toString() {
        StringBuilder s = new StringBuilder();
        s.append("created = ").append(getCreatedCount());
        s.append(", in use = ").append(getInUseCount());
        s.append(", pool size = ").append(getPooledCount());
        return s.toString();
    }

    private synchronized int getCreatedCount() { return createdCount; }

    private synchronized int getInUseCount() {
        return getCreatedCount() - getPooledCount();
    }

    private synchronized int getPooledCount() {
        // With assertions enabled, each read walks the free list to check the counter.
        assert pooledCount == countFreeList();
        return pooledCount;
    }

    public final synchronized CompositeBody acquire() {
        CompositeBody group;
        if (freeList == null) {
            group = new CompositeBody(this);
            ++createdCount;
        } else {
            group = freeList;
            // Free groups are chained through child, so that link is cleared along with parent
            // before the group is handed out.
            freeList = (CompositeBody)group.child;
            group.parent = null;
            group.child = null;
            --pooledCount;
        }
        return group;
    }

    public final synchronized void release(CompositeBody group) {
        group.reset();
        group.child = freeList;
        freeList = group;
        ++pooledCount;
    }

    private synchronized int countFreeList() {
        int count = 0;
        for (Node node = freeList; node != null; node = node.child) {
            assert node.active;
            ++count;
        }
        return count;
    }
}
