/*
 * Shifts a CompositeBody tree between frames using the stored offset. enterFrame subtracts the
 * offset from the group and, recursively, from every nested group and leaf. drift adds the offset
 * back after advancing its position by its velocity times time.
 */
package syvidor;

public final class StateTransfer {
	public double x, y, z;
	public double vx, vy, vz;
	public CompositeBody body;

	protected final void finalize() throws Throwable {
		super.finalize();
	}

	public final String toString() {
		return getClass().getName();
	}

	public final void enterFrame(final CompositeBody group) {
		final double x = this.x;
		final double y = this.y;
		final double z = this.z;
		final double vx = this.vx;
		final double vy = this.vy;
		final double vz = this.vz;

		group.subtractX(x);
		group.subtractY(y);
		group.subtractZ(z);
		group.subtractVx(vx);
		group.subtractVy(vy);
		group.subtractVz(vz);

		Node node = group.head.child;

		while (node != null) {
			if (node.active) {
				enterFrame((CompositeBody)node);
			} else {
				node.subtractX(x);
				node.subtractY(y);
				node.subtractZ(z);
				node.subtractVx(vx);
				node.subtractVy(vy);
				node.subtractVz(vz);
			}

			node = node.child;
		}
	}

	public final void drift(final CompositeBody group, double time) {
		// Only the position part advances: x 1, vx 2 and time 0.5 add 2 to each x while vx stays
		// 2.
		final double x = this.x + this.vx * time;
		final double y = this.y + this.vy * time;
		final double z = this.z + this.vz * time;
		final double vx = this.vx;
		final double vy = this.vy;
		final double vz = this.vz;

		group.addToX(x);
		group.addToY(y);
		group.addToZ(z);
		group.addToVx(vx);
		group.addToVy(vy);
		group.addToVz(vz);

		Node node = group.head.child;

		while (node != null) {
			if (node.active) {
				drift((CompositeBody)node, time);
			} else {
				node.addToX(x);
				node.addToY(y);
				node.addToZ(z);
				node.addToVx(vx);
				node.addToVy(vy);
				node.addToVz(vz);
			}

			node = node.child;
		}
	}
}
